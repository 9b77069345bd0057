/*
 * Builds every screen of the formula browser in code and keeps the navigation state that the
 * formula classes read and write. The home, subject, list, search and favourites screens each bump
 * loadToken and replace the content view. A list page is first looked up in formulaCache under a
 * string key. On a miss it is loaded on a named background thread that is given the token, the
 * container and the scroller, so a result that arrives after the user has moved on can be dropped.
 * renderPage turns a RenderResult into a total line, formula rows and paging rows, then restores
 * the scroll offset. onBackPressed uses backState on the detail screen and screenLevel everywhere
 * else.
 */
package com.sydxky.oww.formulaassistant;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextClock;
import android.widget.TextView;

import formula.ActivityTask;
import formula.FormulaCache;
import formula.FormulaClickHandler;
import formula.FormulaIndex;
import formula.FormulaItem;
import formula.FormulaLoadTask;
import formula.LoadFormulasTask;
import formula.NavigationState;
import formula.PageNavClickListener;
import formula.PagerClickListener;
import formula.RenderResult;
import formula.RunnableClickListener;
import formula.ScrollToRunnable;
import formula.SearchEditorActionListener;
import formula.SwipeTouchListener;

import java.util.Collections;
import java.util.HashSet;

/**
 * The app's only activity. Every screen is built in code; the fields hold what the screen on show
 * needs, and the formula classes read and write them.
 */
public final class MainActivity extends Activity {
    /**
     * Colours are ARGB ints: backgroundColor fills the frame behind every screen, accentLightColor
     * marks hints, totals and the clock, and surfaceAltColor fills every tappable row and card.
     */
    public static final int backgroundColor = 0xFF071A33;
    public static final int textPrimaryColor = 0xFFFFFFFF;
    public static final int accentLightColor = 0xFF8CC8FF;
    public static final int surfaceAltColor = 0xFF1D3F6E;

