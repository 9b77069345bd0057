package formula;

import android.view.View;
import android.widget.LinearLayout;

import com.sydxky.oww.formulaassistant.MainActivity;

/**
 * Pages through topic results. Kind 0 goes one page back and any other kind one forward, counting
 * from result.page as the current page. Keyword, subject and source filters are kept.
 */
public final class PageNavClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final LinearLayout container;
    public final String keyword;
    public final String subject;
    public final String source;
    public final RenderResult result;
    public final int kind;

    public PageNavClickListener(MainActivity activity, LinearLayout container, String keyword,
                                String subject, String source, RenderResult result, int kind) {
        this.activity = activity;
        this.container = container;
        this.keyword = keyword;
        this.subject = subject;
        this.source = source;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            activity.loadTopicPage(container, keyword, subject, source, result.page - 1, 0);
            return;
        }
        // The new page always starts at scroll offset 0.
        activity.loadTopicPage(container, keyword, subject, source, result.page + 1, 0);
    }
}
