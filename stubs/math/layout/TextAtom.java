// Stand-in for the LaTeX renderer's internals, which the served package keeps non-public: rows laid
// out as plain text, one box a row.
package math.layout;

public class TextAtom extends Atom {
    public final boolean vertical;
    public final AtomRows rows;
    public final String text;
    public final boolean wrap;

    public TextAtom(boolean vertical, AtomRows rows, String text, boolean wrap) {
        this.vertical = vertical;
        this.rows = rows;
        this.text = text;
        this.wrap = wrap;
    }

    @Override
    public Box layout(LayoutEnv env) {
        BoxList list = new BoxList();
        for (int i = 0; i < rows.rowCount; i++) {
            BoxRow row = new BoxRow(null, null, 0);
            for (Atom atom : rows.rowList.get(i)) row.add(atom.layout(env));
            list.add(row);
        }
        return list;
    }
}
