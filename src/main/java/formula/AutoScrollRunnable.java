/*
 * Posted with a delay, this builds an endless back-and-forth scroll animation for a header whose
 * child is wider than its scroller. It stores the animator in a shared one-slot array so that
 * touch and detach listeners can cancel it.
 */
package formula;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;

/** Scrolls the title back and forth when it is wider than its scroller. */
public final class AutoScrollRunnable implements Runnable {
    public final HorizontalScrollView scroller;
    public final ObjectAnimator[] animatorHolder;

    public AutoScrollRunnable(HorizontalScrollView scroller, ObjectAnimator[] animatorHolder) {
        this.scroller = scroller;
        this.animatorHolder = animatorHolder;
    }

    @Override
    public void run() {
        if (!scroller.isAttachedToWindow() || scroller.getChildCount() == 0) return;
        // max is the overflow width. For example, a 500 px title in a 300 px scroller gives 200. A
        // value of 0 means the title fits, or layout has not happened yet.
        int max = Math.max(0, scroller.getChildAt(0).getWidth() - scroller.getWidth());
        if (max == 0) return;

        ObjectAnimator animator = ObjectAnimator.ofInt(scroller, "scrollX", 0, max);
        animator.setStartDelay(900);
        // The duration is 28 ms per pixel, clamped to between 2.2 and 14 s. An overflow of 200 px
        // gives 5600 ms, and 50 px gives the 2200 ms floor.
        animator.setDuration(Math.max(2200L, Math.min(14_000L, max * 28L)));
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animatorHolder[0] = animator;
        animator.start();
    }
}
