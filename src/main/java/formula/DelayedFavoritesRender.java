/*
 * Carries a finished favourites page back to the UI thread and renders it only if that exact load
 * is still the one wanted.
 */
package formula;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sydxky.oww.formulaassistant.MainActivity;

/** Renders a loaded favorites result on the UI thread and passes the saved scroll offset through. */
public final class DelayedFavoritesRender implements Runnable {
    public final MainActivity activity;
    /**
     * The loadToken value taken when the load began.
     */
    public final int requestId;
    public final LinearLayout container;
    public final RenderResult result;
    /**
     * The scroller of the screen that asked, which is not necessarily activity.scrollView by the
     * time this runs.
     */
    public final ScrollView scrollView;
    public final int scrollY;

    public DelayedFavoritesRender(MainActivity activity, int requestId, LinearLayout container,
                                  RenderResult result, ScrollView scrollView, int scrollY) {
        this.activity = activity;
        this.requestId = requestId;
        this.container = container;
        this.result = result;
        this.scrollView = scrollView;
        this.scrollY = scrollY;
    }

    @Override
    public void run() {
        // Screen level 4 is also required, so a stale favorites result never replaces another
        // screen.
        if (requestId == activity.loadToken && activity.screenLevel == 4
                && !activity.isFinishing()) {
            activity.renderFavoritePage(container, result, scrollView, scrollY);
        }
    }
}
