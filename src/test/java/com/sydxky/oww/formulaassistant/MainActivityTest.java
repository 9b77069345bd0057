/*
 * Robolectric tests drive MainActivity as a user would: they tap rows by their text, type in the
 * search field, send back key events, and check screenLevel, the paging fields and the texts on
 * show. Screens starts the activity and pumps the main looper while background loads post back, so
 * each step waits until the loading line is gone. Some tests take their expected totals from the
 * live formulaIndex. Others pin the bundled data's counts, so those fail whenever the data
 * changes.
 */
package com.sydxky.oww.formulaassistant;

import static com.sydxky.oww.formulaassistant.Screens.await;
import static com.sydxky.oww.formulaassistant.Screens.awaitLoaded;
import static com.sydxky.oww.formulaassistant.Screens.find;
import static com.sydxky.oww.formulaassistant.Screens.shown;
import static com.sydxky.oww.formulaassistant.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import formula.FormulaItem;
import formula.FormulaView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Each job of the app, from its start, as a user taps and types. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Reassigned when a test restarts the app, so every helper works on the newest instance.
     */
    private MainActivity activity;

    @Before
    public void startApp() {
        activity = Screens.start(Robolectric.buildActivity(MainActivity.class));
    }

    private void back() {
        // Key down and key up both go through dispatchKeyEvent, so the activity's own back
        // handling runs as it would for a real key. idle then runs whatever that handling posted.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open(String row) {
        // Used for rows that start a load: tap, then wait until the loading line is gone.
        tap(activity, row);
        awaitLoaded(activity);
    }

    /** The titles of the formula rows on show: each row's first text. */
    private List<String> rowTitles() {
        List<String> titles = new ArrayList<>();
        for (TextView view : Screens.texts(activity.getWindow().getDecorView())) {
            View parent = (View) view.getParent();
            // A formula row is a clickable column whose first child is its title. Paging and home
            // rows are clickable TextViews inside a container with no listener, so they are not
            // counted, and neither is a preview text inside its scroller.
            if (parent.hasOnClickListeners() && ((ViewGroup) parent).getChildAt(0) == view) {
                titles.add(view.getText().toString());
            }
        }
        return titles;
    }

    private EditText searchField() {
        for (View view : Screens.texts(activity.getWindow().getDecorView())) {
            if (view instanceof EditText) return (EditText) view;
        }
        throw new AssertionError("no search field");
    }

    private void touch(View view, int action, float x) {
        // Event and down time are 0, y is fixed at 10, and only x varies between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    private HorizontalScrollView preview(String title) {
        ViewGroup row = (ViewGroup) find(activity, title).getParent();
        // The title's parent is the row, and child 1 of that row is its sideways preview, as
        // addFormulaRow builds it.
        return (HorizontalScrollView) row.getChildAt(1);
    }

    @Test
    public void startShowsHomeWithEverySubjectCounted() {
        assertEquals(1, activity.screenLevel);
        // These are the bundled data's counts, and each row is matched by prefix.
        for (String row : new String[] {"全部  44 条", "数学  16 条", "物理  6 条", "化学  17 条", "生物  5 条", "收藏"}) {
            assertNotNull(shown(activity).toString(), find(activity, row));
        }
    }

    private void search(String text) {
        searchField().setText(text);
        // Calls the listener set in showHome with the search action, as the keyboard's search key
        // would.
        searchField().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitLoaded(activity);
    }

    @Test
    public void aRecordOfEachSourceOpensEndToEnd() {
        // Each record holds the query, the only title it must find, the prefix of a line on the
        // detail screen, and a text some line there must contain.
        String[][] records = {
                {"阿基米德", "阿基米德原理", "物理  ·  初中  ·  八年级", "教研组 · 已审核"},
                {"ideal gas", "理想气体状态方程", "化学  ·  高中  ·  高一", "仅供学习使用"},
                {"chebi:15377", "化学式 · 水", "化学  ·  初中  ·  九年级", "化学实体本体索引"}};
        for (String[] record : records) {
            search(record[0]);
            assertEquals(Arrays.asList(record[1]), rowTitles());
            tap(activity, record[1]);
            assertNotNull(record[2], find(activity, record[2]));
            boolean sourceShown = false;
            for (String text : shown(activity)) sourceShown |= text.contains(record[3]);
            assertTrue(record[3], sourceShown);
            // Two backs: from the detail to the results, then from the results to home, so the
            // next search starts from home's field.
            back();
            back();
        }
    }

    @Test
    public void allRowListsEveryFormulaAndPages() {
        open("全部");
        assertEquals(3, activity.screenLevel);
        // The expected total comes from the index itself, not from a fixed number.
        int total = activity.formulaIndex.countForSubject("全部");
        assertNotNull(find(activity, "共 " + total + " 条"));
        List<String> first = rowTitles();
        // A page holds ten rows.
        assertEquals(10, first.size());
        assertNull(find(activity, "上一页"));

        open("下一页");
        assertEquals(1, activity.currentPage);
        List<String> second = rowTitles();
        assertEquals(10, second.size());
        // The first title of page 0 must be absent from page 1, which proves the page really
        // changed.
        assertFalse(second.contains(first.get(0)));
        open("上一页");
        // Going back must give page 0's titles again in the same order.
        assertEquals(first, rowTitles());

        while (find(activity, "下一页") != null) open("下一页");
        // The last page index follows from the total. For example, 44 gives (44 - 1) / 10 = 4, and
        // that page holds 44 - 40 = 4 rows.
        assertEquals((total - 1) / 10, activity.currentPage);
        assertEquals(total - activity.currentPage * 10, rowTitles().size());
    }

    @Test
    public void subjectPageOpensItsStagesAndAll() {
        // A plain tap is enough here: the category screen starts no load.
        tap(activity, "数学");
        assertEquals(2, activity.screenLevel);
        for (String row : new String[] {"全部", "小学", "初中", "高中"}) assertNotNull(find(activity, row));

        open("初中");
        // The stage row passes its stage through as the topic source.
        assertEquals("初中", activity.topicSource);
        assertNotNull(find(activity, "数学 · 初中"));
        assertFalse(rowTitles().isEmpty());
        List<String> expected = new ArrayList<>();
        // The expected titles are page 0 of the index's own search with the same filters.
        for (Object item : activity.formulaIndex.search("", "数学", "初中", 0).items) expected.add(((FormulaItem) item).title);
        assertEquals(expected, rowTitles());
        // Back from a subject's stage list returns to that subject's page.
        back();
        assertEquals(2, activity.screenLevel);

        open("全部");
        assertNotNull(find(activity, "共 " + activity.formulaIndex.countForSubject("数学") + " 条"));
        back();
        // From the subject page, back goes home.
        back();
        assertEquals(1, activity.screenLevel);
    }

    @Test
    public void chemistryListsItsOwnRecordsOnce() {
        tap(activity, "化学");
        open("全部");
        assertNotNull(find(activity, "共 17 条"));
        open("下一页");
        List<String> titles = rowTitles();
        // 17 records in all leave 17 - 10 = 7 rows on page 1.
        assertEquals(7, titles.size());
        assertTrue(titles.toString(), titles.contains("化学式 · 水"));
    }

    @Test
    public void searchRunsFromTheKeyboardAndFromEnter() {
        search("浮力");
        assertEquals(6, activity.screenLevel);
        assertEquals("浮力", activity.searchQuery);
        assertFalse(rowTitles().isEmpty());
        // Every match fits on page 0 here, so the number of rows equals the total.
        assertEquals(activity.formulaIndex.search("浮力", "全部", "全部", 0).total, rowTitles().size());

        back();
        assertEquals(1, activity.screenLevel);
        // Enter on an empty field searches everything.
        searchField().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        awaitLoaded(activity);
        assertEquals(6, activity.screenLevel);
        assertNotNull(find(activity, "共 " + activity.formulaIndex.countForSubject("全部") + " 条"));
    }

    @Test
    public void rowOpensTheDetailWithItsFormulaDrawn() {
        open("全部");
        String title = rowTitles().get(0);
        tap(activity, title);
        assertEquals(5, activity.screenLevel);
        assertNotNull(find(activity, title));
        assertNotNull(find(activity, "收藏"));
        for (String card : new String[] {"符号与单位", "适用条件", "常见变形", "典型示例", "易错点", "关联公式", "来源与审核"}) {
            assertNotNull(card, find(activity, card));
        }
        FormulaView formula = null;
        for (View view : allViews(activity.getWindow().getDecorView())) if (view instanceof FormulaView) formula = (FormulaView) view;
        // Drawing happens later: rendering is set right after the detail opens, and the drawable
        // appears after 30 ms of main-looper time.
        assertTrue(formula.rendering);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(30));
        assertNotNull(formula.formulaDrawable);
        // The measured width is the drawable's width, but never less than 130 dp.
        assertEquals(Math.max(formula.dp(130), formula.formulaDrawable.getIntrinsicWidth()), formula.measuredWidth);
    }

    private static List<View> allViews(View view) {
        List<View> out = new ArrayList<>();
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(allViews(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void previewSwipeDoesNotOpenButATapDoes() {
        open("全部");
        String title = rowTitles().get(0);
        HorizontalScrollView preview = preview(title);
        // Moves the clock past the tap guard first, because open's tap has only just happened.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // A 50-pixel drag from 200 to 150 counts as a swipe, so the list stays on show at level 3.
        touch(preview, MotionEvent.ACTION_DOWN, 200);
        touch(preview, MotionEvent.ACTION_MOVE, 150);
        touch(preview, MotionEvent.ACTION_UP, 150);
        assertEquals(3, activity.screenLevel);

        // A down and an up at the same x count as a tap and open the detail.
        touch(preview, MotionEvent.ACTION_DOWN, 100);
        touch(preview, MotionEvent.ACTION_UP, 100);
        assertEquals(5, activity.screenLevel);
        assertNotNull(find(activity, title));
    }

    @Test
    public void secondTapWithin450msIsIgnored() {
        open("全部");
        List<String> titles = rowTitles();
        // Taken before the first tap, because the list leaves the screen once the detail opens.
        View second = (View) find(activity, titles.get(1)).getParent();
        tap(activity, titles.get(0));
        assertEquals(5, activity.screenLevel);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        second.performClick();
        // 300 ms after the first tap, the second tap is dropped and the second title does not
        // appear.
        assertNull(find(activity, titles.get(1)));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        second.performClick();
        // At 500 ms, the same tap goes through.
        assertNotNull(find(activity, titles.get(1)));
    }

    @Test
    public void favouriteToggleListsItAndSurvivesARestart() {
        tap(activity, "收藏");
        awaitLoaded(activity);
        assertEquals(4, activity.screenLevel);
        // With nothing saved, the favourites screen shows its empty line.
        assertNotNull(find(activity, "还没有收藏公式"));
        back();

        open("全部");
        String title = rowTitles().get(0);
        tap(activity, title);
        tap(activity, "收藏");
        assertNotNull(find(activity, "已收藏"));
        assertEquals(1, activity.loadFavorites().size());

        // A new activity reads the same preferences, so the saved favourite must still be listed
        // after the restart.
        MainActivity restarted = Screens.start(Robolectric.buildActivity(MainActivity.class));
        activity = restarted;
        open("收藏");
        assertEquals(Arrays.asList(title), rowTitles());
        tap(activity, title);
        assertNotNull(find(activity, "已收藏"));
        tap(activity, "已收藏");
        assertNotNull(find(activity, "收藏"));
        // Tapping "已收藏" removes the item again, leaving the stored set empty.
        assertTrue(activity.loadFavorites().isEmpty());
    }

    @Test
    public void favouritesPageByTens() {
        HashSet<String> ids = new HashSet<>();
        for (Object item : activity.formulaIndex.search("", "数学", "全部", 0).items) ids.add(((FormulaItem) item).itemId);
        for (Object item : activity.formulaIndex.search("", "数学", "全部", 1).items) ids.add(((FormulaItem) item).itemId);
        // Favourites are written straight into preferences: the maths rows of index pages 0 and 1.
        // commit writes them before the screen reads them.
        activity.getSharedPreferences("formula_favorites", 0).edit().putStringSet("ids", ids).commit();
        open("收藏");
        assertNotNull(find(activity, "共 " + ids.size() + " 条"));
        assertEquals(10, rowTitles().size());
        open("下一页");
        assertEquals(1, activity.favoritesPage);
        // Page 1 holds whatever is left past the first ten.
        assertEquals(ids.size() - 10, rowTitles().size());
        open("上一页");
        assertEquals(0, activity.favoritesPage);
    }

    @Test
    public void backFromDetailRestoresPageAndScroll() {
        open("全部");
        open("下一页");
        // A non-zero offset on page 1 must survive the trip through the detail screen.
        activity.scrollView.scrollTo(0, 120);
        int offset = activity.scrollView.getScrollY();
        assertTrue(offset > 0);
        tap(activity, rowTitles().get(3));
        assertEquals(5, activity.screenLevel);

        back();
        // Back rebuilds the list through loadTopicPage, which may load again, so the test waits
        // for it.
        awaitLoaded(activity);
        assertEquals(3, activity.screenLevel);
        assertEquals(1, activity.currentPage);
        assertEquals(offset, activity.scrollView.getScrollY());
        back();
        assertEquals(1, activity.screenLevel);
        back();
        // Back on home finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedLoadShowsUnavailable() {
        // A broken record makes every load throw.
        activity.formulaIndex.formulas.add(null);
        // A saved id makes the favourites screen load as well, and the same message must show
        // there too.
        activity.getSharedPreferences("formula_favorites", 0).edit().putStringSet("ids", new HashSet<>(Arrays.asList("x"))).commit();
        open("全部");
        assertNotNull(find(activity, "公式数据暂时无法加载"));
        back();
        open("收藏");
        assertNotNull(find(activity, "公式数据暂时无法加载"));
    }

    @Test
    public void resultForALeftScreenIsDropped() {
        // No idling between the tap and back: the result is still on its way.
        find(activity, "全部").performClick();
        // The container still shows only the loading line; it is kept so it can be checked after
        // back.
        LinearLayout container = (LinearLayout) find(activity, "正在加载").getParent();
        back();
        // Waits until the load has stored its page in the cache, the sign that it has finished;
        // the idle after it then runs whatever the load posted.
        await(() -> activity.formulaCache.containsKey("topic||全部|全部|0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.screenLevel);
        assertNotNull(find(activity, "收藏"));
        // The old container still holds just the loading line, so the late result did not render
        // into it.
        assertEquals(1, container.getChildCount());
    }
}
