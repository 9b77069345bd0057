// Stand-in for the LaTeX renderer's internals, which the served package keeps non-public: a row that
// keeps the box, width and alignment it is given.
package math.layout;

public class BoxRow extends BoxList {
    public final int alignment;

    public BoxRow(Box box, Float width, int alignment) {
        if (box != null) add(box);
        if (width != null) this.width = width;
        this.alignment = alignment;
    }
}
