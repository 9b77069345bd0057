package formula;

import android.widget.LinearLayout;

import com.sydxky.oww.formulaassistant.MainActivity;

/**
 * Shows the unavailable state in a container on the UI thread. index carries the request's load
 * token, not a list position.
 */
public final class DelayedRenderTask implements Runnable {
    public final MainActivity activity;
    public final LinearLayout layout;
    public final int index;
    public final int kind;

    public DelayedRenderTask(MainActivity activity, LinearLayout layout, int index, int kind) {
        this.activity = activity;
        this.layout = layout;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public void run() {
    LinearLayout layout = this.layout;
    int loadToken = this.index;
    if (kind == 0) {
        activity.showUnavailable(layout, loadToken);
        return;
    }
    activity.showUnavailable(layout, loadToken);
    }
}
