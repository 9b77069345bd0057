/*
 * Drives a horizontal scroller by hand from touches on another view, and turns a tap without
 * movement into a click. The one-element lastX and moved arrays hold the gesture state between
 * events.
 */
package formula;

import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.sydxky.oww.formulaassistant.MainActivity;

public final class SwipeTouchListener implements View.OnTouchListener {
    public final MainActivity activity;
    public final float[] lastX;
    public final boolean[] moved;
    public final HorizontalScrollView scroller;
    public final View.OnClickListener clickAction;

    public SwipeTouchListener(MainActivity activity, float[] lastX, boolean[] moved,
                              HorizontalScrollView scroller, FormulaClickHandler clickAction) {
        this.activity = activity;
        this.lastX = lastX;
        this.moved = moved;
        this.scroller = scroller;
        this.clickAction = clickAction;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX[0] = event.getX();
            moved[0] = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Each move scrolls by the negative finger delta so that the content follows the
            // finger. lastX is reset on every event, so the deltas are incremental: moving from
            // x=100 to 130 scrolls by -30.
            float delta = event.getX() - lastX[0];
            // More than 2 dp of motion in a single event marks the gesture as a drag, so lifting
            // the finger will not count as a tap.
            if (Math.abs(delta) > activity.dp(2)) moved[0] = true;
            scroller.scrollBy(Math.round(-delta), 0);
            lastX[0] = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && !moved[0]) {
            clickAction.onClick(v);
        }
        // Returning true claims the whole gesture, so this listener receives the move and up
        // events it relies on.
        return true;
    }
}
