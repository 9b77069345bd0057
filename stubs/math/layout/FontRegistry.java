// Stand-in for the LaTeX renderer's internals, which the served package keeps non-public: the
// registered fonts.
package math.layout;

import java.util.HashMap;

public final class FontRegistry {
    public static final HashMap entries = new HashMap();
}
