package formula;

import java.util.List;

/**
 * All fields are final. The list reference is kept exactly as passed in.
 */
public final class RenderResult {
  public final List items;
  public final int width, height, baseline;

  public RenderResult(List items, int width, int height, int baseline) {
    this.items = items;
    this.width = width;
    this.height = height;
    this.baseline = baseline;
  }
}
