/*
 * Tests FormulaItem's text rules, using small JSON records and its static helpers. They cover how
 * latex or formula becomes renderedFormula, the charge and subscript rewrites applied only in
 * chemistry, how titles and labels are derived or translated, and the Unicode plain form built
 * alongside the LaTeX.
 */
package formula;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FormulaItem's rules: the LaTeX clean-up, chemistry rewrites, titles and plain math. */
@RunWith(RobolectricTestRunner.class)
public class FormulaItemTest {
    /**
     * Every record has the fixed title 标题. The latex key is set only when non-null, because an
     * absent key and an empty one behave differently, as the CO2 cases show.
     */
    private static FormulaItem item(String subject, String formula, String latex) throws Exception {
        JSONObject o = new JSONObject().put("subject", subject).put("formula", formula).put("title", "标题");
        if (latex != null) o.put("latex", latex);
        return new FormulaItem(o);
    }

    @Test
    public void latexIsCleanedBeforeRendering() throws Exception {
        // A visible \n joins the lines; stray backslashes around them go.
        assertEquals("C = 2(a+b),  S = ab", item("数学", "", "C = 2(a+b),\\n S = ab").renderedFormula);
        // A leading double backslash and a trailing lone backslash around the real newline are
        // removed, leaving x+1.
        assertEquals("x+1", item("数学", "", "\\\\ x+1\n\\").renderedFormula);
        // A backslash-n that starts a command is no visible \n.
        assertEquals("a \\neq b + \\nu", item("数学", "", "a \\neq b\n+ \\nu").renderedFormula);
        assertEquals("a \\neq b", item("数学", "", "a \\neq b").renderedFormula);
        // A trailing newline is dropped after a command.
        assertEquals("\\frac{a}{b}", item("数学", "", "\\frac{a}{b}\n").renderedFormula);
        // A letter followed by a Chinese character takes it as a subscript.
        assertEquals("F_{浮} = \\rho_{液} g", item("物理", "", "F浮 = ρ液 g").renderedFormula);
        // A present but empty latex key wins over the formula; an absent one falls back to it.
        assertEquals("", item("化学", "CO2", "").renderedFormula);
        // In chemistry, CO2 becomes CO_2 and x^2 gains braces.
        assertEquals("CO_2 + x^{2}", item("化学", "CO2 + x^2", null).renderedFormula);
        // plainFormula uses Unicode subscripts and superscripts instead of LaTeX.
        assertEquals("CO₂ + x²", item("化学", "CO2 + x^2", null).plainFormula);
    }

    @Test
    public void chemistryTextMarksBecomeSuperscripts() throws Exception {
        // In chemistry, a spaced sign after an ion becomes a charge, and K sp is joined into the
        // subscript K_{sp}.
        assertEquals("K_{sp} = [Ag^{+}][Cl^{-}]", item("化学", "", "K sp = [Ag +][Cl -]").renderedFormula);
        // A spaced 3+ becomes a charge, while a spaced lone digit after a bracket or letter
        // becomes a power.
        assertEquals("Fe^{3+} + [H+]^{2} + x^{3}", item("化学", "", "Fe 3+ + [H+] 2 + x 3").renderedFormula);
        // A plus between reactants stays a plus.
        assertEquals("Fe + S \\rightarrow  FeS", item("化学", "", "Fe + S → FeS").renderedFormula);
        // Other subjects keep the spaced charge as written.
        assertEquals("Fe 3+", item("物理", "", "Fe 3+").renderedFormula);
    }

    @Test
    public void chemicalTitlesComeFromTheFormulaOrTheAlias() {
        // Under the chemical kind, an empty title is named from the formula, and the spaced H2 O
        // is still recognised as water.
        assertEquals("化学式 · 水", FormulaItem.deriveTitle("", "H2 O", "", "化学", "chemical"));
        // An existing Chinese alias is kept even without the chemical kind.
        assertEquals("化学式 · 氧化铁", FormulaItem.deriveTitle("化学式 · 氧化铁", "Fe2O3", "", "化学", ""));
        // The placeholder 来源公式 is replaced by the name found for the formula.
        assertEquals("化学式 · 草酸", FormulaItem.deriveTitle("化学式 · 来源公式", "C2H2O4", "", "化学", "chemical"));
        // An alias still in English, or the placeholder, gives the shortened formula.
        assertEquals("化学式 · XeF₄", FormulaItem.deriveTitle("化学式 · xenon fluoride", "XeF4", "", "化学", "chemical"));
        assertEquals("化学式 · XeF₄", FormulaItem.deriveTitle("化学式 · 来源公式", "XeF4", "", "化学", "chemical"));
    }

