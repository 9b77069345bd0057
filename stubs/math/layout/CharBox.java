// Stand-in for the LaTeX renderer's internals, which the served package keeps non-public: one glyph,
// sized by its metrics.
package math.layout;

public class CharBox extends Box {
    public final GlyphRef glyph;

    public CharBox(GlyphRef glyph) {
        this.glyph = glyph;
        width = glyph.metrics.width;
        height = glyph.metrics.height;
        depth = glyph.metrics.depth;
    }
}
