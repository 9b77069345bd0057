package formula;

import android.view.View;
import android.widget.LinearLayout;

import com.sydxky.oww.formulaassistant.MainActivity;

import java.util.HashSet;

/**
 * Kinds 0 and 1 step the favorites page back or forward, reading the current page number from
 * RenderResult.page. Any other kind opens a subject page with payload and extra as strings.
 */
public final class PagerClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Object payload;
    public final Object extra;
    public final int kind;

    public PagerClickListener(MainActivity activity, Object payload, Object extra, int kind) {
        this.activity = activity;
        this.payload = payload;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
    if (kind == 0) {
        LinearLayout container = (LinearLayout) payload;
        // Favorites are fetched again on every tap rather than reused from the earlier render.
        HashSet ids = activity.loadFavorites();
        activity.loadFavoritePage(container, ids, ((RenderResult) extra).page - 1, 0);
        return;
    }
    if (kind == 1) {
        LinearLayout container = (LinearLayout) payload;
        HashSet ids = activity.loadFavorites();
        activity.loadFavoritePage(container, ids, ((RenderResult) extra).page + 1, 0);
        return;
    }
    activity.showSubjectPage((String) payload, (String) extra, 0, 0);
    }
}
