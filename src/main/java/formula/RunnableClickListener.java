/*
 * Adapts any Runnable into a click listener. It runs the Runnable synchronously on each click and
 * ignores the clicked view.
 */
package formula;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final Runnable action;

    public RunnableClickListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        action.run();
    }
}
