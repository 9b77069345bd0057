// Stand-in for the LaTeX renderer's internals, which the served package keeps non-public: rows of
// atoms.
package math.layout;

import java.util.ArrayList;
import java.util.LinkedList;

public class AtomRows {
    public final ArrayList<LinkedList<Atom>> rowList = new ArrayList<>();
    public int rowCount;
}
