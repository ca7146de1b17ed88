/*
 * Builds a non-cancelable AlertDialog with a message and up to two buttons, each with its own
 * listener.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Builds the library's alert dialogs; the callers show them. A null button text leaves that button out. */
public class ShowPopup {
    public static AlertDialog showAlertDialog(Context context, String message, String positive, String negative,
                                              DialogInterface.OnClickListener positiveListener,
                                              DialogInterface.OnClickListener negativeListener) {
        // setCancelable(false) keeps the back key and outside touches from closing the dialog, so
        // only a button or code dismisses it. With both button texts null, nothing inside the
        // dialog can close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(false);
        if (positive != null) {
            builder.setPositiveButton(positive, positiveListener);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, negativeListener);
        }
        // create builds the dialog without showing it, so the caller must call show.
        return builder.create();
    }
}
