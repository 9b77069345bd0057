/*
 * Lays out rows as boxes spread across the text width, placing each row's first atom by a spacing
 * code and putting shared glue between rows. An unbounded width, or style 2, hands everything to
 * TextAtom instead.
 */
package math.layout;

public final class RowAtom extends Atom {
    public static final SpaceGlue spaceGlue = new SpaceGlue(1, 0.0F, 1.0F);

    public final AtomRows rows;
    public final int style;
    public final boolean vertical;

    public RowAtom(boolean vertical, AtomRows rows, int style) {
        this.vertical = vertical;
        this.rows = rows;
        this.style = style;
    }

    public final Box layout(LayoutEnv env) {
        float width = env.textWidth;
        if (width == Float.POSITIVE_INFINITY || style == 2) {
            return new TextAtom(vertical, rows, "", false).layout(env);
        }

        BoxList mainBox = new BoxList();
        // At least one row holding an atom is needed, and only element 0 of each row is laid out.
        Atom firstElement = rows.rowList.get(0).get(0);

        int align = 0;
        if (style == 1) {
            align = 2;
        }

        // An explicit spacingType wins; otherwise the first row defaults to 0, middle rows to 2
        // and the last row to 1, with 2 for both ends when style is 1.
        int firstElementSpacing = firstElement.spacingType == -1 ? align : firstElement.spacingType;
        mainBox.add(new BoxRow(firstElement.layout(env), width, firstElementSpacing));
        Box horizontalGlue = spaceGlue.layout(env);
        // With rowCount 3 the loop handles row 1 only; with rowCount 1 only the first box is
        // added.
        int n = rows.rowCount - 1;

        for (int i = 1; i < n; ++i) {
            Atom element = rows.rowList.get(i).get(0);
            int spacingType = element.spacingType == -1 ? 2 : element.spacingType;
            mainBox.add(horizontalGlue);
            mainBox.add(new BoxRow(element.layout(env), width, spacingType));
        }

        if (rows.rowCount > 1) {
            Atom lastElement = rows.rowList.get(rows.rowCount - 1).get(0);
            int lastElementSpacing = lastElement.spacingType == -1 ? (style == 1 ? 2 : 1) : lastElement.spacingType;
            mainBox.add(horizontalGlue);
            mainBox.add(new BoxRow(lastElement.layout(env), width, lastElementSpacing));
        }

        // Height and depth each become half the total, so a list 10 tall sits 5 above and 5 below
        // the baseline.
        mainBox.depth = mainBox.height = (mainBox.height + mainBox.depth) / 2.0F;
        return mainBox;
    }
}