    @Test
    public void otherTitlesAreTranslatedOrBuiltFromTheFormula() {
        // K SP matches its table entry despite the space and the case.
        assertEquals("溶度积常数 Ksp", FormulaItem.deriveTitle("K SP", "", "", "化学", ""));
        assertEquals("莱斯利矩阵模型", FormulaItem.deriveTitle("Write down a Leslie matrix", "", "", "生物", ""));
        // A generic title like 导入公式 12 or 公式 is replaced by one recognised from the formula.
        assertEquals("一阶反应速率方程", FormulaItem.deriveTitle("导入公式 12", "d[A]/dt = -k[A]", "", "化学", ""));
        assertEquals("一阶反应积分式", FormulaItem.deriveTitle("公式", "\\ln[A] = -kt", "", "化学", ""));
        // With an empty title, the topic and the Unicode form of the formula are joined with a
        // dot.
        assertEquals("数列 · a₁ + d", FormulaItem.deriveTitle("", "a1 + d", "数列", "数学", ""));
        assertEquals("理想气体状态方程", FormulaItem.deriveTitle("The Ideal Gas Law", "pV = nRT", "", "化学", ""));
        // A title that repeats its topic takes the topic's translation.
        assertEquals("二次函数", FormulaItem.deriveTitle("quadratic functions", "", "Quadratic Functions", "数学", ""));
        // When neither title nor topic translates, the label falls back to the subject plus the
        // formula.
        assertEquals("物理公式 · F = ma", FormulaItem.deriveTitle("Some Law", "F = ma", "Mechanics", "物理", ""));
        assertEquals("勾股定理", FormulaItem.deriveTitle(" 勾股定理 ", "", "", "数学", ""));
    }

    @Test
    public void labelsFallBackFromTopicToSubject() {
        assertEquals("等差数列 · a = b", FormulaItem.composeLabel("a = b", "arithmetic sequences", "数学"));
        // An unknown topic falls back to the trimmed subject followed by 公式.
        assertEquals("数学公式 · a = b", FormulaItem.composeLabel("a = b", "Unknown Topic", " 数学 "));
        // With everything empty or null, both halves default to 扩展公式.
        assertEquals("扩展公式 · 扩展公式", FormulaItem.composeLabel("", "", null));
    }

    @Test
    public void translationTableAndPrefixes() {
        // A known prefix is replaced (Finding to 求) and the rest is kept, after trimming.
        assertEquals("求the Slope", FormulaItem.translateTitle(" Finding the Slope "));
        assertEquals("解Equations", FormulaItem.translateTitle("Solving Equations"));
        assertEquals("公式应用", FormulaItem.translateTitle("Using the formula"));
        assertEquals("函数图像", FormulaItem.translateTitle("graphing lines"));
        assertEquals("x²", FormulaItem.translateTitle(" x² "));
        // null gives an empty string, and unknown English comes back unchanged.
        assertEquals("", FormulaItem.translateTitle(null));
        assertEquals("Unknown Words", FormulaItem.translateTitle("Unknown Words"));
    }

    @Test
    public void plainMathAndAbbreviation() {
        assertEquals("a≤b≠c·d", FormulaItem.toUnicodeMath("a\\leqb\\neqc\\cdotd"));
        // Digits after a letter become subscripts and ^2 a superscript, the leading 2 in 2x stays,
        // and a Chinese suffix becomes a bracketed subscript.
        assertEquals("x² + H₂O + 2x + v₍平₎", FormulaItem.toUnicodeMath("x^2 + H2O + 2x + v平"));
        assertEquals("", FormulaItem.toUnicodeMath(null));
        // A full-width digit is not converted.
        assertEquals("x２", FormulaItem.toUnicodeMath("x２"));
        // Whitespace runs collapse to one space, and the text is cut after 24 characters (10 + 1 +
        // 13) with an ellipsis added.
        assertEquals("1234567890 1234567890123…", FormulaItem.abbreviate("1234567890  \n 12345678901234567890"));
        assertEquals("扩展公式", FormulaItem.abbreviate("  "));
    }
}
