package formula;

import android.widget.LinearLayout;

import com.sydxky.oww.formulaassistant.MainActivity;

/** Shows the unavailable state in a container on the UI thread, for the request's load token. */
public final class DelayedRenderTask implements Runnable {
    public final MainActivity activity;
    public final LinearLayout layout;
    public final int loadToken;
    public final int kind;

    public DelayedRenderTask(MainActivity activity, LinearLayout layout, int loadToken, int kind) {
        this.activity = activity;
        this.layout = layout;
        this.loadToken = loadToken;
        this.kind = kind;
    }

    @Override
    public void run() {
    if (kind == 0) {
        activity.showUnavailable(layout, loadToken);
        return;
    }
    activity.showUnavailable(layout, loadToken);
    }
}
