/*
 * Computes an int sort key per item. Kind 1 ranks a SearchResult's stage, taken from the entry or
 * else from the JSON with 高中 as the default, giving 0–3 for 小学, 初中, 高中 or anything else. Kind 3
 * ranks a FormulaItem's difficulty. Every other kind ranks the difficulty of a SearchResult's
 * entry, using 拓展 when the entry is null.
 */
package formula;

import java.util.function.ToIntFunction;

public final class SortKeyFunction implements ToIntFunction {
  public final int kind;

  public SortKeyFunction(int kind) {
    this.kind = kind;
  }

  @Override
  public int applyAsInt(Object item) {
    switch(kind) {
      case 0: {
        FormulaItem e = ((SearchResult) item).entry; return FormulaIndex.difficultyRank(e != null ? e.difficulty : "拓展");
      }
      case 1:
        SearchResult r = (SearchResult) item;
        String stage = r.entry != null ? r.entry.stage : r.json.optString("stage", "高中");
        return "小学".equals(stage) ? 0 : "初中".equals(stage) ? 1 : "高中".equals(stage) ? 2 : 3;
      case 2: {
        FormulaItem e = ((SearchResult) item).entry; return FormulaIndex.difficultyRank(e != null ? e.difficulty : "拓展");
      }
      case 3: return FormulaIndex.difficultyRank(((FormulaItem) item).difficulty);
    }
    FormulaItem e = ((SearchResult) item).entry; return FormulaIndex.difficultyRank(e != null ? e.difficulty : "拓展");
  }
}
