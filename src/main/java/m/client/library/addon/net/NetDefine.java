package m.client.library.addon.net;

/** Network add-on switches. */
public class NetDefine {
    /** Whether requests apply the network timeout. */
    public static boolean useTimeout = true;
}
