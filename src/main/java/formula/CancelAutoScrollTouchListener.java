/*
 * On the first finger-down, stops the title's auto-scroll and clears the shared holder so that
 * later touches do nothing. Returning false lets the scroller still handle the touch itself.
 */
package formula;

import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;

public final class CancelAutoScrollTouchListener implements View.OnTouchListener {
    public final ObjectAnimator[] animatorHolder;

    public CancelAutoScrollTouchListener(ObjectAnimator[] animatorHolder) {
        this.animatorHolder = animatorHolder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && animatorHolder[0] != null) {
            animatorHolder[0].cancel();
            animatorHolder[0] = null;
        }
        return false;
    }
}
