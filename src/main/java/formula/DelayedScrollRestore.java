package formula;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sydxky.oww.formulaassistant.MainActivity;

/**
 * Despite the name, this renders a loaded favorites result and passes the saved scroll offset
 * through.
 */
public final class DelayedScrollRestore implements Runnable {
    public final MainActivity activity;
    public final int requestId;
    public final LinearLayout container;
    public final RenderResult category;
    public final ScrollView scrollView;
    public final int scrollY;

    public DelayedScrollRestore(MainActivity activity, int requestId, LinearLayout container,
                                RenderResult category, ScrollView scrollView, int scrollY) {
        this.activity = activity;
        this.requestId = requestId;
        this.container = container;
        this.category = category;
        this.scrollView = scrollView;
        this.scrollY = scrollY;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        int requestId = this.requestId;
        LinearLayout container = this.container;
        RenderResult category = this.category;
        ScrollView scrollView = this.scrollView;
        int scrollY = this.scrollY;
        // Screen level 4 is also required, so a stale favorites result never replaces another
        // screen.
        if (requestId == activity.loadToken && activity.screenLevel == 4
                && !activity.isFinishing()) {
            activity.renderFavoritePage(container, category, scrollView, scrollY);
        }
    }
}
