/*
 * Maps an item to a lowercase string key. Kinds 0–2 use a SearchResult's text; any other kind
 * casts the item to FormulaItem and uses its title.
 */
package formula;

import java.util.function.Function;

public final class LowerCaseKeyFunction implements Function {
  public final int kind;

  public LowerCaseKeyFunction(int kind) {
    this.kind = kind;
  }

  @Override
  public Object apply(Object item) {
    switch(kind) {
      case 0: return ((SearchResult) item).text.toLowerCase();
      case 1: return ((SearchResult) item).text.toLowerCase();
      case 2: return ((SearchResult) item).text.toLowerCase();
    }
    return ((FormulaItem) item).title.toLowerCase();
  }
}
