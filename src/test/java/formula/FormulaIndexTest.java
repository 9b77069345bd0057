/*
 * Tests FormulaIndex against the data bundled with the app, read through the Robolectric
 * application context. It covers search by subject, stage and keyword, ten-item paging,
 * per-subject counts and their cache, lookup by id, and the builders that turn JSON records into
 * FormulaItem entries. Each test starts from a freshly built index and loads the chemical or
 * imported records itself where it needs them. The asserted sizes (26 bundled, 12 imported, 6
 * chemical) tie these tests to the current data files.
 */
package formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** FormulaIndex over the bundled data: search, paging, counts, lookups and entry building. */
@RunWith(RobolectricTestRunner.class)
public class FormulaIndexTest {
    private FormulaIndex index;

    /**
     * Runs before every test, so anything one test loads or overwrites, such as countCache or
     * importedFormulas, never reaches another.
     */
    @Before
    public void build() {
        index = new FormulaIndex(RuntimeEnvironment.getApplication());
    }

    /**
     * Casts each item to FormulaItem, so a search that returned some other item type fails here
     * with ClassCastException.
     */
    private static List<String> titles(RenderResult result) {
        List<String> out = new ArrayList<>();
        for (Object item : result.items) out.add(((FormulaItem) item).title);
        return out;
    }

    /**
     * Fetches pages from 0 until the first empty one, relying on search returning no items past
     * the end; a search that never ran out would loop forever.
     */
    private List<FormulaItem> everyPage(String subject) {
        List<FormulaItem> all = new ArrayList<>();
        for (int page = 0; ; page++) {
            RenderResult result = index.search("", subject, "全部", page);
            if (result.items.isEmpty()) return all;
            for (Object item : result.items) all.add((FormulaItem) item);
        }
    }

    /**
     * Gives 小学, 初中 and 高中 ranks 0 to 2; any other stage, null included, gets rank 3 and sorts
     * after them.
     */
    private static int stageRank(String stage) {
        return Arrays.asList("小学", "初中", "高中").indexOf(stage) < 0 ? 3 : Arrays.asList("小学", "初中", "高中").indexOf(stage);
    }

    @Test
    public void listsOrderByStageThenDifficultyThenTitle() {
        List<FormulaItem> all = everyPage("全部");
        // Matching the paged total to countForSubject shows that paging neither drops nor repeats
        // an item.
        assertEquals(index.countForSubject("全部"), all.size());
        for (int i = 1; i < all.size(); i++) {
            FormulaItem a = all.get(i - 1), b = all.get(i);
            int order = Integer.compare(stageRank(a.stage), stageRank(b.stage));
            // difficultyRank comes from FormulaIndex itself, so this checks that the listing is
            // consistent with it rather than with a fixed difficulty order.
            if (order == 0) order = Integer.compare(FormulaIndex.difficultyRank(a.difficulty), FormulaIndex.difficultyRank(b.difficulty));
            // Titles are compared lower-cased, and the strict check (order < 0) also fails if two
            // neighbours tie on stage, difficulty and title.
            if (order == 0) order = a.title.toLowerCase().compareTo(b.title.toLowerCase());
            assertTrue(a.title + " before " + b.title, order < 0);
        }
    }

    @Test
    public void eachChemicalRecordIsListedAndCountedOnce() {
        // Loading the chemical file fills both lists: extensions gets the built entries and
        // chemicalFormulas the raw records, six each.
        index.loadChemicalFormulas();
        assertEquals(6, index.extensions.size());
        assertEquals(6, index.chemicalFormulas.length());
        index.loadImportedFormulas();
        assertEquals(12, index.importedFormulas.length());
        List<String> titles = new ArrayList<>();
        for (FormulaItem item : everyPage("全部")) titles.add(item.title);
        // The set and the list have the same size only if no title appears twice across the pages.
        assertEquals(new HashSet<>(titles).size(), titles.size());
        assertTrue(titles.contains("化学式 · 水"));
        // 26 bundled + 12 imported + 6 chemical = 44, and both the count and the paged list reach
        // it, so each source is seen exactly once.
        assertEquals(26 + 12 + 6, index.countForSubject("全部"));
        assertEquals(26 + 12 + 6, titles.size());
    }

