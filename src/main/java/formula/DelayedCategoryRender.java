package formula;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sydxky.oww.formulaassistant.MainActivity;

/**
 * Renders a loaded topic result on the UI thread and passes along the scroll offset to restore.
 */
public final class DelayedCategoryRender implements Runnable {
    public final MainActivity activity;
    public final int requestId;
    public final LinearLayout container;
    public final RenderResult category;
    public final String keyword;
    public final String subject;
    public final String source;
    public final ScrollView scrollView;
    public final int scrollY;

    public DelayedCategoryRender(MainActivity activity, int requestId, LinearLayout container,
                                 RenderResult category, String keyword, String subject, String source,
                                 ScrollView scrollView, int scrollY) {
        this.activity = activity;
        this.requestId = requestId;
        this.container = container;
        this.category = category;
        this.keyword = keyword;
        this.subject = subject;
        this.source = source;
        this.scrollView = scrollView;
        this.scrollY = scrollY;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        int requestId = this.requestId;
        LinearLayout container = this.container;
        RenderResult category = this.category;
        String keyword = this.keyword;
        String subject = this.subject;
        String source = this.source;
        ScrollView scrollView = this.scrollView;
        // Drops the result if any navigation has bumped loadToken since the load began, so a late
        // result never overwrites the current screen. It also skips rendering into a finishing
        // activity.
        if (requestId == activity.loadToken && !activity.isFinishing()) {
            activity.renderFormulaPage(container, category, keyword, subject, source, scrollView, scrollY);
        }
    }
}
