/*
 * Checks that FormulaCache keeps at most 48 entries and evicts the least recently used one.
 * Reading k0 before adding k48 makes k1 the eldest, so k1 is dropped and k0 stays.
 */
package formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FormulaCacheTest {
    @Test
    public void keepsTheLast48UsedResults() {
        FormulaCache cache = new FormulaCache(16, 0.75f, true);
        for (int i = 0; i < 48; i++) cache.put("k" + i, null);
        cache.get("k0");
        cache.put("k48", null);
        assertEquals(48, cache.size());
        assertTrue(cache.containsKey("k0"));
        assertFalse(cache.containsKey("k1"));
    }
}
