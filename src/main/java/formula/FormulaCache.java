package formula;

import java.util.LinkedHashMap;
import java.util.Map;

/** Evicts the eldest entry once more than 48 entries are held. */
public final class FormulaCache extends LinkedHashMap<String, RenderResult> {
  /**
   * With accessOrder true, eviction drops the least recently accessed entry rather than the oldest
   * inserted.
   */
  public FormulaCache(int initialCapacity, float loadFactor, boolean accessOrder) {
    super(initialCapacity, loadFactor, accessOrder);
  }

  @Override
  public boolean removeEldestEntry(Map.Entry<String, RenderResult> eldest) {
    // Runs after each insert, so at most 48 entries remain.
    return size() > 48;
  }
}
