/*
 * Holds one JSON object as given, with no parsing or copying.
 */
package formula;

import org.json.JSONObject;

/** Coverage matrix entry read from JSON. */
public final class PendingFormula {
    public final JSONObject json;

    public PendingFormula(JSONObject o) {
        json = o;
    }
}
