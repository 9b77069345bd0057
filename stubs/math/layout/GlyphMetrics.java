// Stand-in for the LaTeX renderer's internals, which the served package keeps non-public: a glyph's
// width, height, depth and italic correction, scaled by the given factor.
package math.layout;

public class GlyphMetrics {
    public final float width, height, depth, italic, size;

    public GlyphMetrics(float width, float height, float depth, float italic, float factor, float size) {
        this.width = width * factor;
        this.height = height * factor;
        this.depth = depth * factor;
        this.italic = italic * factor;
        this.size = size;
    }
}
