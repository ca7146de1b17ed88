package m.client.library.plugin.push;

import com.telletra.spb_android.PushMessageActivity;

/**
 * The screen a tap on the push library's notifications opens (reached by name). It takes the same extras as the
 * app's PushMessageActivity (JSON, PSID, TITLE, EXT, PUSH_TYPE) and does its work: the read confirm, then the route
 * by the EXT type.
 */
public class PushMessageManager_basic extends PushMessageActivity {
}
