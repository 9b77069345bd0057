// Stand-in for the LaTeX renderer's internals, which the served package keeps non-public: a space
// of the given unit, width and height.
package math.layout;

public class SpaceGlue extends Atom {
    public final int unit;
    public final float width, height;

    public SpaceGlue(int unit, float width, float height) {
        this.unit = unit;
        this.width = width;
        this.height = height;
    }

    @Override
    public Box layout(LayoutEnv env) {
        Box box = new Box();
        box.width = width;
        box.height = height;
        return box;
    }
}
