/*
 * Holds immutable search parameters. Null text fields are replaced with defaults: an empty string,
 * or "全部" for category and region.
 */
package formula;

/** Search request parameters. */
public final class FormulaQuery {
  public final int mode;
  public final String query;
  public final String category;
  public final String tag;
  public final String source;
  public final String region;
  public final int offset;
  public final int limit;

  public FormulaQuery(int mode, String query, String category, String tag, String source, String region, int offset, int limit) {
    this.mode = mode;
    this.query = query == null ? "" : query;
    this.category = category == null ? "全部" : category;
    this.tag = tag == null ? "" : tag;
    this.source = source == null ? "" : source;
    this.region = region == null ? "全部" : region;
    // Offset and limit are clamped to zero or more, e.g. an offset of -5 becomes 0; a limit of 0
    // is kept as is.
    this.offset = Math.max(0, offset);
    this.limit = Math.max(0, limit);
  }
}
