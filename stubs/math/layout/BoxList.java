// Stand-in for the LaTeX renderer's internals, which the served package keeps non-public: boxes stacked
// one under another; height and depth add up over the children.
package math.layout;

import java.util.ArrayList;

public class BoxList extends Box {
    public final ArrayList<Box> children = new ArrayList<>();

    public void add(Box box) {
        insert(children.size(), box);
    }

    public void insert(int index, Box box) {
        children.add(index, box);
        height += box.height;
        depth += box.depth;
    }
}