    @Test
    public void searchFiltersBySubjectStageAndKeyword() {
        for (FormulaItem item : everyPage("数学")) assertEquals("数学", item.subject);
        // The five 初中 physics matches all carry that stage; total counts every match, not only
        // those on the page.
        RenderResult stage = index.search("", "物理", "初中", 0);
        for (Object item : stage.items) assertEquals("初中", ((FormulaItem) item).stage);
        assertEquals(5, stage.total);
        // Keywords match any field, lower-cased, across every source.
        assertEquals(Arrays.asList("欧姆定律"), titles(index.search(" 欧姆 ", "全部", "全部", 0)));
        // A null stage acts as no stage filter, and the upper-case query still matches.
        assertEquals(Arrays.asList("理想气体状态方程"), titles(index.search("IDEAL GAS", "全部", null, 0)));
        // The ChEBI id appears only in the chemical entry's keywords, so this hit shows that
        // keywords are searched.
        assertEquals(Arrays.asList("化学式 · 水"), titles(index.search("chebi:15377", "全部", "全部", 0)));
        // Chemical records belong to 全部 and 化学 only.
        assertEquals(0, index.search("chebi:15377", "物理", "全部", 0).total);
        // A query with no match gives total 0 rather than an error.
        assertEquals(0, index.search("no such formula", "全部", "全部", 0).total);
    }

    @Test
    public void chemistryTakesItsOwnPath() {
        // Even before anything else is loaded, every page comes from one list: bundled and
        // imported first, then chemical records, ten a page, none skipped or repeated.
        RenderResult page0 = index.search("", "化学", "全部", 0);
        // Page 1 is fetched with a null stage; it joins up with page 0 only because null and 全部
        // give the same list.
        RenderResult page1 = index.search("", "化学", null, 1);
        // The 17 chemistry results split into a full page of 10 and a last page of 7.
        assertEquals(17, page0.total);
        assertEquals(10, page0.items.size());
        assertEquals("溶质质量分数", titles(page0).get(0));
        assertEquals(7, page1.items.size());
        assertEquals(1, page1.page);
        HashSet<String> shown = new HashSet<>(titles(page0));
        shown.addAll(titles(page1));
        // Seventeen distinct titles over the two pages show that nothing is repeated or skipped at
        // the page boundary.
        assertEquals(17, shown.size());
        assertTrue(titles(page1).contains("化学式 · 葡萄糖"));
        // Page 5 lies past the end and gives an empty list, not an exception.
        assertTrue(index.search("", "化学", "全部", 5).items.isEmpty());

        // With imported formulas loaded first, the ten bundled and imported titles still fill the
        // first page ahead of the chemical records.
        FormulaIndex partial = new FormulaIndex(RuntimeEnvironment.getApplication());
        partial.loadImportedFormulas();
        RenderResult mixed = partial.search("", "化学", "全部", 0);
        assertEquals(10, mixed.items.size());
        for (String title : titles(mixed)) assertFalse(title, title.equals("化学式 · 水"));
    }

    @Test
    public void countsAreDistinctTitlesCachedPerKey() {
        // A blank subject counts as 全部, and the result is cached under the key 全部, as the next
        // assert checks.
        assertEquals(44, index.countForSubject(" "));
        assertEquals(Integer.valueOf(44), index.countCache.get("全部"));
        // The four subject counts, 16 + 17 + 6 + 5, add up to the 44 counted for 全部.
        assertEquals(16, index.countForSubject("数学"));
        assertEquals(17, index.countForSubject("化学"));
        assertEquals(6, index.countForSubject("物理"));
        assertEquals(5, index.countForSubject("生物"));
        // An unknown subject counts 0 rather than failing.
        assertEquals(0, index.countForSubject("天文"));
        // Putting 99 in the cache proves that countForSubject returns the cached value without
        // recounting.
        index.countCache.put("数学", 99);
        assertEquals(99, index.countForSubject("数学"));
    }

