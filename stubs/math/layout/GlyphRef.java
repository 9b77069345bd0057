// Stand-in for the LaTeX renderer's internals, which the served package keeps non-public: a character
// of a font with its metrics.
package math.layout;

public class GlyphRef {
    public final char character;
    public final Object font;
    public final int fontId;
    public final GlyphMetrics metrics;

    public GlyphRef(char character, Object font, int fontId, GlyphMetrics metrics) {
        this.character = character;
        this.font = font;
        this.fontId = fontId;
        this.metrics = metrics;
    }
}
