/*
 * Routes each JSON object into one of FormulaIndex's collections according to kind. Kind 0 filters
 * imported entries before putting them into importedFormulas. Kind 1 wraps the object in a
 * PendingFormula, and kind 2 in a FormulaItem. Any other kind, negative ones included, feeds
 * chemicalFormulas and extensions. For kind 0, both break and return end the call without adding
 * anything.
 */
package formula;

import java.util.function.Consumer;

import org.json.JSONObject;

public final class JsonEntryConsumer implements Consumer<JSONObject> {
  public final int kind;
  public final FormulaIndex target;

  public JsonEntryConsumer(FormulaIndex target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void accept(JSONObject o) {
    switch(kind) {
      case 0: {
        // Only kind 0 skips null; the other kinds pass null on to their constructors or to put.
        if (o == null) break;
        String raw = o.optString("formula").trim();
        String pluginKind = o.optString("kind").trim();
        // Entries with an empty formula are dropped.
        if (raw.isEmpty()) break;
        String rawLower = raw.trim().toLowerCase();
        // Reject entries that look like source code rather than formulas
        if (rawLower.startsWith("const ")
            || rawLower.startsWith("let ")
            || rawLower.startsWith("var ")
            || rawLower.startsWith("function ")
            || rawLower.startsWith("class ")
            || rawLower.startsWith("import ")
            || rawLower.startsWith("export ")
            || rawLower.startsWith("return ")
            || rawLower.startsWith("if (")
            || rawLower.startsWith("for (")
            || rawLower.startsWith("while (")
            || rawLower.startsWith("switch (")
            || rawLower.contains("=>")
            || rawLower.contains(".addeventlistener")
            || rawLower.contains("document.")
            || rawLower.contains("window.")
            || rawLower.contains("console.")
            || rawLower.contains("np.")
            || rawLower.contains("</")
            || rawLower.contains("{\"")
            || rawLower.contains(";")) break;
        // Chemical entries must have the subject 化学. After whitespace is stripped and the middle
        // dot and Unicode minus are normalised, the formula must be 1–80 characters long.
        if ("chemical".equals(pluginKind)) {
          if (!"化学".equals(o.optString("subject"))) break;
          String f = raw.replaceAll("\\s+", "").replace('·', '.').replace('−', '-');
          if (f.isEmpty() || f.length() > 80) break;
          int elementCount = 0;
          int i = 0;
          // Tokenises the formula. An uppercase letter, plus at most one following lowercase
          // letter, must form a listed element symbol. Every other character must be a digit,
          // bracket, dot, plus, minus, caret or brace, otherwise the entry is rejected. Example:
          // "Fe2O3" reads Fe, 2, O, 3 and counts 2 elements, while "cl2" fails because a lowercase
          // letter cannot start a token.
          while (i < f.length()) {
            char ch = f.charAt(i);
            if (Character.isUpperCase(ch)) {
              int e = i + 1;
              if (e < f.length() && Character.isLowerCase(f.charAt(e))) e++;
              switch (f.substring(i, e)) {
                case "B": case "C": case "F": case "H": case "I": case "K": case "N": case "O":
                case "P": case "S": case "U": case "V": case "W": case "Y": case "Ac": case "Ag":
                case "Al": case "Am": case "Ar": case "As": case "At": case "Au": case "Ba":
                case "Be": case "Bh": case "Bi": case "Bk": case "Br": case "Ca": case "Cd":
                case "Ce": case "Cf": case "Cl": case "Cm": case "Cn": case "Co": case "Cr":
                case "Cs": case "Cu": case "Db": case "Ds": case "Dy": case "Er": case "Es":
                case "Eu": case "Fe": case "Fl": case "Fm": case "Fr": case "Ga": case "Gd":
                case "Ge": case "He": case "Hf": case "Hg": case "Ho": case "Hs": case "In":
                case "Ir": case "Kr": case "La": case "Li": case "Lr": case "Lu": case "Lv":
                case "Mc": case "Md": case "Mg": case "Mn": case "Mo": case "Mt": case "Na":
                case "Nb": case "Nd": case "Ne": case "Nh": case "Ni": case "No": case "Np":
                case "Og": case "Os": case "Pa": case "Pb": case "Pd": case "Pm": case "Po":
                case "Pr": case "Pt": case "Pu": case "Ra": case "Rb": case "Re": case "Rf":
                case "Rg": case "Rh": case "Rn": case "Ru": case "Sb": case "Sc": case "Se":
                case "Sg": case "Si": case "Sm": case "Sn": case "Sr": case "Ta": case "Tb":
                case "Tc": case "Te": case "Th": case "Ti": case "Tl": case "Tm": case "Ts":
                case "Xe": case "Yb": case "Zn": case "Zr":
                  elementCount++;
                  i = e;
                  continue;
                default:
                  return;
              }
            }
            if (!(Character.isDigit(ch)
                || ch == '(' || ch == ')' || ch == '[' || ch == ']' || ch == '.' || ch == '+'
                || ch == '-' || ch == '^' || ch == '{' || ch == '}')) {
              return;
            }
            i++;
          }
          // A lone element with no digit and no sign is rejected. "O" fails, but "O2" passes on
          // its digit, "Na+" on its plus and "NaCl" on having two elements.
          if (elementCount <= 1 && !f.matches(".*\\d.*") && f.indexOf('+') < 0 && f.indexOf('-') < 0) return;
        } else {
          // Non-chemical entries must be of kind "expression" or "line" and contain at least one
          // math marker: one of the symbols checked below, or a LaTeX command such as \frac or
          // \begin{. For example, "a+b" is dropped.
          if (!"expression".equals(pluginKind) && !"line".equals(pluginKind)) break;
          String l = raw.toLowerCase();
          if (raw.indexOf('=') < 0 && raw.indexOf('^') < 0 && raw.indexOf('_') < 0
              && raw.indexOf('±') < 0 && raw.indexOf('≈') < 0 && raw.indexOf('≠') < 0
              && raw.indexOf('≤') < 0 && raw.indexOf('≥') < 0 && raw.indexOf('∑') < 0
              && raw.indexOf('∫') < 0 && raw.indexOf('Δ') < 0 && !l.contains("\\frac")
              && !l.contains("\\sqrt") && !l.contains("\\sum") && !l.contains("\\int")
              && !l.contains("\\delta") && !l.contains("\\deriform") && !l.contains("\\vec")
              && !l.contains("\\vect") && !l.contains("\\begin{")) break;
        }
        // Only entries that pass every check reach importedFormulas.
        target.importedFormulas.put(o);
        break;
      }
      case 1:
        target.coverageEntries.add(new PendingFormula(o));
        break;
      case 2:
        target.formulas.add(new FormulaItem(o));
        break;
      // Every kind above 2 adds the same object to both chemicalFormulas and extensions.
      default: {
        target.chemicalFormulas.put(o);
        target.extensions.add(new FormulaRecord(o));
        break;
      }
    }
  }
}
