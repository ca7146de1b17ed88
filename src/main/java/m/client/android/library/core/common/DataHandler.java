/*
 * Holds a request body as JSON text, with a null body stored as an empty JSON object, so toString
 * never returns null.
 */
package m.client.android.library.core.common;

/** The body of a data request, as JSON text. */
public class DataHandler {
    private final String data;

    public DataHandler(String data) {
        this.data = data == null ? "{}" : data;
    }

    @Override
    public String toString() {
        return data;
    }
}
