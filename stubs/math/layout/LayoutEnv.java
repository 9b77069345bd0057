// Stand-in for the LaTeX renderer's internals, which the served package keeps non-public: the style,
// font and text width that a layout runs in.
package math.layout;

public class LayoutEnv {
    public int style;
    public FontSystem font;
    public float textWidth = Float.POSITIVE_INFINITY;
}