    @Test
    public void idsFindEverySourceAndNoIdsLoadNothing() {
        // An empty id set finds nothing and leaves importedFormulas null, so the imported file is
        // read only when there are ids to look up.
        RenderResult none = index.searchByIds(new HashSet<>(), 0);
        assertTrue(none.items.isEmpty());
        assertNull(index.importedFormulas);
        // The ids reach the bundled, imported and chemical sources, and missing is skipped. A
        // HashSet has no order, so the fixed expected order means searchByIds sorts its results
        // itself.
        RenderResult found = index.searchByIds(new HashSet<>(Arrays.asList("phys-003", "imp-003", "chem-001", "missing")), 0);
        assertEquals(Arrays.asList("阿基米德原理", "化学式 · 水", "理想气体状态方程"), titles(found));
    }

    @Test
    public void paginateDropsRepeatedTitlesButNotBlankOnes() throws Exception {
        ArrayList<SearchResult> results = new ArrayList<>();
        // B and "b " count as one title once trimmed and lower-cased, while the two blank titles
        // are both kept: 1 + 2 + 1 for a = 4.
        for (String title : new String[] {"B", "b ", "", "", "a"}) {
            results.add(new SearchResult(title, new FormulaItem(new JSONObject().put("title", title))));
        }
        // A negative page is clamped to 0.
        RenderResult page = FormulaIndex.paginate(results, -3);
        assertEquals(4, page.total);
        assertEquals(0, page.page);
        assertEquals(10, page.pageSize);
        // A page past the end keeps the number asked for, 2, with no items, rather than moving
        // back to the last page.
        RenderResult beyond = FormulaIndex.paginate(results, 2);
        assertTrue(beyond.items.isEmpty());
        assertEquals(2, beyond.page);
    }

    @Test
    public void chemistryEntriesGetDefaultsAndChemicalLatex() throws Exception {
        // A record with only an English name and a formula gets a Chinese title, the default stage
        // 高中 and grade 高中及拓展, difficulty rank 2, and LaTeX from the chemical converter.
        FormulaItem water = FormulaIndex.buildChemistryEntry(new JSONObject()
                .put("id", "c1").put("name", "Water").put("formula", "H2O").put("chebiId", "CHEBI:15377"));
        assertEquals("化学式 · 水", water.title);
        assertEquals("高中", water.stage);
        assertEquals("高中及拓展", water.grade);
        assertEquals(2, FormulaIndex.difficultyRank(water.difficulty));
        assertEquals("\\mathrm{H}_{2}\\mathrm{O}", water.renderedFormula);
        // Keeping the ChEBI id in keywords is what lets the keyword search find water by
        // chebi:15377.
        assertTrue(water.keywords.contains("CHEBI:15377"));
        // An explicit stage in the record overrides the 高中 default.
        FormulaItem staged = FormulaIndex.buildChemistryEntry(new JSONObject().put("formula", "NaCl").put("stage", "初中"));
        assertEquals("初中", staged.stage);
    }

