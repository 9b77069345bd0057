package math.layout;

public abstract class Atom implements Cloneable {
    public int spacingType = -1;
    public int atomType = 0;
    public int priority = 1;
    /**
     * This is the method responsible to return a Box that will be placed
     * in the big box hierarchy
     *
     * @param env the environment used to render the Atom
     * @return a Box containing the graphic representation of the Atom
     */
    public abstract Box layout(LayoutEnv env);

    public int getAtomType() {
        return atomType;
    }

    /**
     * Shallow copy through Object.clone, so atoms this one refers to stay shared with the copy.
     * Returns null only if super.clone throws.
     */
    public final Atom clone() {
        try {
            return (Atom)super.clone();
        }
        catch (Exception e) {
            return null;
        }
    }

    public int getAtomKind() {
        return atomType;
    }
}
