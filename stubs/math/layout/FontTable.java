// Stand-in for the LaTeX renderer's internals, which the served package keeps non-public: one font's
// character map, metrics and extension parts (top, middle, repeat, bottom).
package math.layout;

import java.util.HashMap;

public class FontTable {
    public HashMap<Character, Character> charMap;
    public float[][] charMetrics;
    public int[][] extensions;
}
