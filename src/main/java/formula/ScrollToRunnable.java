/*
 * When run, moves a ScrollView to a saved vertical offset and always resets the horizontal
 * position to 0. Being a Runnable, it can be posted to run later.
 */
package formula;

import android.widget.ScrollView;

public final class ScrollToRunnable implements Runnable {
    public final ScrollView scrollView;
    public final int scrollY;

    public ScrollToRunnable(ScrollView scrollView, int scrollY) {
        this.scrollView = scrollView;
        this.scrollY = scrollY;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, scrollY);
    }
}