    /**
     * Null until it is built after onCreate. showHome reads its countCache, so home cannot be
     * shown before the index exists.
     */
    public FormulaIndex formulaIndex;
    /**
     * Holds rendered pages under keys such as "topic|keyword|subject|source|page" and
     * "favorites|page". A hit skips the background load entirely.
     */
    public FormulaCache formulaCache;
    /** Bumped by every screen and load, so a result that carries an older token is dropped. */
    public int loadToken;
    /** 1 home, 2 subject page, 3 list, 4 favourites, 5 detail, 6 search results. */
    public int screenLevel;
    public long lastNavigationTime;
    /**
     * Always the scroller of the screen last built by showHome or newScreen. Each load captures it
     * when it starts, so the result scrolls the scroller it was meant for.
     */
    public ScrollView scrollView;
    /**
     * Read only when back is pressed on the detail screen (level 5). When it is null, the
     * level-based rules at the end of onBackPressed apply instead.
     */
    public NavigationState backState;
    /**
     * Filters of the screen on show, with "全部" as the unfiltered value. Cache keys and back
     * navigation are built from them.
     */
    public String categoryName = "全部", gradeFilter = "全部", searchQuery = "", topicSource = "全部";
    /**
     * Zero-based page numbers. currentPage serves the category, list and search screens, and
     * favoritesPage serves only favourites.
     */
    public int currentPage, favoritesPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        formulaCache = new FormulaCache(16, 0.75f, true);
        // The index is built once the activity is up; ActivityTask 0 then shows home.
        new Handler(getMainLooper()).post(new ActivityTask(this, 0));
    }

    public void showHome() {
        screenLevel = 1;
        // Bumped even though home starts no load, so any list result still on its way carries an
        // older token and is dropped.
        loadToken++;
        LinearLayout column = newColumn();
        column.setPadding(dp(18), dp(8), dp(18), dp(24));
        column.addView(makeText("公式助手", 16, textPrimaryColor, true, Gravity.CENTER), makeParams(0, 0, 8));
        EditText search = new EditText(this);
        search.setHint("搜索公式");
        search.setSingleLine(true);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setTextColor(textPrimaryColor);
        search.setHintTextColor(accentLightColor);
        search.setOnEditorActionListener(new SearchEditorActionListener(this, search));
        column.addView(search, makeParams(0, 0, 8));
        // subjects and kinds are parallel arrays: the i-th row starts an ActivityTask with
        // kinds[i], so both arrays must keep the same length and order.
        String[] subjects = {"全部", "数学", "物理", "化学", "生物"};
        int[] kinds = {2, 5, 6, 7, 8};
        for (int i = 0; i < subjects.length; i++) {
            // Counts show once the warm-up has cached them.
            Integer count = formulaIndex.countCache.get(subjects[i]);
            // For example, with 16 cached for "数学" the row reads "数学  16 条". The two spaces are
            // the mark tests use to tell a counted row from a plain one.
            addRow(column, count == null ? subjects[i] : subjects[i] + "  " + count + " 条",
                    new RunnableClickListener(new ActivityTask(this, kinds[i])));
        }
        addRow(column, "收藏", new RunnableClickListener(new ActivityTask(this, 4)));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        // Home has no list, but scrollView is still replaced, so nothing posted later targets a
        // scroller that is gone.
        scrollView = scroll;
        setContentView(wrapWithClockBar(scroll));
    }

    public void showCategory(String subject, String stage, int page, int scrollY) {
        screenLevel = 2;
        categoryName = subject;
        gradeFilter = stage;
        currentPage = page;
        // Starts no load of its own, but newScreen still bumps loadToken and swaps scrollView, so
        // the scroll below targets the new scroller.
        LinearLayout container = newScreen(subject);
        addRow(container, "全部", new FormulaClickHandler(this, subject, 0));
        for (String grade : new String[] {"小学", "初中", "高中"}) {
            addRow(container, grade, new PagerClickListener(this, subject, grade, 2));
        }
        // Posted so that it runs after the rows are laid out; scrolling before layout would find
        // no content height to move in.
        scrollView.post(new ScrollToRunnable(scrollView, scrollY));
    }

    public void showSubjectPage(String subject, String stage, int page, int scrollY) {
        screenLevel = 3;
        categoryName = subject;
        gradeFilter = stage;
        // stage "初中" under "数学" gives the title "数学 · 初中", while "全部" shows the subject alone.
        // loadTopicPage then stores stage as topicSource.
        LinearLayout container = newScreen("全部".equals(stage) ? subject : subject + " · " + stage);
        loadTopicPage(container, "", subject, stage, page, scrollY);
    }

    public void showSearch(String query, int page, int scrollY) {
        screenLevel = 6;
        searchQuery = query;
        // Both filters are reset, so only the keyword narrows the results. For page 0 of "浮力" the
        // cache key is "topic|浮力|全部|全部|0".
        categoryName = "全部";
        gradeFilter = "全部";
        LinearLayout container = newScreen("搜索：" + query);
        loadTopicPage(container, query, "全部", "全部", page, scrollY);
    }

    public void showFavorites(int page, int scrollY) {
        screenLevel = 4;
        LinearLayout container = newScreen("收藏");
        // Favourites are read from preferences again on every visit, so a toggle made on the
        // detail screen shows on return.
        loadFavoritePage(container, loadFavorites(), page, scrollY);
    }

    /** A titled screen whose container scrolls vertically; its scroller becomes scrollView. */
    public LinearLayout newScreen(String title) {
        // Every titled screen invalidates pending loads here, before any loader takes its own
        // token.
        loadToken++;
        LinearLayout root = newColumn();
        root.setPadding(dp(18), dp(8), dp(18), 0);
        root.addView(makeText(title, 15, textPrimaryColor, true, Gravity.CENTER), makeParams(0, 0, 8));
        ScrollView scroll = new ScrollView(this);
        LinearLayout container = newColumn();
        container.setPadding(0, 0, 0, dp(24));
        scroll.addView(container);
        // A height of 0 with weight 1 makes the scroller take all the height the title leaves.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        scrollView = scroll;
        setContentView(wrapWithClockBar(root));
        return container;
    }

    public void loadTopicPage(LinearLayout container, String keyword, String subject, String source,
                              int page, int scrollY) {
        // Pre-increment makes this load's token the newest, above the one newScreen has just set.
        // The fields below are written before the cache check, so back sees the same state on a
        // hit and on a miss.
        int token = ++loadToken;
        topicSource = source;
        currentPage = page;
        // Every argument that changes the result is part of the key. For example, keyword "",
        // subject "数学", source "初中" and page 1 give "topic||数学|初中|1".
        String cacheKey = "topic|" + keyword + "|" + subject + "|" + source + "|" + page;
        RenderResult cached = formulaCache.get(cacheKey);
        if (cached != null) {
            // A hit renders at once: no thread is started and no loading line is shown.
            renderFormulaPage(container, cached, keyword, subject, source, scrollView, scrollY);
            return;
        }
        // This line stays until a result or showUnavailable replaces it, and the tests wait for it
        // to go.
        showMessage(container, "正在加载…");
        // The task gets the token and the scroller captured now, so its outcome can be checked
        // against loadToken the way showUnavailable does.
        new Thread(new FormulaLoadTask(this, keyword, subject, source, page, cacheKey, container, token,
                scrollView, scrollY), "formula-load").start();
    }

    public void loadFavoritePage(LinearLayout container, HashSet<String> ids, int page, int scrollY) {
        int token = ++loadToken;
        favoritesPage = page;
        // A toggle clears the whole cache, so the page alone keys the favourites list.
        String cacheKey = "favorites|" + page;
        RenderResult cached = formulaCache.get(cacheKey);
        if (cached != null) {
            renderFavoritePage(container, cached, scrollView, scrollY);
            return;
        }
        showMessage(container, "正在加载…");
        // ids is the fresh copy made by loadFavorites, so the thread never touches the set held by
        // preferences.
        new Thread(new LoadFormulasTask(this, ids, page, cacheKey, container, token, scrollView, scrollY),
                "favorites-load").start();
    }

    public void renderFormulaPage(LinearLayout container, RenderResult result, String keyword,
                                  String subject, String source, ScrollView scrollView, int scrollY) {
        // The two PageNavClickListeners, 0 and 1, become the back and forward actions in
        // renderPage. Each carries the filters and the current result for the neighbouring page.
        renderPage(container, result, "没有找到公式",
                new PageNavClickListener(this, container, keyword, subject, source, result, 0),
                new PageNavClickListener(this, container, keyword, subject, source, result, 1),
                scrollView, scrollY);
    }

    public void renderFavoritePage(LinearLayout container, RenderResult result, ScrollView scrollView,
                                   int scrollY) {
        renderPage(container, result, "还没有收藏公式",
                new PagerClickListener(this, container, result, 0),
                new PagerClickListener(this, container, result, 1), scrollView, scrollY);
    }

    /**
     * The total, one row per item, back and forward only where that page exists, then the scroll
     * offset.
     */
    public void renderPage(LinearLayout container, RenderResult result, String emptyText,
                           View.OnClickListener back, View.OnClickListener forward,
                           ScrollView scrollView, int scrollY) {
        // The container is reused from page to page, so the loading line or the previous page is
        // cleared first.
        container.removeAllViews();
        container.addView(makeText("共 " + result.total + " 条", 11, accentLightColor, false, Gravity.CENTER),
                makeParams(0, 0, 8));
        if (result.items.isEmpty()) container.addView(makeText(emptyText, 12.5f, textPrimaryColor, false, Gravity.CENTER), makeParams(0, 16, 16));
        // Items are typed as Object and cast one by one; an element of any other type would throw
        // ClassCastException here.
        for (Object item : result.items) addFormulaRow(container, (FormulaItem) item);
        // Page 0 never gets a back row.
        if (result.page > 0) addRow(container, "上一页", back);
        // Forward shows only while later items remain. With pageSize 10 and total 44: page 1 gives
        // (1+1)*10 = 20 < 44, so forward shows; page 4 gives 50, which is not below 44, so it does
        // not.
        if ((result.page + 1) * result.pageSize < result.total) addRow(container, "下一页", forward);
        scrollView.post(new ScrollToRunnable(scrollView, scrollY));
    }

    /** The title, and the plain formula in a sideways scroller; a tap on either opens the detail. */
    public void addFormulaRow(LinearLayout container, FormulaItem item) {
        // One handler serves both the row tap and the preview tap, so both open the same item.
        FormulaClickHandler open = new FormulaClickHandler(this, item, 1);
        LinearLayout row = newColumn();
        row.setPadding(dp(12), dp(8), dp(12), dp(8));
        row.setBackground(rippleBackground(surfaceAltColor, 8));
        row.setOnClickListener(open);
        row.addView(makeText(item.title, 13, textPrimaryColor, true, Gravity.START));
        HorizontalScrollView preview = new HorizontalScrollView(this);
        preview.setHorizontalScrollBarEnabled(false);
        TextView formula = makeText(item.plainFormula, 12, accentLightColor, false, Gravity.START);
        // Kept to a single line so a long formula scrolls sideways instead of wrapping.
        formula.setSingleLine(true);
        preview.addView(formula);
        // Each row gets its own one-element arrays that the listener can write between touch
        // events, so no two rows share touch state.
        preview.setOnTouchListener(new SwipeTouchListener(this, new float[1], new boolean[1], preview, open));
        row.addView(preview, makeParams(0, 4, 0));
        container.addView(row, makeParams(0, 0, 8));
    }

    public void showUnavailable(LinearLayout layout, int loadToken) {
        // The parameter shadows the field. Only a failure for the newest load writes the message,
        // so a late failure cannot overwrite a newer screen.
        if (loadToken == this.loadToken) showMessage(layout, "公式数据暂时无法加载");
    }

    /** Replaces what the container shows with one line of text. */
    public void showMessage(LinearLayout container, String text) {
        container.removeAllViews();
        container.addView(makeText(text, 12.5f, textPrimaryColor, false, Gravity.CENTER), makeParams(0, 16, 16));
    }

    public HashSet<String> loadFavorites() {
        // Returns a new set on every call, copied from the stored "ids" set, so callers may change
        // it without writing preferences. It is empty when nothing has been saved.
        return new HashSet<>(getSharedPreferences("formula_favorites", MODE_PRIVATE)
                .getStringSet("ids", Collections.emptySet()));
    }

    public void updateFavoriteButton(LinearLayout container, ImageView icon, TextView label, String itemId) {
        // Reads preferences on each call, so the label, tint and accessibility description always
        // follow the latest stored state.
        boolean saved = loadFavorites().contains(itemId);
        label.setText(saved ? "已收藏" : "收藏");
        icon.setColorFilter(saved ? 0xFFFF5C7A : 0xFF7F93B3);
        container.setContentDescription(saved ? "已收藏，点按取消收藏" : "收藏此公式");
    }

    @Override
    public void onBackPressed() {
        NavigationState state = backState;
        // Only the detail screen uses backState; a saved level other than 2, 3, 4 or 6 falls back
        // to home.
        if (screenLevel == 5 && state != null) {
            // The screen the detail was opened from comes back with its page and scroll offset.
            switch (state.screenLevel) {
                case 2: showCategory(state.categoryName, state.gradeFilter, state.currentPage, state.scrollY); return;
                // The list is rebuilt from topicSource, the stage its load used, not from
                // gradeFilter.
                case 3: showSubjectPage(state.categoryName, state.topicSource, state.currentPage, state.scrollY); return;
                case 4: showFavorites(state.favoritesPage, state.scrollY); return;
                case 6: showSearch(state.searchQuery, state.currentPage, state.scrollY); return;
                default: showHome(); return;
            }
        }
        // A subject list returns to its subject page at page 0 and scroll 0. The "全部" list, and
        // any other screen except home, goes home, and back on home finishes the activity.
        if (screenLevel == 3 && !"全部".equals(categoryName)) showCategory(categoryName, "全部", 0, 0);
        else if (screenLevel != 1) showHome();
        else finish();
    }

    public boolean isRoundScreen() {
        return getResources().getConfiguration().isScreenRound();
    }

    /** As FormulaView.dp: density is capped at 1. */
    public int dp(int value) {
        // For example, 18 at density 0.75 gives round(13.5) = 14, and at density 2 stays 18. The
        // result is never below 1, so even dp(0) is 1 pixel.
        return Math.max(1, Math.round(value * Math.min(1f, getResources().getDisplayMetrics().density)));
    }

    public TextView makeText(String text, float sizeSp, int color, boolean bold, int gravity) {
        TextView view = new TextView(this);
        view.setText(text);
        // setTextSize(float) takes scaled pixels, so sizeSp is in sp.
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        view.setGravity(gravity);
        return view;
    }

    /** Full width; a height of 0 wraps the content. */
    public LinearLayout.LayoutParams makeParams(int heightDp, int topMarginDp, int bottomMarginDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, heightDp == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : dp(heightDp));
        // Margins also go through dp, so a margin of 0 becomes one pixel.
        params.topMargin = dp(topMarginDp);
        params.bottomMargin = dp(bottomMarginDp);
        return params;
    }

    public LinearLayout newColumn() {
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        return column;
    }

    public Drawable rippleBackground(int color, int radiusDp) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(dp(radiusDp));
        // A translucent white ripple over the rounded fill; with no mask, the ripple is clipped to
        // that rounded content.
        return new RippleDrawable(ColorStateList.valueOf(0x33FFFFFF), shape, null);
    }

    public TextView addRow(LinearLayout container, String text, View.OnClickListener listener) {
        TextView row = makeText(text, 13, textPrimaryColor, true, Gravity.CENTER_VERTICAL | Gravity.START);
        row.setPadding(dp(14), 0, dp(14), 0);
        row.setBackground(rippleBackground(surfaceAltColor, 8));
        row.setOnClickListener(listener);
        // Rows are 44 dp high with 8 dp below them. The row is returned so callers can change it
        // further.
        container.addView(row, makeParams(44, 0, 8));
        return row;
    }

    public void addSectionCard(LinearLayout body, String title, String text) {
        LinearLayout card = newColumn();
        card.setPadding(dp(12), dp(10), dp(12), dp(10));
        // The ripple background is only for looks here: the card gets no click listener.
        card.setBackground(rippleBackground(surfaceAltColor, 8));
        card.addView(makeText(title, 12, accentLightColor, true, Gravity.START));
        card.addView(makeText(text, 12, textPrimaryColor, false, Gravity.START), makeParams(0, 4, 0));
        body.addView(card, makeParams(0, 0, 10));
    }

    /** The screen under a small clock line. */
    public View wrapWithClockBar(View root) {
        LinearLayout frame = newColumn();
        frame.setBackgroundColor(backgroundColor);
        TextClock clock = new TextClock(this);
        // Both formats are set to the same 24-hour pattern, so the clock reads the same whatever
        // the system's 12/24-hour setting.
        clock.setFormat12Hour("HH:mm");
        clock.setFormat24Hour("HH:mm");
        clock.setTextSize(11);
        clock.setTextColor(accentLightColor);
        clock.setGravity(Gravity.CENTER);
        frame.addView(clock, makeParams(0, 4, 0));
        // Weight 1 with height 0 gives the screen all the height below the clock.
        frame.addView(root, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return frame;
    }
}
