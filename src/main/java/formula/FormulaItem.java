/*
 * Builds an immutable display record from one JSON object and derives three display values: a
 * readable title, a Unicode plain formula and a rendered formula. Most fields are copied with
 * optString, so absent keys become empty text. The constructor calls deriveTitle, which relies on
 * translateTitle, composeLabel and abbreviate, and both abbreviate and the plain formula go
 * through toUnicodeMath. The rendered formula comes from the "latex" key after newline, chemistry
 * and subscript rewrites, or else from the plain formula; either way it passes through
 * MathTextUtils.replaceSymbols. The static helpers keep no shared state and can be called on their
 * own.
 */
package formula;

import math.layout.MathTextUtils;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;

/** 原始 JSON 记录到展示字段的轻量映射。 */
public final class FormulaItem {
    /**
     * Each field is final and set once in the constructor. Most hold the string of the same-named
     * JSON key; itemId is read from "id", and title, relatedIds, plainFormula and renderedFormula
     * are derived.
     */
    public final String itemId, subject, stage, grade, topic, keywords, difficulty, title;
    public final String conditions, relatedIds, example, steps, commonErrors, transformations;
    public final String plainFormula, renderedFormula, symbols, units, reviewer, reviewStatus;
    public final String sourceRepository, sourceVersion, sourceLicense;

    /**
     * Fields are filled in order, and that order matters: title needs the subject field already
     * set, because deriveTitle receives that field rather than reading the key again.
     */
    public FormulaItem(JSONObject o) {
        itemId = o.optString("id");
        subject = o.optString("subject");
        stage = o.optString("stage");
        grade = o.optString("grade");
        topic = o.optString("topic");
        keywords = o.optString("keywords");
        difficulty = o.optString("difficulty");
        // Formula, topic and kind are read straight from the JSON here, while subject is the field
        // set above. A missing or blank title falls into the placeholder branch of deriveTitle.
        title = deriveTitle(o.optString("title"), o.optString("formula"), o.optString("topic"), subject,
                o.optString("kind"));
        conditions = o.optString("conditions");
        // optJSONArray yields null when the key is absent or is not an array, which gives an empty
        // string. Otherwise the elements are joined with the Chinese enumeration comma, and
        // optString turns non-string elements into text, so ["a", 7] becomes "a、7".
        JSONArray rel = o.optJSONArray("relatedIds");
        relatedIds = rel == null ? "" : String.join("、", IntStream.range(0, rel.length())
                .mapToObj(x -> rel.optString(x)).collect(Collectors.toList()));
        example = o.optString("example");
        steps = o.optString("steps");
        commonErrors = o.optString("commonErrors");
        transformations = o.optString("transformations");
        // plainFormula is built from the "formula" key whether or not a "latex" key exists, so it
        // is always available for abbreviation and fallback rendering.
        plainFormula = toUnicodeMath(o.optString("formula"));
        // has tests only that the key is present. A "latex" key with empty text still takes this
        // branch and passes empty text to replaceSymbols instead of falling back to plainFormula.
        if (o.has("latex")) {
            String mathSource = o.optString("latex");
            if (mathSource != null) {
                mathSource = mathSource.trim();
                // 含换行或可见的 \n 时，统一换成空格，并去掉首尾多余的反斜杠。
                if (mathSource.contains("\n") || mathSource.contains("\r") || mathSource.matches("(?s).*\\\\n(?![A-Za-z]).*")) {
                    // The literal two-character "\n" is turned into a space before double
                    // backslashes are collapsed; one followed by a letter starts a TeX command such
                    // as \neq or \nu and is kept. The newline cleanup runs only when the text held
                    // a line break or a visible "\n"; otherwise the trimmed source goes on
                    // unchanged.
                    mathSource = mathSource.replace("\r", " ").replace("\n", " ")
                            .replaceAll("\\\\n(?![A-Za-z])", " ").replace("\\\\", "\\").trim();
                    // After the collapse, leading backslashes are removed one at a time unless the
                    // text begins with a backslash followed by letters, which is a TeX command.
                    // For example, "\ x=1" becomes "x=1", while "\frac{a}{b}" is kept whole.
                    while (mathSource.startsWith("\\") && !mathSource.matches("^\\\\[A-Za-z]+.*")) {
                        mathSource = mathSource.substring(1).trim();
                    }
                    // Trailing backslashes are removed whatever follows them, with a trim after
                    // each removal, so "a+b \" ends as "a+b".
                    while (mathSource.endsWith("\\")) {
                        mathSource = mathSource.substring(0, mathSource.length() - 1).trim();
                    }
                }
                // 化学条目：把 K sp、离子电荷、方括号后的指数等纯文本标记改写为 TeX 上下标。
                if ("化学".equals(subject)) {
                    // The order of these rewrites matters. A charge with a digit, such as "Fe 3+",
                    // must become "Fe^{3+}" before the bare-sign rule runs. Otherwise the
                    // bare-sign rule cannot match it, because the sign does not follow the space
                    // directly. A sign with a spaced reactant after it, as in "Fe + S", is a plus
                    // and stays. "[H+] 2" becomes "[H+]^{2}", and "x 2" or "x 3" becomes a power
                    // only for the digits 2 and 3.
                    mathSource = mathSource
                            .replaceAll("\\bK\\s+sp\\b", "K_{sp}")
                            .replaceAll("\\b([A-Z][a-z]?)\\s+([0-9]+)([+−-])", "$1^{$2$3}")
                            .replaceAll("\\b([A-Z][a-z]?)\\s+([+−-])(?!\\s+\\w)", "$1^{$2}")
                            .replaceAll("\\]\\s*([0-9]+)", "]^{$1}")
                            .replaceAll("\\bx\\s+([23])\\b", "x^{$1}");
                }
                // 字母后紧跟的汉字改写为 TeX 下标。
                mathSource = mathSource.replaceAll("([A-Za-z])([\u4e00-\u9fa5])", "$1_{$2}").trim();
            }
            // The null test means replaceSymbols always receives a non-null string in this branch.
            renderedFormula = MathTextUtils.replaceSymbols(mathSource == null ? "" : mathSource);
        } else {
            // With no "latex" key, the rendered form starts from the already converted
            // plainFormula. TeX commands handled by toUnicodeMath therefore arrive as symbols
            // rather than as backslash commands.
            renderedFormula = MathTextUtils.replaceSymbols(plainFormula);
        }
        symbols = o.optString("symbols");
        units = o.optString("units");
        reviewer = o.optString("reviewer");
        reviewStatus = o.optString("reviewStatus");
        sourceRepository = o.optString("sourceRepository");
        sourceVersion = o.optString("sourceVersion");
        sourceLicense = o.optString("sourceLicense");
    }

