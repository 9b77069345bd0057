/*
 * Carries a finished topic search result back to the UI thread. It renders the result into the
 * container with the keyword, subject and source filters and the saved scroll offset.
 */
package formula;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sydxky.oww.formulaassistant.MainActivity;

public final class DelayedCategoryRender implements Runnable {
    public final MainActivity activity;
    public final int requestId;
    public final LinearLayout container;
    public final RenderResult result;
    public final String keyword;
    public final String subject;
    public final String source;
    public final ScrollView scrollView;
    public final int scrollY;

    public DelayedCategoryRender(MainActivity activity, int requestId, LinearLayout container,
                                 RenderResult result, String keyword, String subject, String source,
                                 ScrollView scrollView, int scrollY) {
        this.activity = activity;
        this.requestId = requestId;
        this.container = container;
        this.result = result;
        this.keyword = keyword;
        this.subject = subject;
        this.source = source;
        this.scrollView = scrollView;
        this.scrollY = scrollY;
    }

    @Override
    public void run() {
        // loadToken is bumped whenever a new screen opens, as the detail handler does. A requestId
        // that no longer matches means the page this load was for is gone, so nothing is drawn. A
        // finishing activity is skipped too.
        if (requestId == activity.loadToken && !activity.isFinishing()) {
            activity.renderFormulaPage(container, result, keyword, subject, source, scrollView, scrollY);
        }
    }
}