    @Test
    public void extendedEntriesTakeTheirTextFromTheTopic() throws Exception {
        // The English title is translated to 莱斯利矩阵说明, and the conditions text is chosen from the
        // Leslie topic.
        FormulaItem leslie = FormulaIndex.buildExtendedEntry(new JSONObject()
                .put("subject", "生物").put("title", "Explain Leslie matrix").put("topic", "Leslie models").put("formula", "n = L n"));
        assertEquals("莱斯利矩阵说明", leslie.title);
        assertTrue(leslie.conditions.startsWith("采用固定离散时间步"));
        // With no title, the topic 溶度积 alone selects the solubility conditions.
        FormulaItem solubility = FormulaIndex.buildExtendedEntry(new JSONObject()
                .put("subject", "化学").put("topic", "溶度积").put("formula", "Ksp = x^2"));
        assertTrue(solubility.conditions.startsWith("给定温度下达到溶解平衡"));
        // With neither title nor topic, the formula d[A]/dt = -k[A] picks both the first-order
        // rate conditions and the title.
        FormulaItem rate = FormulaIndex.buildExtendedEntry(new JSONObject()
                .put("subject", "化学").put("formula", "d[A]/dt = -k[A]"));
        assertTrue(rate.conditions.startsWith("反应级数确为一级"));
        assertEquals("一阶反应速率方程", rate.title);
        // A Δ in the formula adds its symbol note. The source field becomes sourceRepository, and
        // the review status is imported.
        FormulaItem physics = FormulaIndex.buildExtendedEntry(new JSONObject()
                .put("subject", "物理").put("formula", "Δv = a t").put("source", "课本"));
        assertTrue(physics.symbols.startsWith("Δ：相应物理量的变化量；"));
        assertEquals("课本", physics.sourceRepository);
        assertEquals("imported", physics.reviewStatus);
        // Latex: chemical kinds are converted, others use their latex, else the formula.
        assertEquals("\\mathrm{Ca}\\mathrm{O}", FormulaIndex.buildExtendedEntry(new JSONObject()
                .put("subject", "化学").put("kind", "chemical").put("formula", "CaO").put("latex", "x")).renderedFormula);
        // The latex field goes through the same clean-up as FormulaItem's, so x^2 gains braces.
        assertEquals("x^{2}", FormulaIndex.buildExtendedEntry(new JSONObject()
                .put("subject", "数学").put("formula", "y").put("latex", "x^2")).renderedFormula);
        // Without latex, the formula is used as is; y=x has nothing to rewrite.
        assertEquals("y=x", FormulaIndex.buildExtendedEntry(new JSONObject()
                .put("subject", "数学").put("formula", "y=x")).renderedFormula);
    }

    @Test
    public void formulaNamesAreCommonNamesTranslationsOrTheId() {
        // The common name matches after trimming and ignoring case.
        assertEquals("二氧化碳", FormulaIndex.toFormulaName(" Carbon Dioxide ", "CHEBI:16526"));
        assertEquals("氢氧化钙", FormulaIndex.toFormulaName("氢氧化钙", null));
        // Known words are translated one at a time (acid to 酸), and unknown ones such as benzoic
        // stay in English.
        assertEquals("benzoic 酸", FormulaIndex.toFormulaName("benzoic acid", "CHEBI:30746"));
        // The hyphenated prefix keeps its hyphen while amino and benzene are translated.
        assertEquals("4-氨基 苯", FormulaIndex.toFormulaName("4-amino benzene", "x"));
        // When no word is known, the name becomes 化合物 followed by the trimmed id.
        assertEquals("化合物 CHEBI:1", FormulaIndex.toFormulaName("xyzzy", " CHEBI:1 "));
        // A null name with a blank id falls back to 未标识.
        assertEquals("化合物 未标识", FormulaIndex.toFormulaName(null, " "));
    }

