/*
 * Cancels the animator held in slot 0 of a shared one-element array when the view leaves its
 * window, then clears that slot so whoever shares the array sees null.
 */
package formula;

import android.animation.ObjectAnimator;
import android.view.View;

/** Cancels the held animator when the view detaches. */
public final class AnimatorDetachListener implements View.OnAttachStateChangeListener {
  public final ObjectAnimator[] animators;

  public AnimatorDetachListener(ObjectAnimator[] animators) {
    this.animators = animators;
  }

  @Override
  public void onViewAttachedToWindow(View v) {}

  @Override
  public void onViewDetachedFromWindow(View v) {
    if (animators[0] != null) animators[0].cancel();
    animators[0] = null;
  }
}
