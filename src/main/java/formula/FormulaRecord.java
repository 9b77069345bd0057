/*
 * Wraps one chemical JSON entry and derives three values from it: a display title via
 * FormulaIndex.toFormulaName, a lowercase search string and a stage that defaults to 高中.
 */
package formula;

import org.json.JSONObject;

/** Chemical formula entry read from JSON. */
public final class FormulaRecord {
  public final JSONObject json;
  public final String title;
  public final String searchText;
  public final String stage;

  public FormulaRecord(JSONObject o) {
    json = o;
    String name = o.optString("name"), chebi = o.optString("chebiId");
    title = "化学式 · " + FormulaIndex.toFormulaName(name, chebi);
    // Missing keys come back as empty strings from optString, so the search text can hold doubled
    // spaces.
    searchText = (name + " " + o.optString("formula") + " " + chebi).toLowerCase();
    stage = o.optString("stage", "高中");
  }
}
