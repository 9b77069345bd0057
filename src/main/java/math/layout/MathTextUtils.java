/*
 * Builds layout material from text and fonts: layoutStretched returns a glyph, or a stack of
 * extension parts, at least a given height, while toChemicalLatex turns a plain chemical formula
 * into LaTeX by removing spaces, scanning characters into \mathrm, subscript, charge and bracket
 * commands, and then passing the result through replaceSymbols for Unicode operators, Greek
 * letters and super- and subscripts. openAsset reads assets through the shared static appContext,
 * which must be set before the first call.
 */
package math.layout;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public abstract class MathTextUtils {
    public static Context appContext;

    /**
     * Larger font variants are tried first, and extension parts are assembled only when the
     * largest variant is still shorter than min; with no extension entry the largest variant is
     * returned even though it is short.
     */
    public static Box layoutStretched(String unicode, LayoutEnv env, float min) {
        FontSystem fontSystem = env.font;
        int size = env.style;
        GlyphRef g = fontSystem.getChar(unicode, size);
        float actual = g.metrics.height + g.metrics.depth;

        // take larger versions of the glyph until it is tall enough
        while (actual < min && fontSystem.hasNextLarger(g)) {
            g = fontSystem.getNextLarger(g, size);
            actual = g.metrics.height + g.metrics.depth;
        }

        // Size means height plus depth, so a glyph with height 0.7 and depth 0.3 meets a min of
        // 1.0.
        if (actual >= min) {
            return new CharBox(g);
        } else {
            int fontId = g.fontId;
            FontTable table = FontSystem.fontTables[fontId];
            // When the table has a charMap, the character is translated through it before indexing
            // extensions; otherwise the character code indexes the array directly. A null entry
            // means the glyph has no extensible form.
            int[] tab = table.charMap == null ? table.extensions[g.character] : table.extensions[table.charMap.get(g.character)];

            if (tab != null) {
                BoxList v = new BoxList();
                float unit = FontSystem.getSizeFactor(size);
                table = FontSystem.fontTables[fontId];
                HashMap<Character, Character> charMap = table.charMap;
                int[] parts = charMap == null ? table.extensions[g.character] : table.extensions[charMap.get(g.character)];

                // build the glyphs of the extension parts (-1 means the part is absent)
                GlyphRef[] glyph = new GlyphRef[parts.length];

                // Each entry, used below as top, middle, repeat and bottom, is a character code in
                // the same font or -1; part metrics are scaled by the current style's size factor.
                for (int index = 0; index < parts.length; ++index) {
                    if (parts[index] == -1) {
                        glyph[index] = null;
                    } else {
                        char c = (char)parts[index];
                        FontTable partTable = FontSystem.fontTables[fontId];
                        float[] dim = partTable.charMap == null ? partTable.charMetrics[c] : partTable.charMetrics[partTable.charMap.get(c)];
                        GlyphMetrics metrics = new GlyphMetrics(dim[0], dim[1], dim[2], dim[3], unit, unit);
                        glyph[index] = new GlyphRef(c, g.font, fontId, metrics);
                    }
                }

                GlyphRef top = glyph[0];
                GlyphRef middle = glyph[1];
                GlyphRef repeat = glyph[2];
                GlyphRef bottom = glyph[3];
                if (top != null) {
                    v.add(new CharBox(top));
                }

                boolean hasMiddle = middle != null;
                if (hasMiddle) {
                    v.add(new CharBox(middle));
                }

                if (bottom != null) {
                    v.add(new CharBox(bottom));
                }

                // insert the repeated part until the requested height is exceeded
                CharBox symbol = new CharBox(repeat);
                // With both ends present, each round inserts one repeat just after the top and,
                // when there is a middle, another just before the bottom, so the middle stays
                // centred; with only a bottom, repeats go above it; otherwise they are appended.
                // Because the test is <=, the loop stops only once height plus depth exceeds min.
                while (v.height + v.depth <= min) {
                    if (top != null && bottom != null) {
                        v.insert(1, symbol);
                        if (hasMiddle) {
                            v.insert(v.children.size() - 1, symbol);
                        }
                    } else if (bottom != null) {
                        v.insert(0, symbol);
                    } else {
                        v.add(symbol);
                    }
                }

                return v;
            } else {
                return new CharBox(g);
            }
        }
    }

    /**
     * Null gives an empty string. Example: "Fe2(SO4)3" becomes
     * \mathrm{Fe}_{2}\left(\mathrm{S}\mathrm{O}_{4}\right)_{3}.
     */
    public static String toChemicalLatex(String chemicalFormula) {
        if (chemicalFormula == null) return "";

        // 第一步：处理特殊字符和常见模式
        String output = chemicalFormula
                .replace("−", "-")
                .replace("–", "-")
                .replace("—", "-")
                .replaceAll("\\s+(\\d*[+\\-])$", "^$1")               // 离子电荷：Cu 2+ → Cu^2+
                .replaceAll("\\(\\s*(aq|s|l|g|org|sol)\\s*\\)", "($1)")
                .replaceAll("\\[\\s*(aq|s|l|g|org|sol)\\s*\\]", "[$1]");

        // 第二步：消除所有元素符号间的多余空格
        String prev;
        // The passes repeat until a whole pass leaves the string unchanged, so every pattern also
        // sees the output of the others.
        do {
            prev = output;
            output = output
                    .replaceAll("([A-Z][a-z]?)\\s+(?=\\d)", "$1")          // Cu 2 → Cu2
                    .replaceAll("(\\d)\\s+(?=[A-Z][a-z]?)", "$1")         // 2 Cu → 2Cu
                    .replaceAll("([A-Z][a-z]?)\\s+(?=[A-Z][a-z]?)", "$1") // Cu Cl → CuCl
                    .replaceAll("([A-Z][a-z]?)\\s+(?=[(\\[])", "$1")      // Cu ( → Cu(
                    .replaceAll("(\\(|\\[)\\s+", "$1")                     // ( Cl → (Cl
                    .replaceAll("\\s+(\\)|\\])", "$1")                    // Cl ) → Cl)
                    .replaceAll("([)\\]])\\s+(?=n|\\d|[+\\-])", "$1");    // ) n → )n
        } while (!output.equals(prev));

        output = output.trim();

        // 第三步：逐字符处理
        StringBuilder latex = new StringBuilder(output.length() + 32);
        int i = 0;
        // Counts element symbols since the start or the last dot, so a digit run followed by a
        // sign is read as a charge only on the first element of a component.
        int elementCount = 0;

        while (i < output.length()) {
            char c = output.charAt(i);

            // 已有LaTeX命令，跳过
            if (c == '\\') {
                // A command is copied as is, together with one balanced brace group after its
                // name, so "\text{aq}" passes through whole; with unclosed braces only the
                // backslash and name are copied.
                int end = i + 1;
                while (end < output.length() && Character.isLetter(output.charAt(end))) end++;
                if (end < output.length() && output.charAt(end) == '{') {
                    int depth = 0;
                    int braceStart = end;
                    while (end < output.length()) {
                        if (output.charAt(end) == '{') depth++;
                        else if (output.charAt(end) == '}') { depth--; if (depth == 0) break; }
                        end++;
                    }
                    // 括号未闭合时停在 '{' 处
                    end = end < output.length() ? end + 1 : braceStart;
                }
                latex.append(output, i, Math.min(end, output.length()));
                i = Math.min(end, output.length());
            }
            // 大写字母：元素符号
            else if (Character.isUpperCase(c)) {
                // element: uppercase + optional lowercase
                int start = i + 1;
                // Only one lowercase letter is taken, so "Cl" is one symbol but "Cla" is Cl
                // followed by a pass-through a.
                if (start < output.length() && Character.isLowerCase(output.charAt(start))) start++;
                String element = output.substring(i, start);
                latex.append("\\mathrm{").append(element).append('}');
                elementCount++; // 本组分中的元素计数
                i = start;
                // 下标
                int numStart = i;
                while (i < output.length() && Character.isDigit(output.charAt(i))) i++;
                String subscript = output.substring(numStart, i);
                // "Fe3+" gives \mathrm{Fe}^{3+}; on a later element, or with no sign, the digits
                // become a subscript, as in "H2O" giving \mathrm{H}_{2}\mathrm{O}.
                if (!subscript.isEmpty() && i < output.length() && isSign(output.charAt(i)) && elementCount == 1) {
                    latex.append("^{").append(subscript).append(output.charAt(i) == '-' ? '-' : '+').append('}');
                    i++;
                } else if (!subscript.isEmpty()) {
                    latex.append("_{").append(subscript).append('}');
                }
                // 独立电荷（元素后直接跟 + 或 -）
                if (i < output.length() && isSign(output.charAt(i))) {
                    latex.append("^{").append(output.charAt(i) == '-' ? '-' : '+').append('}');
                    i++;
                }
            }
            // 左括号
            else if (c == '(' || c == '[') {
                // 检查是否是状态标记
                char closeC = (c == '(') ? ')' : ']';
                // Only this bracket kind is counted, so in "((aq))" the outer '(' matches the last
                // ')' and becomes \left(, while the inner "(aq)" is copied as a state marker.
                // Without a match, endPos stays -1 and the bracket is treated as ordinary.
                int depth = 0;
                int endPos = -1;
                for (int j = i; j < output.length(); j++) {
                    if (output.charAt(j) == c) depth++;
                    else if (output.charAt(j) == closeC) {
                        depth--;
                        if (depth == 0) { endPos = j; break; }
                    }
                }
                boolean isState = false;
                if (endPos > i) {
                    // Compared case-insensitively after trimming, so "(AQ)" is copied unchanged.
                    String inside = output.substring(i + 1, endPos).trim().toLowerCase();
                    if (inside.equals("aq") || inside.equals("s") || inside.equals("l") ||
                            inside.equals("g") || inside.equals("org") || inside.equals("sol")) {
                        isState = true;
                    }
                }
                if (isState) {
                    latex.append(output, i, endPos + 1);
                    i = endPos + 1;
                } else {
                    latex.append(c == '(' ? "\\left(" : "\\left[");
                    i++;
                }
            }
            // 右括号
            else if (c == ')' || c == ']') {
                // After the closer, n becomes _{n} and digits become a subscript, except that
                // after ']' digits followed by a sign form a charge: "[Fe(CN)6]3-" ends with
                // \right]^{3-}. A sign still left after that is added as a separate charge.
                latex.append(c == ')' ? "\\right)" : "\\right]");
                i++;
                // 检查括号后是否跟着 n 或数字
                if (i < output.length() && output.charAt(i) == 'n') {
                    latex.append("_{n}");
                    i++;
                } else if (i < output.length() && Character.isDigit(output.charAt(i))) {
                    int numStart = i;
                    while (i < output.length() && Character.isDigit(output.charAt(i))) i++;
                    if (i < output.length() && isSign(output.charAt(i)) && c == ']') {
                        latex.append("^{").append(output, numStart, i).append(output.charAt(i) == '-' ? '-' : '+').append('}');
                        i++;
                    } else {
                        latex.append("_{").append(output, numStart, i).append('}');
                    }
                }
                // 电荷
                if (i < output.length() && isSign(output.charAt(i))) {
                    latex.append("^{").append(output.charAt(i) == '-' ? '-' : '+').append('}');
                    i++;
                }
            }
            // 点号（化合物连接）
            else if (c == '.' || c == '·') {
                // The count reset lets the first element after the dot take a charge again; in
                // "CuSO4·5H2O" the 5 passes through as an ordinary character.
                latex.append("\\cdot ");
                i++;
                elementCount = 0; // 新组分，重置计数
            }
            // 上标符号 ^
            else if (c == '^') {
                // Digits and signs, braced or not, are wrapped in braces: "^2-" and "^{2-}" both
                // give ^{2-}. Step one yields this form from a trailing spaced charge, so "SO4 2-"
                // ends as \mathrm{S}\mathrm{O}_{4}^{2-}. With no digit or sign, the caret is
                // copied alone.
                int start = i + 1;
                boolean braced = (start < output.length() && output.charAt(start) == '{');
                if (braced) start++;
                int end = start;
                while (end < output.length() && (Character.isDigit(output.charAt(end)) || isSign(output.charAt(end)))) end++;
                if (start < end) {
                    latex.append("^{").append(output, start, end);
                    if (braced && end < output.length() && output.charAt(end) == '}') end++;
                    latex.append('}');
                    i = end;
                } else {
                    latex.append(c);
                    i++;
                }
            }
            // Unicode 上标
            else if ("⁰¹²³⁴⁵⁶⁷⁸⁹".indexOf(c) >= 0 || c == '⁺' || c == '⁻') {
                // A run of superscript digits and signs becomes one group, each digit taken from
                // its index in the digit string: "²⁺" gives ^{2+}.
                latex.append("^{");
                while (i < output.length()) {
                    char sc = output.charAt(i);
                    int idx = "⁰¹²³⁴⁵⁶⁷⁸⁹".indexOf(sc);
                    if (idx >= 0) {
                        latex.append((char)('0' + idx));
                        i++;
                    } else if (sc == '⁺') { latex.append('+'); i++; }
                    else if (sc == '⁻') { latex.append('-'); i++; }
                    else break;
                }
                latex.append('}');
            }
            // 其他字符透传
            else {
                latex.append(c);
                i++;
            }
        }

        // The \left( and \right) emitted here do not contain the \( or \) sequences that
        // replaceSymbols removes.
        return replaceSymbols(latex.toString());
    }

    /**
     * Only ASCII plus and hyphen count; toChemicalLatex turns other dashes into '-' before
     * scanning.
     */
    public static boolean isSign(char c) {
        return (c == '+' || c == '-');
    }

    /**
     * 将字符串里的符号替换为 LaTeX 语法
     *
     * @param chem 表达式
     * @return 替换完成的字符串
     */
    public static String replaceSymbols(String chem) {
        // Replacements run in order, and the order matters: Greek letters gain a trailing space
        // that the Greek-plus-CJK rule needs, and superscript digits become a bare ^d that the
        // later caret rule wraps, so "x²" becomes x^{2} and "x^-2" becomes x^{-2}. The trailing
        // space also keeps a following letter, as in "Δx", out of the command name.
        if (chem == null) return "";
        // Later rules turn "10 -3" into 10^{-3}, "10 3" into 10^{3} and "K sp" into K_{sp}, and
        // give a Latin letter directly followed by CJK ideographs those ideographs as a subscript;
        // the last trim removes the space left by a trailing command.
        return chem
                // ===== 清理多余包裹 =====
                .trim()
                .replace("\\DeriForm", "")
                .replace("\\(", "").replace("\\)", "")
                .replace("\\[", "").replace("\\]", "")
                .replace("\\vect", "\\vec")

                // ===== 破折号标准化为连字符 =====
                .replace("−", "-")
                .replace("–", "-")
                .replace("—", "-")

                // ===== 运算符 =====
                .replace("×", "\\times ")
                .replace("÷", "\\div ")
                .replace("·", "\\cdot ")           // 化学点号
                .replace("±", "\\pm ")
                .replace("∓", "\\mp ")
                .replace("≤", "\\leq ")
                .replace("≥", "\\geq ")
                .replace("≠", "\\neq ")
                .replace("≈", "\\approx ")

                // ===== 箭头 =====
                .replace("→", "\\rightarrow ")
                .replace("⇒", "\\Rightarrow ")

                // ===== 特殊符号 =====
                .replace("∞", "\\infty ")

                // ===== 希腊字母 =====
                .replace("Δ", "\\Delta ")
                .replace("ρ", "\\rho ")
                .replace("μ", "\\mu ")
                .replace("π", "\\pi ")
                .replace("σ", "\\sigma ")
                .replace("λ", "\\lambda ")
                .replace("Ω", "\\Omega ")
                .replace("α", "\\alpha ")
                .replace("β", "\\beta ")
                .replace("θ", "\\theta ")
                .replace("γ", "\\gamma ")

                // ===== 求和/积分 =====
                .replace("∑", "\\sum ")
                .replace("∫", "\\int ")
                .replace("∂", "\\partial ")
                .replace("∇", "\\nabla ")

                // ===== 脚注/下标文本 =====
                .replaceAll("₍([^₎]+)₎", "_{$1}")   // 先处理非空括号
                .replaceAll("\\\\(rho|mu|pi|sigma|lambda|alpha|beta|theta|gamma|Delta|Omega)\\s+([\\u4e00-\\u9fa5]+)", "\\\\$1_{$2}")
                .replace("⁰", "^0")
                .replace("¹", "^1")
                .replace("²", "^2")
                .replace("³", "^3")
                .replace("⁴", "^4")
                .replace("⁵", "^5")
                .replace("⁶", "^6")
                .replace("⁷", "^7")
                .replace("⁸", "^8")
                .replace("⁹", "^9")
                .replace("⁺", "^+")
                .replace("⁻", "^-")
                // ===== Unicode 下标替换 =====
                .replace("₀", "_0").replace("₁", "_1").replace("₂", "_2")
                .replace("₃", "_3").replace("₄", "_4").replace("₅", "_5")
                .replace("₆", "_6").replace("₇", "_7").replace("₈", "_8").replace("₉", "_9")

                // ===== 上标直接跟数字 =====
                // 科学计数法：10 -3 → 10^{-3}，10 3 → 10^{3}
                .replaceAll("10\\s*([−-])\\s*([0-9]+)", "10^{$1$2}")
                .replaceAll("10\\s+([0-9]+)", "10^{$1}")
                // 其他上标：x^-2 → x^{-2}
                .replaceAll("\\^([−-]?[0-9]+)", "^{$1}")

                // ===== K sp → K_{sp} =====
                .replaceAll("\\bK\\s+sp\\b", "K_{sp}")

                // ===== 符号+中文下标 =====
                .replaceAll("([A-Za-z])([\\u4e00-\\u9fa5]+)", "$1_{$2}")

                .trim();
    }

    /**
     * Names are resolved under a fixed asset folder prefix; a null appContext raises
     * NullPointerException, and an IOException is rethrown unchecked.
     */
    public static InputStream openAsset(String name) {
        try {
            if (appContext == null){
                throw new NullPointerException("Please call `#init(Context)` method to initialize jLatexMath");
            }
            return appContext.getAssets().open("org/scilab/forge/jlatexmath/" + name);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
