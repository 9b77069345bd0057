package formula;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sydxky.oww.formulaassistant.MainActivity;

/** Off-thread search; results marshalled back to the UI. */
public final class FormulaLoadTask implements Runnable {
  public final MainActivity activity;
  public final String formula, subject, kind;
  public final int size;
  public final String cacheKey;
  public final LinearLayout container;
  public final int index;
  public final ScrollView scroll;
  public final int position;

  public FormulaLoadTask(
      MainActivity activity, String formula, String subject, String kind, int size, String cacheKey,
      LinearLayout container, int index, ScrollView scroll, int position) {
    this.activity = activity;
    this.formula = formula;
    this.subject = subject;
    this.kind = kind;
    this.size = size;
    this.cacheKey = cacheKey;
    this.container = container;
    this.index = index;
    this.scroll = scroll;
    this.position = position;
  }

  @Override
  public void run() {
    RenderResult r;
    try {
      r = activity.formulaIndex.search(formula, subject, kind, size);
      // Only a successful search is cached, so a failed search is retried the next time this key
      // is requested.
      activity.formulaCache.put(cacheKey, r);
    } catch (RuntimeException e) {
      // Any runtime failure in the search or the cache write takes this path, and the category
      // render is skipped.
      activity.runOnUiThread(new DelayedRenderTask(activity, container, index, 0));
      return;
    }
    // Views may only be touched on the UI thread, so results are handed over there.
    activity.runOnUiThread(
        new DelayedCategoryRender(activity, index, container, r, formula, subject, kind, scroll, position));
  }
}
