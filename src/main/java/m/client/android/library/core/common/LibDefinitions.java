/*
 * Holds the fixed texts of network failures; AsyncHttpNetwork reports ERROR_MSG_CANT_FIND_NETWORK
 * with code 9996 when a request has no address. The fields are not final, so code can replace them
 * at run time.
 */
package m.client.android.library.core.common;

public class LibDefinitions {
    /** Messages of network failures. */
    public static class messages {
        public static String ERROR_MSG_CANT_FIND_NETWORK = "Cannot connect to the network.";
        public static String ERROR_MSG_WAITING_TIMEOUT = "The server did not answer in time.";
        public static String ERROR_MSG_TRANSFERING_NETWORK = "An error occurred while transferring data.";
    }
}