    /**
     * The text is converted to Unicode before whitespace runs collapse to single spaces, so the
     * 24-character limit counts converted characters. A 30-character result keeps its first 24
     * characters plus an ellipsis, 25 in all. Null, empty or all-whitespace input returns the
     * fixed fallback label, which composeLabel also tests for.
     */
    public static String abbreviate(String formula) {
        String compact = toUnicodeMath(formula == null ? "" : formula)
                .replaceAll("\\s+", " ").trim();
        if (compact.length() > 24) compact = compact.substring(0, 24) + "…";
        return compact.isEmpty() ? "扩展公式" : compact;
    }

    /**
     * For text without line breaks, this is true when two or more consecutive ASCII letters appear
     * anywhere. A lone letter such as the x in "x²" does not count, so formulas with one-letter
     * variables are not taken for English words.
     */
    public static boolean hasLatinWord(String text) {
        return text != null && text.matches(".*[A-Za-z]{2,}.*");
    }

    /**
     * Works in two passes. First, plain replacements handle the named TeX operators, a Chinese
     * character after a letter (wrapped in two marker characters) and caret powers. Then a
     * character scan turns an ASCII digit after a letter into a subscript. Because powers are
     * replaced first, "x^2" loses its caret digit before the scan, while "H2O" gets a subscript 2.
     * Only one digit after a caret is converted, so "^10" gives superscript one followed by a
     * plain "0".
     */
    public static String toUnicodeMath(String formula) {
        if (formula == null) return "";
        String s = formula.replace("\\neq", "\u2260").replace("\\leq", "\u2264").replace("\\geq", "\u2265")
                .replace("\\div", "\u00F7").replace("\\times", "\u00D7").replace("\\cdot", "\u00B7")
                .replaceAll("([A-Za-z])([\u4e00-\u9fa5])", "$1\u208d$2\u208e")
                .replace("^0", "\u2070").replace("^1", "\u00B9").replace("^2", "\u00B2")
                .replace("^3", "\u00B3").replace("^4", "\u2074").replace("^5", "\u2075")
                .replace("^6", "\u2076").replace("^7", "\u2077").replace("^8", "\u2078")
                .replace("^9", "\u2079");
        StringBuilder out = new StringBuilder();
        final String subscripts = "\u2080\u2081\u2082\u2083\u2084\u2085\u2086\u2087\u2088\u2089";
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Character.isLetter accepts any Unicode letter, so a digit after a Greek or Chinese
            // letter is also subscripted. A digit at index 0 has no letter before it and stays as
            // it is.
            if (c >= '0' && c <= '9' && i > 0 && Character.isLetter(s.charAt(i - 1))) {
                // The index is the digit's offset from '0', so '3' picks the fourth subscript
                // character. Only ASCII digits are taken; a full-width digit is kept as it is.
                out.append(subscripts.charAt(c - '0'));
            } else out.append(c);
        }
        return out.toString();
    }

    // 把英文或符号标题转换为中文可读名称，已有中文标题保持不变。
    public static String deriveTitle(String rawTitle, String formula, String topic, String subject, String kind) {
        // Rules are tried in a fixed order, and the first one that applies returns. The order is:
        // chemistry formulas, fixed English phrases, placeholder titles, translation of the title,
        // translation of the topic, and finally composeLabel for titles still holding a Latin
        // word. The lowercase copy serves only the phrase matches.
        String title = rawTitle == null ? "" : rawTitle.trim();
        String low = title.toLowerCase();
        // A title that already carries the chemical-formula prefix also enters this branch, so a
        // title derived earlier can be fed back in and resolved the same way.
        if ("chemical".equals(kind) || title.startsWith("化学式 ·")) {
            String f = (formula == null ? "" : formula).replaceAll("\\s+", "").replace("·", ".");
            // Ethanol and methanol each appear under two spellings, the condensed and the
            // molecular formula, so either spelling gets the same name.
            String[][] names = {{"H2O", "水"}, {"H2", "氢气"}, {"O2", "氧气"}, {"N2", "氮气"},
                    {"CO2", "二氧化碳"}, {"CO", "一氧化碳"}, {"CH4", "甲烷"}, {"C2H2", "乙炔"},
                    {"C2H4", "乙烯"}, {"C2H6", "乙烷"}, {"C2H5OH", "乙醇"}, {"C2H6O", "乙醇"},
                    {"CH3OH", "甲醇"}, {"CH4O", "甲醇"}, {"C6H12O6", "葡萄糖"}, {"C12H22O11", "蔗糖"},
                    {"NH3", "氨"}, {"HCl", "氯化氢"}, {"H2SO4", "硫酸"}, {"HNO3", "硝酸"},
                    {"H2CO3", "碳酸"}, {"H3PO4", "磷酸"}, {"CH3COOH", "乙酸"}, {"NaCl", "氯化钠"},
                    {"NaOH", "氢氧化钠"}, {"KOH", "氢氧化钾"}, {"CaCO3", "碳酸钙"},
                    {"Na2CO3", "碳酸钠"}, {"NaHCO3", "碳酸氢钠"}, {"H2O2", "过氧化氢"},
                    {"C2H2O4", "草酸"}, {"Fe3O4", "四氧化三铁"}};
            String promoted = "";
            // The lookup is case-sensitive, so "Co" (cobalt) is not "CO", and compares against the
            // formula with whitespace removed and "·" mapped to ".". The first matching row wins.
            for (String[] n : names) if (n[0].equals(f)) {
                promoted = n[1];
                break;
            }
            // A formula found in the table always wins over any alias in the title. For example,
            // kind "chemical" with formula "H2 O" is compacted to "H2O" and gets the water name.
            if (!promoted.isEmpty()) return "化学式 · " + promoted;
            // substring(5) skips the five characters of the prefix: three Chinese characters, a
            // space and the dot, leaving only the alias text.
            String alias = title.startsWith("化学式 ·") ? title.substring(5).trim() : "";
            String translated = translateTitle(alias);
            // For example, a title of "化学式 · sodium" gives the alias "sodium", which
            // translateTitle returns unchanged. It still holds a Latin word, so the code falls
            // through to the abbreviated formula.
            if (!alias.isEmpty() && !"来源公式".equals(alias) && !hasLatinWord(translated))
                return "化学式 · " + translated;
            // abbreviate never returns empty text, so this label always has something after the
            // prefix.
            return "化学式 · " + abbreviate(formula);
        }
        // These checks use contains on the lowercased title, so longer titles that include one of
        // these phrases also match. Each phrase is matched exactly as it is spelled here.
        if ("*K*".equals(title) || "K sp".equalsIgnoreCase(title)) return "溶度积常数 Ksp";
        if (low.contains("explain leslie matrix")) return "莱斯利矩阵说明";
        if (low.contains("write down a leslie matrix")) return "莱斯利矩阵模型";
        if ("(a)".equals(low)) return "种群模型公式";
        if (low.contains("derive model")) return "种群模型推导";
        if (low.contains("solve recurrence")) return "递推关系求解";
        if (low.contains("long term polulation") || low.contains("long term population")) return "长期种群数量";
        if (low.contains("comparing two stratege")) return "策略比较";
        // Placeholder titles are blank text, the two generic labels, or "导入公式" followed by
        // optional spaces and digits, as in "导入公式 12".
        if (title.isEmpty() || "公式".equals(title) || "来源公式".equals(title)
                || title.matches("导入公式\\s*\\d+")) {
            String f = formula == null ? "" : formula.replaceAll("\\s+", " ").trim();
            // && binds tighter than ||, so the rule fires when both "d[A]" and "dt" appear
            // anywhere, as in "-d[A] / dt = k[A]".
            if (f.contains("d[A]") && f.contains("dt")
                    || f.contains("d[A]/dt")) return "一阶反应速率方程";
            // This test runs after the rate test, so a formula containing "d[A]", "dt" and "ln[A]"
            // gets the rate-equation label.
            if (f.contains("ln[A]") || f.contains("\\ln")) return "一阶反应积分式";
            return composeLabel(f, topic, subject);
        }
        // translateTitle returns text without a Latin word unchanged, so Chinese titles pass this
        // test and continue down the chain.
        String translated = translateTitle(title);
        if (!translated.equals(title)) return translated;
        String cleanTopic = topic == null ? "" : topic.trim();
        String translatedTopic = translateTitle(cleanTopic);
        if (title.equalsIgnoreCase(cleanTopic) && !translatedTopic.equals(cleanTopic))
            return translatedTopic;
        // Titles that still hold a Latin word are replaced by a composed label. Any other title,
        // including a Chinese one, is returned as given after the trim.
        return hasLatinWord(title) ? composeLabel(formula, topic, subject) : title;
    }

    /**
     * Produces "suffix · abbreviated formula". The suffix is the translated topic unless that is
     * empty, the fallback label or still Latin; in those cases it becomes the subject plus "公式",
     * or the fallback label. For example, topic "quantum tunnelling", subject "物理" and formula
     * "E=mc^2" give "物理公式 · E=mc²".
     */
    public static String composeLabel(String formula, String topic, String subject) {
        String suffix = translateTitle(topic == null ? "" : topic.trim());
        if (suffix.isEmpty() || "扩展公式".equals(suffix) || hasLatinWord(suffix))
            suffix = subject == null || subject.trim().isEmpty() ? "扩展公式" : subject.trim() + "公式";
        String f = abbreviate(formula);
        return f.isEmpty() ? suffix : suffix + " · " + f;
    }

    /**
     * Text with no run of two Latin letters, Chinese titles included, is returned trimmed and
     * unchanged. The lookup lowercases the key, so it ignores case, but it must match a whole
     * table entry; the prefix rules then run in the order listed. Some keys appear twice with the
     * same value, so their order does not change the outcome.
     */
    public static String translateTitle(String title) {
        if (title == null) return "";
        String t = title.trim();
        if (t.isEmpty() || !hasLatinWord(t)) return t;
        String key = t.toLowerCase();
        String[][] exact = {
                {"about", "说明"}, {"simulations", "模拟计算"}, {"solution plots", "解的图像"},
                {"get model metadata", "模型元数据"}, {"get a particular file", "模型文件"},
                {"get combine archive", "组合归档"}, {"aldehydes and ketones", "醛与酮"},
                {"alcohols and ethers", "醇与醚"}, {"carboxylic acids and esters", "羧酸与酯"},
                {"acid-base indicators", "酸碱指示剂"},
                {"activation energy and the arrhenius equation", "活化能与阿伦尼乌斯方程"},
                {"alkenes", "烯烃"}, {"atomic mass", "原子质量"}, {"addition of exponentials", "指数式相加"},
                {"behavior in the microscopic world", "微观世界中的物质行为"},
                {"blackbody radiation and the ultraviolet catastrophe", "黑体辐射与紫外灾变"},
                {"boron and silicon halides", "硼和硅的卤化物"},
                {"boron and silicon oxides and derivatives", "硼和硅的氧化物及衍生物"},
                {"bonding in diatomic molecules", "双原子分子成键"},
                {"chemical reactions and molecules", "化学反应与分子"},
                {"colors of transition metal complexes", "过渡金属配合物颜色"},
                {"crystal field theory", "晶体场理论"}, {"cubing of exponentials", "指数式立方"},
                {"dispersal of matter and energy", "物质与能量的扩散"},
                {"dissolution versus weak electrolyte formation", "溶解与弱电解质形成"},
                {"division of exponentials", "指数式相除"},
                {"effect of change in concentration on equilibrium", "浓度变化对平衡的影响"},
                {"effect of change in temperature on equilibrium", "温度变化对平衡的影响"},
                {"elevation of the boiling point of a solvent", "溶剂沸点升高"},
                {"exponential arithmetic", "指数运算"}, {"free energy and equilibrium", "自由能与化学平衡"},
                {"from steam and carbon or hydrocarbons", "由水蒸气和碳或烃制备"},
                {"halogen hydrogen compounds", "卤素氢化物"},
                {"halogen oxyacids and their salts", "卤素含氧酸及其盐"}, {"hydroxides", "氢氧化物"},
                {"molecular velocities and kinetic energy", "分子速率与动能"},
                {"nitrogen hydrogen compounds", "氮的氢化物"},
                {"nitrogen oxyacids and salts", "氮的含氧酸及其盐"}, {"nuclear chemistry", "核化学"},
                {"occurrence, preparation, and compounds of boron and silicon", "硼和硅的存在、制备及化合物"},
                {"osmosis and osmotic pressure of solutions", "溶液的渗透与渗透压"},
                {"radioactive dating using carbon-14", "碳-14放射性测年"},
                {"radioactive dating using nuclides other than carbon-14", "非碳-14核素放射性测年"},
                {"radioactive dating using nuclides other than carbon-14", "非碳-14核素放射性测年"},
                {"reaction with compounds", "化合物反应"}, {"section summary", "章节小结"},
                {"solutions of gases in liquids", "气体在液体中的溶液"},
                {"sulfur oxygen compounds", "硫的含氧化合物"}, {"taking square roots of exponentials", "指数式开平方"},
                {"the diatomic molecules of the second period", "第二周期双原子分子"},
                {"the electrolysis of aqueous sodium chloride", "氯化钠水溶液的电解"},
                {"the electrolysis of molten sodium chloride", "熔融氯化钠的电解"},
                {"the formation of ionic compounds", "离子化合物的形成"},
                {"the ionization of hydrated metal ions", "水合金属离子的电离"},
                {"the kinetic-molecular theory explains the behavior of gases, part ii", "气体行为的分子运动论（下）"},
                {"the photoelectric effect", "光电效应"}, {"the preparation of magnesium", "镁的制备"},
                {"the preparation of sodium", "钠的制备"}, {"the preparation of tin", "锡的制备"},
                {"the preparation of zinc", "锌的制备"},
                {"the solution of quadratic equations", "一元二次方程的解"},
                {"the structures of ionic crystals", "离子晶体结构"},
                {"the use of logarithms and exponential numbers", "对数与指数的应用"},
                {"units of radiation measurement", "辐射测量单位"}, {"variation in covalent radius", "共价半径变化"},
                {"x-ray crystallography", "X射线晶体学"}, {"atomic theory after the nineteenth century", "十九世纪后的原子理论"},
                {"atomic theory through the nineteenth century", "十九世纪以前的原子理论"},
                {"balancing equations", "化学方程式配平"},
                {"balancing nuclear reactions", "核反应方程式配平"},
                {"balancing redox reactions via the half-reaction method", "半反应法配平氧化还原反应"},
                {"bimolecular elementary reactions", "双分子基元反应"}, {"boiling points", "沸点"},
                {"bond order", "键级"}, {"bond strength: covalent bonds", "共价键强度"},
                {"bonding in diatomic molecules", "双原子分子成键"},
                {"calculating formal charge", "形式电荷计算"},
                {"calculation of a missing equilibrium concentration", "缺失平衡浓度的计算"},
                {"calculation of an equilibrium constant", "平衡常数计算"},
                {"calculation of equilibrium concentrations from initial concentrations", "由初始浓度计算平衡浓度"},
                {"calculating free energy change", "自由能变化计算"}, {"calculation of ionic radii", "离子半径计算"},
                {"catalysts do not affect equilibrium", "催化剂不改变化学平衡"},
                {"collection of gases over water", "排水集气法"},
                {"colligative properties of electrolytes", "电解质依数性"}, {"common ion effect", "同离子效应"},
                {"conversion factors and dimensional analysis", "换算因子与量纲分析"},
                {"conversion of temperature units", "温度单位换算"}, {"crystal field theory", "晶体场理论"},
                {"density", "密度"}, {"density of a gas", "气体密度"},
                {"depression of the freezing point of a solvent", "溶剂凝固点降低"},
                {"derivation of molecular formulas", "分子式推导"},
                {"deriving empirical formulas from percent composition", "由质量分数推导实验式"},
                {"determination of empirical formulas", "实验式确定"},
                {"determination of molar masses", "摩尔质量确定"},
                {"determining percent composition from formula mass", "由式量确定质量分数"},
                {"dilution of solutions", "溶液稀释"},
                {"dissolution versus weak electrolyte formation", "溶解与弱电解质形成"},
                {"electron configurations of ions", "离子电子排布"}, {"enthalpy of combustion", "燃烧焓"},
                {"enthalpy of vaporization", "汽化焓"}, {"entropy and microstates", "熵与微观状态"},
                {"equations for ionic reactions", "离子反应方程式"},
                {"equilibrium in a solution of a salt of a weak acid and a weak base", "弱酸弱碱盐溶液中的平衡"},
                {"first-order reaction", "一阶反应"}, {"first-order reactions", "一阶反应"},
                {"first order reaction", "一阶反应"}, {"formation of covalent bonds", "共价键形成"},
                {"free energy and equilibrium", "自由能与化学平衡"}, {"gravimetric analysis", "重量分析"},
                {"heating and cooling curves", "加热与冷却曲线"}, {"heterogeneous equilibria", "非均相平衡"},
                {"homogeneous equilibria", "均相平衡"}, {"homogeneous catalysts", "均相催化剂"},
                {"how buffers work", "缓冲溶液原理"}, {"ionic bond strength and lattice energy", "离子键强度与晶格能"},
                {"limiting reactant", "限量反应物"}, {"line spectra", "线状光谱"}, {"mass percentage", "质量分数"},
                {"molar mass of a gas", "气体摩尔质量"},
                {"mole fraction and molality", "摩尔分数与质量摩尔浓度"},
                {"molecular polarity and dipole moment", "分子极性与偶极矩"}, {"nuclear binding energy", "核结合能"},
                {"nuclear stability", "原子核稳定性"}, {"oxidation-reduction reactions", "氧化还原反应"},
                {"oxides", "氧化物"}, {"percent composition", "组成百分比"}, {"percent yield", "产率"},
                {"peroxides and superoxides", "过氧化物与超氧化物"}, {"predicting precipitation", "沉淀预测"},
                {"primary batteries", "一次电池"}, {"properties of the halogens", "卤素性质"},
                {"quantitative aspects of electrolysis", "电解定量关系"},
                {"radioactive half-lives", "放射性半衰期"},
                {"reaction order and rate constant units", "反应级数与速率常数单位"},
                {"relative rates of reaction", "反应相对速率"}, {"salts of weak acids and strong bases", "弱酸强碱盐"},
                {"salts of weak bases and strong acids", "弱碱强酸盐"},
                {"second-order reactions", "二阶反应"}, {"significant figures", "有效数字"},
                {"significant figures in calculations", "计算中的有效数字"}, {"solutions", "溶液"},
                {"standard enthalpy of formation", "标准生成焓"},
                {"sublimation and deposition", "升华与凝华"}, {"sulfur oxyacids and salts", "硫的含氧酸及其盐"},
                {"synthesis of nuclides", "核素合成"}, {"temperature dependence of spontaneity", "自发性的温度影响"},
                {"termolecular elementary reactions", "三分子基元反应"}, {"the aufbau principle", "构造原理"},
                {"the born-haber cycle", "玻恩-哈伯循环"}, {"the electrolysis of water", "水的电解"},
                {"the henderson-hasselbalch equation", "亨德森-哈塞尔巴尔赫方程"},
                {"the ideal gas law", "理想气体状态方程"}, {"the ionization of weak acids and weak bases", "弱酸弱碱电离"},
                {"the mole", "物质的量"}, {"the octet rule", "八隅体规则"},
                {"the pauli exclusion principle", "泡利不相容原理"}, {"the solubility product", "溶度积"},
                {"thermal energy, temperature, and heat", "热能、温度与热量"}, {"titration", "滴定"},
                {"titration curve", "滴定曲线"}, {"unit cells of metals", "金属晶胞"},
                {"vapor pressure lowering", "蒸气压降低"}, {"volume percentage", "体积分数"},
                {"waves", "波"}, {"x-ray crystallography", "X射线晶体学"}, {"zero-order reactions", "零阶反应"},
                {"arithmetic sequences", "等差数列"}, {"geometric sequences", "等比数列"},
                {"functions and function notation", "函数与函数表示"}, {"linear functions", "一次函数"},
                {"quadratic functions", "二次函数"}, {"exponential functions", "指数函数"},
                {"logarithmic functions", "对数函数"}, {"complex numbers", "复数"},
                {"derivatives", "导数"}, {"integration", "积分"}, {"vectors", "向量"},
                {"matrices and matrix operations", "矩阵与矩阵运算"},
                {"trigonometric identities", "三角恒等式"}, {"systems of linear equations", "线性方程组"}
        };
        for (String[] pair : exact) if (key.equals(pair[0])) return pair[1];
        // The offset 8 is the length of "finding " and of "solving ", and the rest keeps its
        // original case. So "Finding the Area" becomes "求the Area", which still holds Latin words.
        // deriveTitle returns it because it differs from the input, while composeLabel rejects it
        // as a suffix.
        if (key.startsWith("finding ")) return "求" + t.substring(8);
        if (key.startsWith("solving ")) return "解" + t.substring(8);
        // Unlike finding and solving, these prefixes map to fixed generic labels and drop the rest
        // of the text.
        if (key.startsWith("using ")) return "公式应用";
        if (key.startsWith("graphing ")) return "函数图像";
        if (key.startsWith("evaluating ")) return "函数求值";
        if (key.startsWith("determining ")) return "性质判定";
        if (key.startsWith("understanding ")) return "概念理解";
        if (key.startsWith("writing ")) return "公式建立";
        // Latin text that matches no entry or prefix comes back trimmed, which callers detect with
        // hasLatinWord or by comparing it with their input.
        return t;
    }
}
