// Stand-in for the LaTeX renderer's internals, which the served package keeps non-public: a laid-out box.
package math.layout;

public class Box {
    public float width, height, depth, shift;
    public int type = -1;
}
