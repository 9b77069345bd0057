/*
 * Test helpers shared by the activity tests: they start MainActivity, pump Robolectric's paused
 * main looper until a condition holds, and find and tap views by the prefix of their text.
 * Background loads run on real threads, so waiting means a loop of idling the looper, checking the
 * condition and sleeping briefly.
 */
package com.sydxky.oww.formulaassistant;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: waits for the app's background work and reads what a screen shows. */
final class Screens {
    private Screens() {}

    /** Runs the UI thread's queue until done holds; background threads post back to it. */
    static void await(BooleanSupplier done) {
        // The 30-second cap makes a load that never posts back fail the test instead of hanging
        // it.
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            // Idles first, so results already posted are applied before the check runs.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity and waits for home with the warm-up's counts. */
    static MainActivity start(org.robolectric.android.controller.ActivityController<MainActivity> controller) {
        MainActivity activity = controller.setup().get();
        // The "全部  " prefix, with its two spaces, matches only once the counts are shown.
        await(() -> find(activity, "全部  ") != null);
        return activity;
    }

    /** Waits for the list on show to finish loading. */
    static void awaitLoaded(MainActivity activity) {
        // Matches the loading line anywhere on screen, so it waits while any part is still
        // loading.
        await(() -> find(activity, "正在加载") == null);
    }

    static List<TextView> texts(View view) {
        List<TextView> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<TextView> out) {
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    static List<String> shown(MainActivity activity) {
        List<String> out = new ArrayList<>();
        for (TextView view : texts(activity.getWindow().getDecorView())) out.add(view.getText().toString());
        return out;
    }

    /** The first text view whose text starts with prefix, or null. */
    static TextView find(MainActivity activity, String prefix) {
        for (TextView view : texts(activity.getWindow().getDecorView())) {
            // Prefix match, first in tree order: "数学" also finds "数学  16 条", and an earlier view
            // wins over a later one.
            if (view.getText().toString().startsWith(prefix)) return view;
        }
        return null;
    }

    /** Taps the view whose text starts with prefix, as a user would: later than 450 ms after the last tap. */
    static void tap(MainActivity activity, String prefix) {
        TextView view = find(activity, prefix);
        if (view == null) throw new AssertionError("nothing shows " + prefix + " in " + shown(activity));
        // Advances the looper by 500 ms first, so the app's 450 ms guard lets the tap through.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        View target = view;
        while (!target.hasOnClickListeners()) target = (View) target.getParent();
        target.performClick();
        // Runs what the click posted, so the next screen is already built when the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
