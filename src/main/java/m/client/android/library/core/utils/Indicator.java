package m.client.android.library.core.utils;

/** A network progress indicator; the network managers keep a field of this type (the requests show a ProgressDialog). */
public class Indicator {
}
