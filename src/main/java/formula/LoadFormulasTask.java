/*
 * Fetches one page of formulas for a set of ids off the UI thread and caches it under cacheKey. It
 * then hands the result to the UI thread for rendering, or shows the unavailable state if the
 * search throws.
 */
package formula;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sydxky.oww.formulaassistant.MainActivity;

import java.util.HashSet;

public final class LoadFormulasTask implements Runnable {
    public final MainActivity activity;
    public final HashSet ids;
    public final int page;
    public final String cacheKey;
    public final LinearLayout container;
    public final int requestId;
    public final ScrollView scrollView;
    public final int scrollY;

    public LoadFormulasTask(MainActivity activity, HashSet ids, int page, String cacheKey,
                            LinearLayout container, int requestId, ScrollView scrollView, int scrollY) {
        this.activity = activity;
        this.ids = ids;
        this.page = page;
        this.cacheKey = cacheKey;
        this.container = container;
        this.requestId = requestId;
        this.scrollView = scrollView;
        this.scrollY = scrollY;
    }

    @Override
    public void run() {
        RenderResult result;
        try {
            result = activity.formulaIndex.searchByIds(ids, page);
            // The cache is filled only after a successful search, so a failure leaves no entry and
            // a later visit searches again.
            activity.formulaCache.put(cacheKey, result);
        } catch (RuntimeException e) {
            activity.runOnUiThread(new DelayedRenderTask(activity, container, requestId, 1));
            return;
        }
        activity.runOnUiThread(new DelayedFavoritesRender(activity, requestId, container, result, scrollView, scrollY));
    }
}
