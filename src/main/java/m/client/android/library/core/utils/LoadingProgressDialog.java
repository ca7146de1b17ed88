/*
 * Builds a modal wait dialog whose message is the app string resource mp_please_wait. It is not
 * cancelable, so neither back nor an outside tap closes it, and callers must dismiss it
 * themselves.
 */
package m.client.android.library.core.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** The spinner shown while a page loads. */
public class LoadingProgressDialog extends ProgressDialog {
    public LoadingProgressDialog(Context context) {
        super(context);
        setMessage(CommonLibUtil.getResourceString(context, "mp_please_wait"));
        setCancelable(false);
    }
}
