/*
 * Holds one search hit: display text, with null turned into empty, plus either a JSON record with
 * a chemical flag or a FormulaItem entry. Whichever source is unused stays null.
 */
package formula;

import org.json.JSONObject;

public final class SearchResult {
  public final String text;
  public final JSONObject json;
  public final boolean chemicalRecord;
  public final FormulaItem entry;

  public SearchResult(String text, JSONObject json, boolean chemicalRecord) {
    this.text = text == null ? "" : text;
    this.entry = null;
    this.json = json;
    this.chemicalRecord = chemicalRecord;
  }

  public SearchResult(String text, FormulaItem entry) {
    this.text = text == null ? "" : text;
    this.entry = entry;
    this.json = null;
    this.chemicalRecord = false;
  }
}
