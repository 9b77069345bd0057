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
    public final RenderResult category;
    public final int kind;

    public PageNavClickListener(MainActivity activity, LinearLayout container, String keyword,
                                String subject, String source, RenderResult category, int kind) {
        this.activity = activity;
        this.container = container;
        this.keyword = keyword;
        this.subject = subject;
        this.source = source;
        this.category = category;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = this.activity;
        RenderResult category = this.category;
        if (kind == 0) {
            int page = category.page;
            activity.loadTopicPage(container, keyword, subject, source, page - 1, 0);
            return;
        }
        int page = category.page;
        // The new page always starts at scroll offset 0.
        activity.loadTopicPage(container, keyword, subject, source, page + 1, 0);
    }
}
