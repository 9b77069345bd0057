package formula;

import java.util.List;

/**
 * One page of formulas: the items on show, the total across all pages, the page number and the
 * page size. All fields are final. The list reference is kept exactly as passed in.
 */
public final class RenderResult {
  public final List items;
  public final int total, page, pageSize;

  public RenderResult(List items, int total, int page, int pageSize) {
    this.items = items;
    this.total = total;
    this.page = page;
    this.pageSize = pageSize;
  }
}
