/*
 * Gives the single hook the scanner calls on the main thread with each code it reads.
 */
package m.client.library.plugin.qr.view.zxing;

import androidx.annotation.NonNull;

import com.google.zxing.Result;

/** Told each code the scanner reads. */
public interface DecodeCallback {
    void onDecoded(@NonNull Result result);
}