    /**
     * Feeds a UTF-8 string to readObjects and collects each object it hands to the callback.
     */
    private static List<JSONObject> read(String json) throws IOException {
        List<JSONObject> out = new ArrayList<>();
        FormulaIndex.readObjects(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), out::add);
        return out;
    }

    @Test
    public void readObjectsTakesOneArrayOfObjects() throws Exception {
        // The duplicate key a keeps its last value, 7; integers come back as Long, decimals as
        // Double, and null as JSONObject.NULL.
        List<JSONObject> objects = read("[{\"a\": 42, \"b\": 1.5, \"c\": null, \"d\": [true, \"x\"], \"a\": 7}, {}]");
        assertEquals(2, objects.size());
        assertEquals(7L, objects.get(0).get("a"));
        assertEquals(1.5, objects.get(0).get("b"));
        assertEquals(JSONObject.NULL, objects.get(0).get("c"));
        assertEquals(new JSONArray("[true, \"x\"]").toString(), objects.get(0).getJSONArray("d").toString());
        // 9223372036854775808 is one more than Long.MAX_VALUE, so it cannot be a long and comes
        // back as a double.
        assertEquals(9.223372036854775808E18, read("[{\"n\": 9223372036854775808}]").get(0).get("n"));
        // An empty array gives no callbacks.
        assertTrue(read("[]").isEmpty());
        try {
            // An element that is not an object makes readObjects throw an IOException.
            read("[{}, 3]");
            fail();
        } catch (IOException expected) {
        }
        try {
            // A top-level object instead of an array must fail with either exception type.
            read("{}");
            fail();
        } catch (IllegalStateException | IOException expected) {
        }
    }

    /**
     * Builds a separate index with an empty importedFormulas, passes one record through a
     * JsonEntryConsumer created with 0, and returns how many records were kept, so 0 means the
     * filter dropped it.
     */
    private int imported(String kind, String subject, String formula) throws Exception {
        FormulaIndex target = new FormulaIndex(RuntimeEnvironment.getApplication());
        target.importedFormulas = new JSONArray();
        new JsonEntryConsumer(target, 0).accept(new JSONObject().put("kind", kind).put("subject", subject).put("formula", formula));
        return target.importedFormulas.length();
    }

    @Test
    public void importFiltersKeepFormulasOnly() throws Exception {
        // Code-like lines (a declaration, an arrow, a trailing semicolon, a method call, an if)
        // and blank text are dropped even when the kind is expression.
        for (String code : new String[] {"const x = 1", "x => x", "a = b;", "np.sum(x) = 1", "if (a) b = c", "", "  "}) {
            assertEquals(code, 0, imported("expression", "数学", code));
        }
        // The same assignment without its semicolon is kept.
        assertEquals(1, imported("expression", "数学", "a = b"));
        // A line is kept for a power or a LaTeX command, but plain a + b is dropped.
        assertEquals(1, imported("line", "物理", "x^2"));
        assertEquals(1, imported("line", "数学", "\\frac{a}{b}"));
        assertEquals(0, imported("line", "数学", "a + b"));
        // The table kind is dropped even for a valid equation.
        assertEquals(0, imported("table", "数学", "a = b"));
        // Charges, a hydrate dot and a braced LaTeX charge all pass the chemical check.
        for (String kept : new String[] {"O2", "Fe3+", "NaCl", "CuSO4 · 5H2O", "SO4^{2-}"}) {
            assertEquals(kept, 1, imported("chemical", "化学", kept));
        }
        // A lone element symbol, an unknown element, a wrong-case element and a trailing mark are
        // each dropped.
        for (String dropped : new String[] {"Fe", "Xy2", "H2o", "H2O!"}) {
            assertEquals(dropped, 0, imported("chemical", "化学", dropped));
        }
        // The chemical kind is kept only under 化学.
        assertEquals(0, imported("chemical", "物理", "O2"));
    }

    @Test
    public void otherKindsFillTheirOwnCollections() throws Exception {
        // The constructor alone has already loaded 4 coverage entries and 26 bundled formulas.
        assertEquals(4, index.coverageEntries.size());
        assertEquals(26, index.formulas.size());
        // Empty arrays take the place of the loaded files, so every length starts at 0.
        index.chemicalFormulas = new JSONArray();
        index.importedFormulas = new JSONArray();
        // A consumer created with 3 sends the record to chemicalFormulas and builds an extension
        // titled from the name, and importedFormulas stays untouched.
        new JsonEntryConsumer(index, 3).accept(new JSONObject().put("name", "water").put("formula", "H2O"));
        assertEquals(1, index.chemicalFormulas.length());
        assertEquals(0, index.importedFormulas.length());
        assertEquals("化学式 · 水", index.extensions.get(0).title);
    }
}
