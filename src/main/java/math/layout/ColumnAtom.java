/*
 * Wraps a body atom as one table column, reading a column spec string into an alignment code and a
 * count of vertical rule characters; layout returns the body's box, or a BoxRow built from it when
 * kerning is non-zero, and sets a fixed type on it.
 */
package math.layout;

public class ColumnAtom extends Atom {

    public final int alignment;

    // length of the last run of '|' after the first alignment letter
    public int verticalRules = 0;
    public int endIndex, startIndex;

    public final int columnCount;
    public final Atom body;

    public float kerning = 0;


    public ColumnAtom(int columnCount, String colSpec, Atom body) {

        this.columnCount = columnCount < 1 ? 1 : columnCount;
        this.body = body;

        // read the alignment letters and count '|' separators
        int align = 2;
        boolean isFirst = true;
        // The last of l, c, r wins, giving 0, 2 or 1, with 2 for an empty spec; a '|' run before
        // any letter is not counted, so "|l||c" gives alignment 2 and verticalRules 2.
        for (int i = 0, len = colSpec.length(); i<len; i++) {
            switch (colSpec.charAt(i)) {
                case 'l':
                    align = 0;
                    isFirst = false;
                    break;
                case 'c':
                    align = 2;
                    isFirst = false;
                    break;
                case 'r':
                    align = 1;
                    isFirst = false;
                    break;
                case '|':
                    // count consecutive '|' characters
                    if (!isFirst) verticalRules = 1;
                    while ((i+1 < len) && (colSpec.charAt(i+1)=='|')) {
                        if (!isFirst) verticalRules++;
                        i++;
                    }
                    break;
            }
        }
        alignment = align;
    }


    public Box layout(LayoutEnv env) {
        Box result;

        // With zero kerning the body's own box is returned, so its type field is overwritten.
        if (kerning == 0) result = body.layout(env);
        else result = new BoxRow(body.layout(env), kerning, alignment);

        result.type = 12;

        return result;
    }
}
