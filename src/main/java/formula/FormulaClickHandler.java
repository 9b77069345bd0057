/*
 * Handles navigation taps. Kind 0 opens a subject page for a string payload, and any other kind
 * builds the detail screen for a FormulaItem payload. The detail path debounces taps and saves a
 * NavigationState so that back can restore the previous screen and its scroll offset. It also
 * bumps loadToken so that pending loads for the old screen are ignored, and sets screen level 5.
 * It then builds the view tree by hand: an auto-scrolling title header, a horizontally scrollable
 * formula card, a favorite toggle row, a series of section cards and bottom spacing. The tree goes
 * on screen through wrapWithClockBar.
 */
package formula;

import android.animation.ObjectAnimator;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sydxky.oww.formulaassistant.MainActivity;
import com.sydxky.oww.formulaassistant.R;

public final class FormulaClickHandler implements View.OnClickListener {
    public final MainActivity activity;
    public final Object payload;
    public final int kind;

    public FormulaClickHandler(MainActivity activity, Object payload, int kind) {
        this.activity = activity;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
    if (kind == 0) {
        activity.showSubjectPage((String) payload, "\u5168\u90e8", 0, 0);
        return;
    }
    // uptimeMillis is monotonic, so changes to the wall clock cannot break the debounce window.
    long now = SystemClock.uptimeMillis();
    // Ignore taps that arrive within 450 ms of the previous one.
    if (now - activity.lastNavigationTime >= 450L) {
        // The time is stored only for accepted taps. With taps every 300 ms, the second, at 300,
        // is dropped, and the third, at 600 ms after the accepted one, passes.
        activity.lastNavigationTime = now;
        // Snapshot of the current screen before switching to the detail page.
        View previousScroll = activity.scrollView;
        // The snapshot must be taken before screenLevel, categoryName and gradeFilter are
        // overwritten below. A null scroll view is recorded as offset 0.
        activity.backState = new NavigationState(activity.screenLevel, activity.categoryName, activity.gradeFilter,
                activity.searchQuery, activity.topicSource, activity.currentPage, activity.favoritesPage,
                previousScroll == null ? 0 : previousScroll.getScrollY());
        // Bumping the token makes any queued render that still carries the old id skip drawing, so
        // it cannot paint over this page.
        activity.loadToken++;
        activity.screenLevel = 5;
        final FormulaItem formula = (FormulaItem) payload;
        activity.categoryName = formula.subject;
        activity.gradeFilter = formula.stage;
        // Round screens get wider sides (32 dp versus 18) and a taller top inset (40 dp versus
        // 18).
        int p = activity.isRoundScreen() ? activity.dp(32) : activity.dp(18);
        FrameLayout root = new FrameLayout(activity); root.setBackgroundColor(MainActivity.backgroundColor);
        LinearLayout content = new LinearLayout(activity); content.setOrientation(LinearLayout.VERTICAL); content.setPadding(p, activity.dp(activity.isRoundScreen() ? 40 : 18), p, activity.dp(24));

        FrameLayout headerSlot = new FrameLayout(activity);
        headerSlot.setMinimumHeight(activity.dp(70));
        HorizontalScrollView scroll = new HorizontalScrollView(activity);
        scroll.setFillViewport(true);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scroll.setHorizontalFadingEdgeEnabled(true);
        scroll.setFadingEdgeLength(activity.dp(12));
        TextView title = activity.makeText(formula.title, 13.5f, MainActivity.textPrimaryColor, true, Gravity.CENTER);
        title.setSingleLine(true);
        // The title is a single line with no ellipsis, so the whole text stays one wide line that
        // the scroller can pan across.
        title.setEllipsize(null);
        title.setPadding(activity.dp(12), 0, activity.dp(12), 0);
        scroll.addView(title, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, activity.dp(42)));
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, activity.dp(42), Gravity.CENTER_VERTICAL | Gravity.START);
        // On round screens, the title slot gets 4 dp side margins.
        int compensation = activity.isRoundScreen() ? activity.dp(4) : 0;
        titleParams.leftMargin = compensation;
        titleParams.rightMargin = compensation;
        headerSlot.addView(scroll, titleParams);
        // The one-element array is shared by the auto-scroll runnable and the touch and detach
        // listeners. Whichever runs later sees, and can cancel, the animator the runnable stored.
        final ObjectAnimator[] autoScrollAnimatorHolder = new ObjectAnimator[1];
        // The 350 ms delay gives the title time to be laid out. The runnable reads widths and does
        // nothing while they show no overflow.
        scroll.postDelayed(new AutoScrollRunnable(scroll, autoScrollAnimatorHolder), 350);
        scroll.setOnTouchListener(new CancelAutoScrollTouchListener(autoScrollAnimatorHolder));
        scroll.addOnAttachStateChangeListener(
                new AnimatorDetachListener(autoScrollAnimatorHolder));
        content.addView(headerSlot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dp(70)));

        ScrollView main = new ScrollView(activity);
        main.setFillViewport(true); main.setClipToPadding(false); main.setVerticalScrollBarEnabled(false);
        // Publishing this ScrollView lets the next navigation read its scroll offset for the back
        // snapshot.
        activity.scrollView = main;
        LinearLayout body = activity.newColumn();
        TextView tags = activity.makeText(formula.subject + "  \u00b7  " + formula.stage + "  \u00b7  " + formula.grade, 10.5f, MainActivity.accentLightColor, true, Gravity.CENTER);
        body.addView(tags, activity.makeParams(0, 8, 6));

        LinearLayout formulaCard = new LinearLayout(activity);
        formulaCard.setOrientation(LinearLayout.VERTICAL);
        formulaCard.setPadding(activity.dp(8), activity.dp(8), activity.dp(8), activity.dp(8));
        formulaCard.setBackground(activity.rippleBackground(0xFF12335E, 8));
        HorizontalScrollView formulaScroll = new HorizontalScrollView(activity);
        formulaScroll.setHorizontalScrollBarEnabled(false);
        formulaScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        FormulaView latex = new FormulaView(activity);
        final String plainFormula = formula.plainFormula;
        latex.setLatexDeferred(formula.renderedFormula);
        latex.setContentDescription("\u516c\u5f0f " + plainFormula);
        FrameLayout formulaCanvas = new FrameLayout(activity);
        // The canvas is at least the screen width minus the side insets (48 dp on round screens,
        // 28 dp otherwise), and never below 130 dp. A short formula centers in it, while a long
        // one widens it and scrolls. For example, a 360 px screen at density 1 gives max(130, 332)
        // = 332 px.
        formulaCanvas.setMinimumWidth(Math.max(activity.dp(130),
                activity.getResources().getDisplayMetrics().widthPixels
                        - activity.dp(activity.isRoundScreen() ? 48 : 28)));
        formulaCanvas.addView(latex, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, activity.dp(102),
                Gravity.CENTER));
        formulaScroll.addView(formulaCanvas, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, activity.dp(102)));
        LinearLayout.LayoutParams formulaParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, activity.dp(112));
        formulaParams.bottomMargin = activity.dp(7);
        formulaCard.addView(formulaScroll, formulaParams);
        formulaCard.setContentDescription("\u516c\u5f0f " + plainFormula + "\uff0c\u53ef\u6a2a\u5411\u6ed1\u52a8");
        body.addView(formulaCard, activity.makeParams(0, 0, 14));

        LinearLayout actions = new LinearLayout(activity);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setGravity(Gravity.CENTER);
        actions.setPadding(activity.dp(14), 0, activity.dp(14), 0);
        actions.setBackground(activity.rippleBackground(MainActivity.surfaceAltColor, 8));
        ImageView heart = new ImageView(activity);
        heart.setImageResource(R.drawable.ic_favorite);
        LinearLayout.LayoutParams heartParams = new LinearLayout.LayoutParams(activity.dp(24), activity.dp(24));
        heartParams.rightMargin = activity.dp(9);
        actions.addView(heart, heartParams);
        TextView fav = activity.makeText("", 12.5f, MainActivity.textPrimaryColor, true, Gravity.CENTER);
        actions.addView(fav, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, activity.dp(42)));
        // The button state is set once before the listener is attached, so it matches the current
        // favorites on first display. The listener updates it again after each toggle.
        activity.updateFavoriteButton(actions, heart, fav, formula.itemId);
        actions.setOnClickListener(new FavoriteClickListener(activity, formula, actions, heart, fav));
        body.addView(actions, activity.makeParams(56, 0, 14));

        activity.addSectionCard(body, "\u7b26\u53f7\u4e0e\u5355\u4f4d", formula.symbols + "\n\u5355\u4f4d\uff1a" + formula.units);
        activity.addSectionCard(body, "\u9002\u7528\u6761\u4ef6", formula.conditions);
        activity.addSectionCard(body, "\u5e38\u89c1\u53d8\u5f62", formula.transformations);
        activity.addSectionCard(body, "\u5178\u578b\u793a\u4f8b", formula.example + "\n\u6b65\u9aa4\uff1a" + formula.steps);
        activity.addSectionCard(body, "\u6613\u9519\u70b9", formula.commonErrors);
        String related = formula.relatedIds;
        // An empty relatedIds string shows a placeholder text instead of a blank card.
        activity.addSectionCard(body, "\u5173\u8054\u516c\u5f0f", related.isEmpty() ? "\u6682\u65e0\u5173\u8054\u6761\u76ee" : related);
        String source = formula.sourceRepository;
        String review = formula.reviewStatus;
        // Imported entries show a fixed notice in place of the reviewer line. All others show the
        // reviewer and review status joined by a dot.
        String sourceText = "imported".equals(review)
                ? "\u4ec5\u4f9b\u5b66\u4e60\u4f7f\u7528"
                : formula.reviewer + " \u00b7 " + review;
        activity.addSectionCard(body, "\u6765\u6e90\u4e0e\u5ba1\u6838", source + "\n\u7248\u672c\uff1a" + formula.sourceVersion + "\n\u8bb8\u53ef\uff1a" + formula.sourceLicense + "\n" + sourceText);
        View bottomSpace = new View(activity);
        body.addView(bottomSpace, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dp(72)));
        main.addView(body, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 lets the scroll body take all the space left under the 70 dp
        // header.
        content.addView(main, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(activity.wrapWithClockBar(root));
    }
    }
}
