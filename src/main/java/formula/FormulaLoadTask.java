/*
 * Runs a formula search off the UI thread and stores the resulting page in the activity's cache
 * under the given key. It then posts a UI-thread task that carries the result along with the
 * request id, container and scroll state, which are passed through unchanged. If the search or the
 * cache write throws a RuntimeException, a different UI task is posted instead.
 */
package formula;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sydxky.oww.formulaassistant.MainActivity;

/** Off-thread search; results marshalled back to the UI. */
public final class FormulaLoadTask implements Runnable {
  public final MainActivity activity;
  public final String keyword, subject, source;
  public final int page;
  public final String cacheKey;
  public final LinearLayout container;
  public final int requestId;
  public final ScrollView scrollView;
  public final int scrollY;

  public FormulaLoadTask(
      MainActivity activity, String keyword, String subject, String source, int page, String cacheKey,
      LinearLayout container, int requestId, ScrollView scrollView, int scrollY) {
    this.activity = activity;
    this.keyword = keyword;
    this.subject = subject;
    this.source = source;
    this.page = page;
    this.cacheKey = cacheKey;
    this.container = container;
    this.requestId = requestId;
    this.scrollView = scrollView;
    this.scrollY = scrollY;
  }

  @Override
  public void run() {
    RenderResult r;
    try {
      r = activity.formulaIndex.search(keyword, subject, source, page);
      // The page is cached before the render is posted, so only pages from searches that succeeded
      // are cached.
      activity.formulaCache.put(cacheKey, r);
    } catch (RuntimeException e) {
      // On failure nothing is cached and the UI gets a DelayedRenderTask with a trailing 0 instead
      // of a result.
      activity.runOnUiThread(new DelayedRenderTask(activity, container, requestId, 0));
      return;
    }
    activity.runOnUiThread(
        new DelayedCategoryRender(activity, requestId, container, r, keyword, subject, source, scrollView, scrollY));
  }
}
