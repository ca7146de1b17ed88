/*
 * A PIN pad built in code. Each key tap updates the typed digits and the dots. When the set length
 * is reached, auth mode finishes with the outcome of comparing against the stored "pin", and
 * register mode asks for the PIN again before storing it. Every outcome goes back through
 * finish(String). The result code tells register from auth.
 */
package m.client.library.plugin.thirdparty.pin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telletra.spb_android.R;

import m.client.android.library.core.utils.CommonLibUtil;
import m.client.library.plugin.thirdparty.pin.basic.WNInterfaceThirdPartyPin;

/**
 * A PIN pad (extras: command KEY_REGISTER or KEY_AUTH, length). Register takes the PIN twice the same and stores it
 * encrypted as "pin"; auth checks it against the stored one. The result (KEY_RESULT SUCCESS / FAIL / CANCEL, and pin:
 * the stored, encrypted value) goes back with the request code as the result code.
 */
public class PinActivity extends Activity {
    /**
     * Digits typed in the current round. It is emptied whenever the round reaches the full length.
     */
    private final StringBuilder typed = new StringBuilder();
    private boolean register;
    private int length;
    /**
     * The first entry during registration; null before it and after a mismatch.
     */
    private String first;
    private TextView title;
    private TextView descript;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_3rdparty_pin_activity);
        register = "KEY_REGISTER".equals(getIntent().getStringExtra("command"));
        // The length extra must be a decimal string; a missing or non-numeric one makes parseInt
        // throw.
        length = Integer.parseInt(getIntent().getStringExtra("length"));
        title = findViewById(R.id.pin_title);
        descript = findViewById(R.id.pin_descript);
        title.setText(getString(register ? m.client.android.library.core.R.string.plugin_pin_register
                : m.client.android.library.core.R.string.plugin_pin_auth, length));
        ViewGroup pad = findViewById(R.id.pin_lock_view);
        for (int i = 1; i <= 11; i++) {
            // The i % 11 % 10 maps i = 1..9 to digits 1..9 and i = 11 to 0, and i = 10 becomes the
            // delete key (null). The pad order is 1-9, delete, 0.
            final String key = i == 10 ? null : String.valueOf(i % 11 % 10);
            TextView button = (TextView) getLayoutInflater().inflate(key == null ? R.layout.plugin_3rdparty_pin_layout_delete_item
                    : R.layout.plugin_3rdparty_pin_layout_number_item, pad, false);
            if (key != null) {
                button.setText(key);
            }
            button.setOnClickListener(v -> onKey(key));
            pad.addView(button);
        }
        showDots();
    }

    private void showDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Example: length 4 with two typed gives "●●○○".
            dots.append(i < typed.length() ? '●' : '○');
        }
        descript.setText(dots);
    }

    private void onKey(String key) {
        if (key == null) {
            // Delete on an empty entry does nothing.
            if (typed.length() > 0) {
                typed.setLength(typed.length() - 1);
            }
        } else if (typed.length() < length) {
            // Digits beyond the length are ignored.
            typed.append(key);
        }
        showDots();
        if (typed.length() < length) {
            return;
        }
        String pin = typed.toString();
        // Cleared before the branches, so every following round starts empty.
        typed.setLength(0);
        if (!register) {
            finish(pin.equals(CommonLibUtil.getVariableFromStorage("pin", this, true)) ? "SUCCESS" : "FAIL");
        } else if (first == null) {
            first = pin;
            title.setText(m.client.android.library.core.R.string.plugin_pin_again);
            showDots();
        } else if (first.equals(pin)) {
            CommonLibUtil.setVariableToStorage("pin", pin, this, true);
            finish("SUCCESS");
        } else {
            // A mismatch drops the first entry, so registration restarts from the first round.
            first = null;
            title.setText(m.client.android.library.core.R.string.plugin_pin_mismatch);
            showDots();
        }
    }

    private void finish(String result) {
        Intent data = new Intent().putExtra("KEY_RESULT", result);
        if ("SUCCESS".equals(result)) {
            data.putExtra("pin", CommonLibUtil.getVariableFromStorageEncValue("pin", this));
        }
        // The result code is the request constant for the mode, not RESULT_OK.
        setResult(register ? WNInterfaceThirdPartyPin.REQUEST_REGISTER : WNInterfaceThirdPartyPin.REQUEST_AUTH, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always ends with CANCEL, even partway through registration.
        finish("CANCEL");
    }
}
