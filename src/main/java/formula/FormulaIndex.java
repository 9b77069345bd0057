/*
 * Keeps an in-memory formula index built from bundled JSON asset arrays and answers subject, stage
 * and keyword searches plus id lookups as pages of 10 built FormulaItem objects. The constructor
 * streams two assets at once, and the imported and chemical assets are streamed lazily on first
 * use. readObjects and readJsonValue turn each asset into JSONObject elements for a
 * JsonEntryConsumer whose handling depends on the number passed. search, count and searchByIds
 * merge three sources (prebuilt items, raw imported JSON, extension records), drop repeated titles
 * and build only the rows of the requested page, using buildExtendedEntry or buildChemistryEntry
 * for raw JSON.
 */
package formula;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import math.layout.MathTextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FormulaIndex {
    /**
     * Only the application context is kept, so this long-lived index does not retain a
     * shorter-lived caller context such as an activity.
     */
    public final Context context;
    public final ArrayList<FormulaItem> formulas = new ArrayList<>();
    public final ArrayList coverageEntries = new ArrayList<>();
    /**
     * Extension records are merged only into chemistry and all-subject searches and counts, and
     * into id lookups. They are matched through their title, stage, searchText and json fields.
     */
    public final ArrayList<FormulaRecord> extensions = new ArrayList<>();
    /**
     * Maps a subject key to its number of distinct titles. It is cleared each time a lazy load
     * adds data, so counts made before a load are not reused afterwards.
     */
    public final ConcurrentHashMap<String, Integer> countCache = new ConcurrentHashMap<>();
    /**
     * Null until loadChemicalFormulas runs. The non-null value then doubles as the loaded flag
     * that makes later calls return at once.
     */
    public JSONArray chemicalFormulas;
    /**
     * Null until loadImportedFormulas runs. search, count and searchByIds each load it before
     * iterating, and they skip elements that are not objects.
     */
    public JSONArray importedFormulas;

    /**
     * Each asset must be a top-level JSON array of objects. Any read or parse error aborts
     * construction with IllegalStateException, so a built index always has both assets processed.
     */
    public FormulaIndex(Context context) {
        this.context = context.getApplicationContext();
        try (InputStream input = context.getAssets().open("knowledge.json")) {
            readObjects(input, new JsonEntryConsumer(this, 2));
        } catch (Exception error) {
            throw new IllegalStateException("Bundled knowledge data is invalid", error);
        }
        try (InputStream input = context.getAssets().open("coverage_matrix.json")) {
            readObjects(input, new JsonEntryConsumer(this, 1));
        } catch (Exception error) {
            throw new IllegalStateException("Bundled coverage matrix is invalid", error);
        }
    }

    /**
     * subject must be non-null. Only a blank value is normalised to 全部, so " 化学" and "化学" are
     * cached under different keys. Because count can trigger synchronized lazy loads on the same
     * monitor, the reentrant lock keeps cache fill and load in one critical section.
     */
    public final synchronized int countForSubject(String subject) {
        String key = subject.trim().isEmpty() ? "全部" : subject;
        Integer cached = countCache.get(key);
        if (cached != null) return cached;
        int result = count(key);
        countCache.put(key, result);
        return result;
    }

    /**
     * Returns at once after the first call. The array is assigned before the stream is read, so
     * any reads started during this call see it as non-null.
     */
    public final synchronized void loadImportedFormulas() {
        if (importedFormulas != null) return;
        try (InputStream input = context.getAssets().open("imported_formulas.json")) {
            importedFormulas = new JSONArray();
            readObjects(input, new JsonEntryConsumer(this, 0));
            // Clearing after the read makes every later countForSubject recount with the imported
            // titles included.
            countCache.clear();
        } catch (Exception error) {
            throw new IllegalStateException("Bundled imported formula data is invalid", error);
        }
    }

    public final synchronized void loadChemicalFormulas() {
        if (chemicalFormulas != null) return;
        try (InputStream input = context.getAssets().open("chemical_formulas.json")) {
            chemicalFormulas = new JSONArray();
            // The extensions list starts empty before this read, so it holds this file's records only.
            extensions.clear();
            readObjects(input, new JsonEntryConsumer(this, 3));
            countCache.clear();
        } catch (Exception error) {
            throw new IllegalStateException("Bundled chemical formula data is invalid", error);
        }
    }

    /**
     * Streams the array element by element, so only one object is materialised at a time before
     * the consumer sees it. An empty array calls the consumer zero times. A scalar or nested array
     * element fails with IOException.
     */
    public static void readObjects(InputStream input, Consumer<JSONObject> consumer) throws IOException {
        try (JsonReader reader = new JsonReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            reader.beginArray();
            while (reader.hasNext()) {
                Object value = readJsonValue(reader);
                if (!(value instanceof JSONObject)) throw new IOException("Expected JSON object in array");
                consumer.accept((JSONObject) value);
            }
            reader.endArray();
        }
    }

    /**
     * Recursively converts the token at the reader's position into org.json values: objects become
     * JSONObject, arrays JSONArray, strings String and booleans Boolean. A repeated key in one
     * object keeps the last value, because put overwrites.
     */
    public static Object readJsonValue(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        switch (token) {
            case BEGIN_OBJECT:
                JSONObject object = new JSONObject();
                reader.beginObject();
                while (reader.hasNext()) {
                    try {
                        // Any exception from put or from a nested value is rethrown as
                        // IOException, so callers see a single checked failure type.
                        object.put(reader.nextName(), readJsonValue(reader));
                    } catch (Exception error) {
                        throw new IOException("Invalid JSON object", error);
                    }
                }
                reader.endObject();
                return object;
            case BEGIN_ARRAY:
                JSONArray array = new JSONArray();
                reader.beginArray();
                while (reader.hasNext()) {
                    try {
                        array.put(readJsonValue(reader));
                    } catch (Exception error) {
                        throw new IOException("Invalid JSON array", error);
                    }
                }
                reader.endArray();
                return array;
            case STRING:
                return reader.nextString();
            case NUMBER:
                // Numbers are read as text first. "42" becomes Long 42, while "2.5" or "1e3" fail
                // parseLong and become Double 2.5 or 1000.0. An integer beyond the long range such
                // as 9223372036854775808 also falls through to a Double.
                String number = reader.nextString();
                try {
                    return Long.parseLong(number);
                } catch (NumberFormatException ignored) {
                    return Double.parseDouble(number);
                }
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                reader.nextNull();
                // JSON null maps to JSONObject.NULL rather than Java null, because JSONObject.put
                // with a null value removes the key instead of storing it.
                return JSONObject.NULL;
            default:
                throw new IOException("Unexpected JSON token: " + token);
        }
    }

    /**
     * Maps difficulty labels onto an ascending order, with two spellings sharing rank 2. A null or
     * unrecognised label, including a different case or extra spaces, gets 3, so it sorts after
     * every known label.
     */
    public static int difficultyRank(String difficulty) {
        if ("基础".equals(difficulty)) return 0;
        if ("进阶".equals(difficulty)) return 1;
        if ("拓展".equals(difficulty) || "扩展".equals(difficulty)) return 2;
        return 3;
    }

    /**
     * subject must be non-null, and page is zero-based with negatives treated as 0. The returned
     * RenderResult carries up to 10 built items, the total count of distinct matches, the
     * effective page and the page size.
     */
    public final RenderResult search(String query, String subject, String stage, int page) {
        String searchText = query == null ? "" : query.trim();
        // This branch covers only browsing all chemistry with no query. Any query or a specific
        // stage falls through to the general keyword search below.
        if ("化学".equals(subject) && searchText.isEmpty() && (stage == null || "全部".equals(stage))) {
            // Every page, the first included, is cut from the merged list of all three sources, so
            // the imported and chemical data are loaded before any page is built.
            loadImportedFormulas();
            loadChemicalFormulas();
            // With the data loaded above, importedFormulas is set and this path no longer runs.
            if (page == 0 && importedFormulas == null && extensions.isEmpty()) {
                ArrayList<FormulaItem> records = new ArrayList<>();
                for (FormulaItem entry : formulas) if ("化学".equals(entry.subject)) records.add(entry);
                records.sort(Comparator.comparingInt(new SortKeyFunction(3)).thenComparing(new LowerCaseKeyFunction(3)));
                int pageSize = 10;
                ArrayList<FormulaItem> visibleRecords = records.size() > pageSize ? new ArrayList<>(records.subList(0, pageSize)) : records;
                return new RenderResult(visibleRecords, countForSubject("化学"), 0, pageSize);
            }
            // Gathers chemistry-subject items from both prebuilt and imported sources. For
            // imported JSON the title is derived the same way count derives it, so deduplication
            // and counting agree on keys.
            ArrayList<SearchResult> chemicalResults = new ArrayList<>();
            for (FormulaItem entry : formulas) {
                if ("化学".equals(entry.subject)) {
                    chemicalResults.add(new SearchResult(entry.title, entry));
                }
            }
            for (int i = 0; i < importedFormulas.length(); i++) {
                JSONObject entry = importedFormulas.optJSONObject(i);
                if (entry != null && "化学".equals(entry.optString("subject"))) {
                    chemicalResults.add(new SearchResult(FormulaItem.deriveTitle(entry.optString("title"), entry.optString("formula"), entry.optString("topic"), entry.optString("subject"), entry.optString("kind")), entry, false));
                }
            }
            // Reached only when the chemical set holds no records.
            if (page == 0 && extensions.isEmpty()) {
                chemicalResults.sort(Comparator.comparingInt(new SortKeyFunction(4)).thenComparing(new LowerCaseKeyFunction(0)));
                ArrayList<FormulaItem> records = new ArrayList<>();
                for (int i = 0, end = Math.min(10, chemicalResults.size());
                     i < end; i++) {
                    try {
                        SearchResult result = chemicalResults.get(i);
                        records.add(result.entry != null ? result.entry : buildExtendedEntry(result.json));
                    } catch (Exception error) {
                        throw new IllegalStateException("Invalid chemistry formula entry", error);
                    }
                }
                return new RenderResult(records, countForSubject("化学"), 0, 10);
            }
            // Sorting happens before deduplication, so when two results share a title, the one
            // that sorts first is the one kept.
            chemicalResults.sort(Comparator.comparingInt(new SortKeyFunction(0)).thenComparing(new LowerCaseKeyFunction(1)));
            ArrayList<SearchResult> unique = new ArrayList<>();
            HashSet<String> seen = new HashSet<>();
            for (SearchResult result : chemicalResults) {
                // Titles are compared trimmed and lowercased, so "pH" and " PH " collapse into
                // one. Unlike paginate, an empty title is also a key here, so only the first
                // untitled result survives.
                if (seen.add(result.text.trim().toLowerCase())) unique.add(result);
            }
            ArrayList<FormulaRecord> externalUnique = new ArrayList<>();
            // Extension records share the same seen set, so a record whose title repeats a kept
            // chemistry result is dropped. Survivors always follow all prebuilt and imported
            // results, in their list order and unsorted.
            for (FormulaRecord record : extensions) if (seen.add(record.title.trim().toLowerCase())) externalUnique.add(record);
            int total = unique.size() + externalUnique.size();
            int pageSize = 10;
            int safePage = Math.max(0, page);
            // With 25 results and page 2, start = 20 and end = 25, giving five rows. Page 5 gives
            // start = end = 25 and an empty list, while the returned page still reads 5.
            int start = Math.min(total, safePage * pageSize);
            int end = Math.min(total, start + pageSize);
            ArrayList<FormulaItem> records = new ArrayList<>();
            for (int index = start; index < end; index++) {
                try {
                    if (index < unique.size()) {
                        SearchResult result = unique.get(index);
                        records.add(result.entry != null ? result.entry : buildExtendedEntry(result.json));
                    } else {
                        // Indexes past unique.size() address the extension list. For example, with
                        // 8 unique results, index 9 reads externalUnique[1].
                        records.add(buildChemistryEntry(externalUnique.get(index - unique.size()).json));
                    }
                } catch (Exception error) {
                    throw new IllegalStateException("Invalid chemistry formula entry", error);
                }
            }
            return new RenderResult(records, total, safePage, pageSize);
        }
        // Imported data is always needed here, but chemical data is loaded only when the subject
        // can include chemistry, so physics or math searches never read that asset.
        loadImportedFormulas();
        boolean subjectSearch = subject.equals("全部") || subject.equals("化学");
        if (subjectSearch) loadChemicalFormulas();
        // The keyword is matched as a plain substring of space-joined fields. Matches can
        // therefore span fields: an entry with subject "物理" and stage "高中" matches the query "物理
        // 高中".
        String keyword = query == null ? "" : query.trim().toLowerCase();
        ArrayList<SearchResult> results = new ArrayList<>();
        for (FormulaItem entry : formulas) {
            // Subject filtering is exact, with 全部 as the wildcard. A stage of null or 全部 disables
            // stage filtering.
            if (!subject.equals("全部") && !subject.equals(entry.subject)) continue;
            if (stage != null && !stage.equals("全部") && !stage.equals(entry.stage)) continue;
            if (keyword.isEmpty()) {
                results.add(new SearchResult(entry.title, entry));
            } else {
                String searchable = (entry.subject + " " + entry.stage + " " + entry.grade + " " + entry.topic + " " + entry.keywords + " " + entry.title + " " + entry.plainFormula + " " + entry.symbols + " " + entry.units).toLowerCase();
                if (searchable.contains(keyword)) {
                    results.add(new SearchResult(entry.title, entry));
                }
            }
        }
        for (int i = 0; i < importedFormulas.length(); i++) {
            JSONObject entry = importedFormulas.optJSONObject(i);
            if (entry == null) continue;
            if (!subject.equals("全部") && !subject.equals(entry.optString("subject"))) continue;
            if (stage != null && !stage.equals("全部") && !stage.equals(entry.optString("stage"))) continue;
            String searchable = (entry.optString("subject") + " " + entry.optString("stage") + " " + entry.optString("topic") + " " + entry.optString("title") + " " + entry.optString("formula") + " " + entry.optString("keywords")).toLowerCase();
            // Imported JSON uses a smaller field set than prebuilt items (no grade, symbols or
            // units). Missing fields read as "" through optString, so they cannot block a match.
            if (keyword.isEmpty() || searchable.contains(keyword)) {
                results.add(new SearchResult(FormulaItem.deriveTitle(entry.optString("title"), entry.optString("formula"), entry.optString("topic"), entry.optString("subject"), entry.optString("kind")), entry, false));
            }
        }
        if (subjectSearch && chemicalFormulas != null) {
            // Extension records are not filtered by subject, because the loop only runs for 全部 or
            // 化学. The lowercased keyword is compared with record.searchText as stored, and results
            // are flagged true so paginate builds them in the chemical-index shape.
            for (FormulaRecord record : extensions) {
                JSONObject entry = record.json;
                if (entry == null) continue;
                if (!keyword.isEmpty() && !record.searchText.contains(keyword)) continue;
                if (stage != null && !stage.equals("全部") && !stage.equals(record.stage)) continue;
                results.add(new SearchResult(record.title, entry, true));
            }
        }
        return paginate(results, page);
    }

    /**
     * Counts distinct trimmed, lowercased non-empty titles across the three sources, so titles
     * "Ohm's law" and " OHM'S LAW " count once. Unlike search, no stage filter applies, and the
     * required lazy loads happen here too.
     */
    public final int count(String subject) {
        boolean all = "全部".equals(subject);
        loadImportedFormulas();
        if (all || "化学".equals(subject)) loadChemicalFormulas();
        HashSet<String> unique = new HashSet<>();
        for (FormulaItem entry : formulas) if (all || subject.equals(entry.subject)) addTerm(unique, entry.title);
        for (int i = 0; i < importedFormulas.length(); i++) {
            JSONObject entry = importedFormulas.optJSONObject(i);
            if (entry != null && (all || subject.equals(entry.optString("subject")))) addTerm(unique, FormulaItem.deriveTitle(entry.optString("title"), entry.optString("formula"), entry.optString("topic"), entry.optString("subject"), entry.optString("kind")));
        }
        // Extension titles are added without any subject check, only when the subject is 全部 or 化学,
        // matching how search includes them.
        if (all || "化学".equals(subject)) for (FormulaRecord record : extensions) addTerm(unique, record.title);
        return unique.size();
    }

    /**
     * Null and blank values are skipped, so untitled entries never add to a count.
     */
    public static void addTerm(HashSet<String> terms, String value) {
        String term = value == null ? "" : value.trim().toLowerCase();
        if (!term.isEmpty()) terms.add(term);
    }

    /**
     * An empty id set returns an empty page 0 without triggering either lazy load, whatever page
     * was asked for. Otherwise both assets are loaded so that ids from every source can match.
     */
    public final RenderResult searchByIds(HashSet<String> ids, int page) {
        if (ids.isEmpty()) {
            return new RenderResult(Collections.emptyList(), 0, 0, 10);
        }
        loadImportedFormulas();
        loadChemicalFormulas();
        ArrayList<SearchResult> results = new ArrayList<>();
        for (FormulaItem entry : formulas) {
            if (ids.contains(entry.itemId)) {
                results.add(new SearchResult(entry.title, entry));
            }
        }
        for (int i = 0; i < importedFormulas.length(); i++) {
            JSONObject entry = importedFormulas.optJSONObject(i);
            // Imported and extension entries match on their JSON "id" field, while prebuilt items
            // match on itemId. optString turns a missing id into "", so an id set containing ""
            // matches every id-less entry.
            if (entry != null && ids.contains(entry.optString("id"))) {
                results.add(new SearchResult(FormulaItem.deriveTitle(entry.optString("title"), entry.optString("formula"), entry.optString("topic"), entry.optString("subject"), entry.optString("kind")), entry, false));
            }
        }
        for (FormulaRecord record : extensions) {
            JSONObject entry = record.json;
            if (entry != null && ids.contains(entry.optString("id"))) {
                results.add(new SearchResult(record.title, entry, true));
            }
        }
        return paginate(results, page);
    }

    /**
     * Sorts the caller's list in place with three chained keys, then keeps the first result for
     * each trimmed, lowercased title. total counts the survivors, and page arithmetic matches
     * search: page 1 of 23 results gives indexes 10 to 19.
     */
    public static RenderResult paginate(ArrayList<SearchResult> results, int page) {
        results.sort(Comparator.comparingInt(new SortKeyFunction(1)).thenComparingInt(new SortKeyFunction(2)).thenComparing(new LowerCaseKeyFunction(2)));
        // Entries with an empty title are never treated as duplicates
        ArrayList<SearchResult> unique = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        for (SearchResult result : results) {
            String key = result.text.trim().toLowerCase();
            if (key.isEmpty() || seen.add(key)) {
                unique.add(result);
            }
        }
        int total = unique.size();
        int pageSize = 10;
        int safePage = Math.max(0, page);
        int start = Math.min(total, safePage * pageSize);
        int end = Math.min(total, start + pageSize);
        ArrayList<FormulaItem> records = new ArrayList<>();
        for (int index = start; index < end; index++) {
            try {
                SearchResult result = unique.get(index);
                // Prebuilt items are used as they are. Raw JSON is built in the chemical-index
                // shape when chemicalRecord is set, otherwise in the extended shape. Any build
                // failure aborts the whole page.
                records.add(result.entry != null ? result.entry : result.chemicalRecord ? buildChemistryEntry(result.json) : buildExtendedEntry(result.json));
            } catch (Exception error) {
                throw new IllegalStateException("Invalid indexed formula entry", error);
            }
        }
        return new RenderResult(records, total, safePage, pageSize);
    }

    /**
     * Wraps a raw chemical record in a fixed-template entry: formula, name, chebiId and id come
     * from the record, stage and grade have defaults, and every descriptive field is constant
     * text. put can throw JSONException, which the callers wrap per page.
     */
    public static FormulaItem buildChemistryEntry(JSONObject raw) throws org.json.JSONException {
        String formula = raw.optString("formula");
        String name = raw.optString("name", "");
        String id = raw.optString("chebiId");
        // The display title is derived from the name, and the chebiId serves as the fallback label
        // when no translation applies. The same translated title appears in the example text,
        // while the keywords keep the raw name, id and formula for searching.
        String title = toFormulaName(name, id);
        JSONObject value = new JSONObject();
        value.put("id", raw.optString("id"));
        value.put("subject", "化学");
        value.put("stage", raw.optString("stage", "高中"));
        value.put("grade", raw.optString("grade", "高中及拓展"));
        value.put("topic", "化学式与物质");
        value.put("keywords", "化学式 " + name + " " + id + " " + formula);
        value.put("difficulty", "拓展");
        value.put("title", "化学式 · " + title);
        value.put("body", "离线化学式索引条目；仅供学习使用。");
        value.put("conclusion", "化学式用于表示元素组成和原子个数比，使用前请核对物质名称与价态。");
        value.put("conditions", "该条目为化学式索引，不提供反应条件或实验指导。");
        value.put("transformations", "可依据化学式计算相对分子质量和元素质量分数。");
        value.put("relatedIds", new org.json.JSONArray());
        value.put("example", "编号：" + id + "；名称：" + title + "；化学式：" + formula + "。");
        value.put("steps", "确认物质名称；读取元素符号和下标；按需要进行组成计算。");
        value.put("commonErrors", "下标表示原子个数，不能误读为化合价或系数。");
        value.put("formula", formula);
        // LaTeX is always produced by the chemical converter here, whatever the record's kind,
        // because every record in this shape is treated as a chemical formula.
        value.put("latex", MathTextUtils.toChemicalLatex(formula));
        value.put("symbols", "元素符号与下标");
        value.put("units", "无量纲化学式");
        value.put("sourceType", "ChEBI 化学式索引");
        value.put("curriculumMapping", "化学式与物质组成（拓展索引，待课程审核）");
        value.put("revision", "formula-sources-2026-08-25");
        value.put("reviewer", "自动去重导入器");
        value.put("reviewStatus", "imported");
        value.put("copyrightStatus", "仅供学习使用");
        value.put("sourceRepository", "化学实体本体索引");
        value.put("sourceVersion", "下载快照 2026-08-25");
        value.put("sourceLicense", "仅供学习使用；原始来源信息见 formula_sources/download-manifest.json");
        return new FormulaItem(value);
    }

    /**
     * Resolves a display name in three tiers: exact matches on the trimmed, lowercased name, then
     * names already containing CJK characters returned as they are, then word-by-word dictionary
     * replacement. When none of these applies, it falls back to an id label.
     */
    public static String toFormulaName(String name, String id) {
        String value = name == null ? "" : name.trim();
        String lower = value.toLowerCase();
        if (lower.equals("water") || lower.equals("oxidane")) return "水";
        if (lower.equals("hydrogen")) return "氢气";
        if (lower.equals("oxygen")) return "氧气";
        if (lower.equals("nitrogen")) return "氮气";
        if (lower.equals("carbon dioxide")) return "二氧化碳";
        if (lower.equals("carbon monoxide")) return "一氧化碳";
        if (lower.equals("ammonia")) return "氨";
        if (lower.equals("methane")) return "甲烷";
        if (lower.equals("ethane")) return "乙烷";
        if (lower.equals("ethanol")) return "乙醇";
        if (lower.equals("methanol")) return "甲醇";
        if (lower.equals("glucose")) return "葡萄糖";
        if (lower.equals("fructose")) return "果糖";
        if (lower.equals("sucrose")) return "蔗糖";
        if (lower.equals("sodium chloride")) return "氯化钠";
        if (lower.equals("hydrochloric acid")) return "盐酸";
        if (lower.equals("sulfuric acid")) return "硫酸";
        if (lower.equals("nitric acid")) return "硝酸";
        if (lower.equals("acetic acid")) return "醋酸";
        if (lower.equals("urea")) return "尿素";
        // The character class covers the CJK Unified Ideographs range, so a name such as "乙酸乙酯" is
        // returned trimmed and unchanged.
        if (value.matches(".*[一-龥].*")) return value;

        // Order matters because replacements run in sequence. Compound terms such as
        // "hydroxymethyl", "carboxylic acid" and "trifluoromethyl" come before "hydroxy", "acid"
        // and "methyl", so they are translated as a whole instead of being split.
        String[][] dictionary = {
                {"hydrochloride", "盐酸盐"}, {"carboxylic acid", "羧酸"},
                {"sulfonamide", "磺酰胺"}, {"benzodioxole", "苯并二氧杂环"},
                {"carbonitrile", "腈"}, {"carbonamide", "酰胺"},
                {"trifluoromethyl", "三氟甲基"}, {"difluoro", "二氟"},
                {"trifluoro", "三氟"}, {"tetrahydro", "四氢"},
                {"hexahydro", "六氢"}, {"hydroxymethyl", "羟甲基"},
                {"hydroxy", "羟基"}, {"methoxy", "甲氧基"},
                {"ethyl", "乙基"}, {"methyl", "甲基"}, {"phenyl", "苯基"},
                {"pyridinyl", "吡啶基"}, {"pyridine", "吡啶"},
                {"pyrazinyl", "吡嗪基"}, {"pyrazine", "吡嗪"},
                {"cyclohexyl", "环己基"}, {"cyclopentyl", "环戊基"},
                {"fluoro", "氟"}, {"chloro", "氯"}, {"bromo", "溴"},
                {"iodo", "碘"}, {"nitro", "硝基"}, {"amino", "氨基"},
                {"amine", "胺"}, {"amide", "酰胺"}, {"sulfate", "硫酸盐"},
                {"phosphate", "磷酸盐"}, {"oxide", "氧化物"}, {"acid", "酸"},
                {"benzene", "苯"}, {"pyran", "吡喃"}, {"urea", "尿素"}
        };
        boolean translated = false;
        for (String[] entry : dictionary) {
            // The keys are inserted unescaped as regex text, which holds because every key is
            // plain letters and spaces. \b limits matches to whole words: "2-chloro-benzene"
            // becomes "2-氯-苯", but "methylamine" matches neither "methyl" nor "amine".
            String next = value.replaceAll("(?i)\\b" + entry[0] + "\\b", entry[1]);
            translated |= !next.equals(value);
            value = next;
        }
        // A partial translation still counts. For example, "sodium sulfate" returns "sodium 硫酸盐",
        // keeping the untranslated word.
        if (translated) return value;
        // A null or blank id yields the label 化合物 未标识. Otherwise the trimmed id follows the
        // prefix.
        String identifier = id == null || id.trim().isEmpty() ? "未标识" : id.trim();
        return "化合物 " + identifier;
    }

    /**
     * Builds a full entry from imported JSON by choosing template text. Three formula families
     * detected in the corpus take precedence in the order Leslie, solubility product, first-order.
     * Otherwise the choice falls back to subject-specific text, where each field tests its own set
     * of subjects.
     */
    public static FormulaItem buildExtendedEntry(JSONObject raw) throws org.json.JSONException {
        String subject = raw.optString("subject");
        String topic = raw.optString("topic");
        String title = FormulaItem.deriveTitle(raw.optString("title"), raw.optString("formula"), topic, subject, raw.optString("kind"));
        String formula = raw.optString("formula");
        // The corpus is lowercased, so "K_{sp}" matches "k_{sp}" and "d[A]/dt" matches the "d[a]"
        // test.
        String corpus = (title + " " + topic + " " + formula).toLowerCase();
        boolean leslie = corpus.contains("leslie") || corpus.contains("n_{k}^{(f)}") || corpus.contains("n_{k+1}^{(j)}");
        boolean solubility = corpus.contains("k sp") || corpus.contains("k_{sp}") || corpus.contains("溶度积");
        // && binds tighter than ||, so the last alternative needs both "d[a]" and "dt". A formula
        // like "d[A]/dt = -k[A]" sets firstOrder, whereas "dt" alone does not.
        boolean firstOrder = corpus.contains("first-order") || corpus.contains("first order")
                || corpus.contains("d[a]") && corpus.contains("dt");
        String body;
        if (leslie) {
            body = "莱斯利矩阵用于按年龄或生命阶段投影离散时间种群。状态向量记录各组个体数，矩阵中的繁殖与存活参数决定下一时间步的种群结构。";
        } else if (solubility) {
            body = "溶度积常数 Ksp 描述难溶电解质在饱和溶液中的溶解平衡。平衡表达式只包含溶液中离子的平衡浓度，纯固体不写入表达式。";
        } else if (firstOrder) {
            body = "一阶反应速率与反应物浓度成正比。微分式描述瞬时变化率，积分式连接浓度、速率常数与反应时间。";
        } else {
            // An empty topic is replaced by a generic label in the body text. Otherwise the topic
            // is quoted as given.
            body = "该表达式来自本地开源公式源的“" + (topic.isEmpty() ? "扩展公式" : topic) + "”章节，已规范化并去重；仅供学习使用。";
        }
        String conclusion;
        if (leslie) {
            conclusion = "下一时间步状态向量等于转移矩阵与当前状态向量的乘积。";
        } else if (solubility) {
            conclusion = "先按溶解方程式确定离子计量关系，再将平衡浓度代入 Ksp 表达式。";
        } else if (firstOrder) {
            conclusion = "一阶反应满足 ln[A] = ln[A]0 - kt，半衰期为 ln2/k。";
        } else if ("数学".equals(subject)) {
            conclusion = "按等式、函数或几何定义使用，并检查定义域与取值范围。";
        } else {
            conclusion = "使用前应核对来源章节中的变量定义、模型边界和单位制。";
        }
        String conditions;
        if (leslie) {
            conditions = "采用固定离散时间步；年龄或阶段划分保持一致；繁殖、存活和转移参数在一个时间步内近似不变。";
        } else if (solubility) {
            conditions = "给定温度下达到溶解平衡；活度可用浓度近似时适用。存在络合、同离子效应或显著非理想性时需修正。";
        } else if (firstOrder) {
            conditions = "反应级数确为一级、温度恒定且速率常数 k 在研究时段内不变。";
        } else if ("物理".equals(subject)) {
            conditions = "确认参考系、正方向、近似模型与边界条件；矢量式必须按分量或方向处理。";
        } else if ("化学".equals(subject)) {
            conditions = "确认温度、压强、浓度定义、反应状态及化学计量关系。";
        } else if ("生物".equals(subject)) {
            conditions = "确认种群、时间尺度、状态变量和参数在原模型中的定义；不外推到未经验证的情形。";
        } else {
            conditions = "确认定义域、参数范围以及分母、根式、对数等表达式的成立条件。";
        }
        String transformations;
        if (leslie) {
            transformations = "可展开矩阵乘法得到各阶段递推式；连续多步预测可写为 n(k)=L^k n(0)。长期增长由矩阵主特征值决定。";
        } else if (solubility) {
            transformations = "若 AB(s)⇌A+B 且摩尔溶解度为 x，则 Ksp=x^2；若 AB2(s)⇌A+2B，则 Ksp=x(2x)^2=4x^3。";
        } else if (firstOrder) {
            transformations = "d[A]/dt=-k[A]；ln([A]/[A]0)=-kt；[A]=[A]0e^{-kt}；t1/2=ln2/k。";
        } else if ("数学".equals(subject)) {
            transformations = "可在保持等价且满足定义域的前提下移项、因式分解、配方或换元。";
        } else if ("物理".equals(subject)) {
            transformations = "先统一单位并选定正方向，再依据等式关系解出目标物理量，最后进行量纲检查。";
        } else if ("化学".equals(subject)) {
            transformations = "先配平或确定计量关系，再按物质的量、浓度和守恒关系进行等价变形。";
        } else {
            transformations = "可按模型递推关系、守恒关系或比例关系变形，并保持变量的生物学含义。";
        }
        String symbols;
        if (leslie) {
            symbols = "N：种群数量；k：离散时间步；J/F/T：来源模型中的阶段标记；b：繁殖参数；s：存活或转移参数；m：死亡参数。";
        } else if (solubility) {
            symbols = "Ksp：溶度积常数；[X]：离子 X 的平衡浓度；x：摩尔溶解度；离子右上角数字与正负号表示电荷。";
        } else if (firstOrder) {
            symbols = "[A]：反应物 A 的浓度；[A]0：初始浓度；t：时间；k：一阶速率常数。";
        } else {
            // The delta note is only prefixed for physics and the generic fallback
            String delta = formula.contains("\\Delta") || formula.contains("Δ") ? "Δ：相应物理量的变化量；" : "";
            if ("物理".equals(subject)) {
                symbols = delta + "箭头或粗体字母表示矢量；其余符号按来源章节定义。";
            } else if ("化学".equals(subject)) {
                symbols = "[X] 表示物种 X 的浓度；元素符号、下标和电荷按标准化学记号读取；其余符号按来源章节定义。";
            } else if ("生物".equals(subject)) {
                symbols = "N：种群数量（出现时）；t 或 k：时间或时间步（出现时）；其余状态变量与参数按来源模型定义。";
            } else {
                symbols = delta + "字母表示变量或常数；上下标用于区分分量、序号或幂，具体含义按来源章节定义。";
            }
        }
        // Units follow the same precedence as the other fields: the three detected families first,
        // then physics, chemistry and biology, with mathematics text as the fallback for every
        // other subject.
        String units = leslie ? "N 通常以个体数计；繁殖、存活、死亡和转移参数按每个时间步定义，比例本身无量纲。" : solubility ? "离子浓度通常使用 mol/L；Ksp 常按课程约定直接使用数值，严格量纲取决于表达式的浓度幂次。" : firstOrder ? "浓度常用 mol/L；t 可用 s、min 等；k 的单位为时间^-1，且必须与 t 的单位一致。" : "物理".equals(subject) ? "优先统一为国际单位制（SI）；等式两边必须量纲一致。" : "化学".equals(subject) ? "按公式选择 mol、g、L、mol/L、Pa、K 等单位，并保持换算一致。" : "生物".equals(subject) ? "种群量可为个体数或密度；时间单位与模型参数必须一致。" : "纯数学公式通常无单位；应用题中按题设单位并保持量纲一致。";
        JSONObject value = new JSONObject();
        value.put("id", raw.optString("id"));
        value.put("subject", subject);
        value.put("stage", raw.optString("stage"));
        value.put("grade", raw.optString("grade"));
        value.put("topic", topic);
        value.put("keywords", raw.optString("keywords"));
        value.put("difficulty", "拓展");
        value.put("title", title);
        value.put("body", body);
        value.put("conclusion", conclusion);
        value.put("conditions", conditions);
        value.put("transformations", transformations);
        value.put("relatedIds", new org.json.JSONArray());
        value.put("example", raw.optString("example"));
        value.put("steps", leslie ? "确定时间步和阶段；按统一顺序建立状态向量；填写繁殖与存活参数；执行矩阵乘法；检查结果非负且阶段顺序未改变。" : solubility ? "写出溶解平衡；列 Ksp 表达式；按计量数用 x 表示各离子浓度；代入求解；检查近似条件和有效数字。" : firstOrder ? "确认一级动力学；统一时间单位；选择微分式或积分式；代入已知量；检查浓度为正且数量级合理。" : "确认符号含义和适用条件；统一单位；选择目标量并代入；完成变形或计算；检查定义域、量纲和数量级。");
        value.put("commonErrors", leslie ? "阶段顺序前后不一致、把概率当作个体数、遗漏时间步单位，都会使矩阵投影失真。" : solubility ? "不要把纯固体写入 Ksp；离子浓度的幂次必须等于化学计量数；10^-9 不能写成 10-9。" : firstOrder ? "不要把 ln 与 lg 混用；k 与 t 的时间单位必须一致；反应级数不能仅由化学方程式系数直接判断。" : "自动导入条目可能缺少完整上下文；不要忽略定义域、符号方向、单位换算或来源模型的限制。");
        value.put("formula", formula);
        // Records whose kind is "chemical" always get converted chemical LaTeX. Others keep their
        // own latex field and fall back to the raw formula when it is absent.
        value.put("latex", "chemical".equals(raw.optString("kind")) ? MathTextUtils.toChemicalLatex(formula) : raw.optString("latex", formula));
        value.put("symbols", symbols);
        value.put("units", units);
        value.put("sourceType", "本地开源公式源自动提取");
        value.put("curriculumMapping", "扩展公式索引（待课程审核）");
        value.put("revision", "formula-sources-2026-08-25");
        value.put("reviewer", "自动去重导入器");
        value.put("reviewStatus", "imported");
        value.put("copyrightStatus", "仅供学习使用");
        // Unlike buildChemistryEntry, the source repository is copied from the record's "source"
        // field, so it is "" when that field is missing.
        value.put("sourceRepository", raw.optString("source"));
        value.put("sourceVersion", "下载快照 2026-08-25");
        value.put("sourceLicense", "仅供学习使用；原始来源信息见 formula_sources/download-manifest.json");
        return new FormulaItem(value);
    }
}
