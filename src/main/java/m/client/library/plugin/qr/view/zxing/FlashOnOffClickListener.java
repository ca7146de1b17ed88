/*
 * Each click flips the torch based on the state the scanner last applied; on a camera without a
 * torch, clicks change nothing.
 */
package m.client.library.plugin.qr.view.zxing;

import android.view.View;

/** Turns the scanner's torch on when it is off, and off when it is on. */
public class FlashOnOffClickListener implements View.OnClickListener {

    private final CodeScanner scanner;

    public FlashOnOffClickListener(CodeScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onClick(View view) {
        scanner.setFlashEnabled(!scanner.isFlashEnabled());
    }
}
