/*
 * Lays out a symbol at a size step: above 4 it uses the symbol's own layout, otherwise a larger
 * font variant, or a stretched glyph when variants run out, and the result is centred on the math
 * axis.
 */
package math.layout;

public final class SymbolAtom extends Atom {
    public final SymbolRef symbol;
    public final int repeatCount;

    public SymbolAtom(SymbolRef symbol, int repeatCount) {
        this.symbol = symbol;
        this.repeatCount = repeatCount;
    }

    public final Box layout(LayoutEnv env) {
        Box ch;

        if (repeatCount > 4) {
            ch = symbol.layout(env);
        } else {
            int size = env.style;
            FontSystem fontSystem = env.font;
            GlyphRef glyph = fontSystem.getChar(symbol.name, size);
            int count = 1;

            while (count <= repeatCount && fontSystem.hasNextLarger(glyph)) {
                glyph = fontSystem.getNextLarger(glyph, size);
                ++count;
            }

            float maxLength;
            // Reached when variants run out first: with repeatCount 2 and one larger variant,
            // count stops at 2 and the symbol is stretched to twice the height plus depth of 'A'.
            if (count <= repeatCount && !fontSystem.hasNextLarger(glyph)) {
                GlyphRef ref = fontSystem.getCharFromFont('A', "mathnormal", size);
                maxLength = (ref.metrics.height + ref.metrics.depth) * repeatCount;
                ch = MathTextUtils.layoutStretched(symbol.name, env, maxLength);
            } else {
                ch = new CharBox(glyph);
            }
        }

        BoxRow result = new BoxRow(null, null, 0);
        float height = ch.height;
        float total = ch.depth + height;
        int size = env.style;
        // Height 8, depth 2 and axis 2.5 give a shift of -5 + 8 - 2.5 = 0.5.
        ch.shift = -total / 2.0F + height - env.font.getAxisHeight(size);
        result.add(ch);
        return result;
    }
}
