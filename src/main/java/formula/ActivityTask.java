/*
 * Runs one of several activity or view actions, chosen by an integer kind, so that a single
 * Runnable type can be posted both to threads and to the UI thread. Kind 0 builds the formula
 * index on the activity, shows home and starts a background thread that runs kind 1. Kind 1 loads
 * imported and chemical formulas and counts five subject strings, then posts kind 3 back to the UI
 * thread to redraw home. Kinds 2 and 4 to 8 open fixed pages. Any other kind treats the target as
 * a FormulaView and reapplies its own latex.
 */
package formula;

import android.view.KeyEvent;

import com.sydxky.oww.formulaassistant.MainActivity;

public final class ActivityTask implements Runnable {
    public final KeyEvent.Callback target;
    public final int kind;

    public ActivityTask(KeyEvent.Callback target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
    switch (kind) {
        case 0: {
            MainActivity activity = (MainActivity) target;
            activity.formulaIndex = new FormulaIndex(activity);
            activity.showHome();
            new Thread(new ActivityTask(activity, 1), "formula-index-warmup").start();
            return;
        }
        case 1: {
            MainActivity activity = (MainActivity) target;
            FormulaIndex warmUpIndex = activity.formulaIndex;
            warmUpIndex.loadImportedFormulas();
            warmUpIndex.loadChemicalFormulas();
            warmUpIndex.countForSubject("\u5168\u90e8");
            warmUpIndex.countForSubject("\u6570\u5b66");
            warmUpIndex.countForSubject("\u7269\u7406");
            warmUpIndex.countForSubject("\u5316\u5b66");
            warmUpIndex.countForSubject("\u751f\u7269");
            // This runs on the warm-up thread, so the home refresh is handed back to the UI thread
            // rather than done here.
            activity.runOnUiThread(new ActivityTask(activity, 3));
            return;
        }
        case 2:
            ((MainActivity) target).showSubjectPage("全部", "全部", 0, 0);
            return;
        case 3: {
            MainActivity activity = (MainActivity) target;
            // Home is redrawn only if the activity is not finishing and is still at screen level
            // 1. The user may have navigated away while the warm-up thread was running.
            if (!activity.isFinishing() && activity.screenLevel == 1) activity.showHome();
            return;
        }
        case 4:
            ((MainActivity) target).showFavorites(0, 0);
            return;
        case 5:
            ((MainActivity) target).showCategory("数学", "全部", 0, 0);
            return;
        case 6:
            ((MainActivity) target).showCategory("物理", "全部", 0, 0);
            return;
        case 7:
            ((MainActivity) target).showCategory("化学", "全部", 0, 0);
            return;
        case 8:
            ((MainActivity) target).showCategory("生物", "全部", 0, 0);
            return;
        default: {
            FormulaView view = (FormulaView) target;
            view.setLatex(view.latex);
            return;
        }
    }
    }
}
