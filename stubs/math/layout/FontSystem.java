// Stand-in for the LaTeX renderer's internals, which the served package keeps non-public: the font
// lookups that a renderer provides.
package math.layout;

public abstract class FontSystem {
    public static FontTable[] fontTables = new FontTable[0];

    /** Text styles keep full size; script styles (4, 5) take 70 %, scriptscript styles 50 %. */
    public static float getSizeFactor(int style) {
        return style < 4 ? 1f : style < 6 ? 0.7f : 0.5f;
    }

    public abstract GlyphRef getChar(String name, int style);

    public abstract GlyphRef getCharFromFont(char c, String fontName, int style);

    public abstract boolean hasNextLarger(GlyphRef glyph);

    public abstract GlyphRef getNextLarger(GlyphRef glyph, int style);

    public abstract float getAxisHeight(int style);
}
