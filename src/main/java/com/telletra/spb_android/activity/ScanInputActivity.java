/*
 * Lets the user type a device number by hand and returns it to the calling screen. OK is accepted
 * only when StringUtils.isNumeric passes; it sends the text back under IN_S_INPUT with RESULT_OK.
 * The top-bar back button, the cancel button and the back key all end with RESULT_CANCELED.
 */
package com.telletra.spb_android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telletra.spb_android.R;
import com.telletra.spb_android.utills.StringUtils;

public class ScanInputActivity extends Activity {

    public static final int REQ_CODE = 20000;

    public static final String IN_S_INPUT = "IN_S_INPUT";
    public static final String IN_B_DIRECT_INPUT = "IN_B_DIRECT_INPUT";

    private EditText etInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_input_activity);

        etInput = findViewById(R.id.et_input_device);
        etInput.setContentDescription("자전거 번호 입력");
        TextView tvHeader = findViewById(R.id.tv_scan_header);
        tvHeader.setText(R.string.title_header_input_manually);

        Button itemBack = findViewById(R.id.topbar_back_button);
        itemBack.setOnClickListener(v -> invokeCancelWithResult());

        Button btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(v -> invokeCancelWithResult());

        Button btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(v -> {
            String sInput = etInput.getText().toString();
            // Input that is not numeric keeps the screen open and shows a toast so the user can
            // retry. Whether an empty string passes is up to StringUtils.isNumeric.
            if (StringUtils.isNumeric(sInput)) {
                invokeConfirmWithResult(sInput);
            } else {
                Toast.makeText(getBaseContext(), R.string.str_please_current_input_device_number, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The result carries the raw typed text; for example, "1234" is returned under IN_S_INPUT.
     */
    private void invokeConfirmWithResult(String sInput) {
        Intent intent = new Intent();
        intent.putExtra(IN_S_INPUT, sInput);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void invokeCancelWithResult() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Back goes through the same cancel path as the two buttons, so every way out other than OK
     * gives the same result.
     */
    @Override
    public void onBackPressed() {
        invokeCancelWithResult();
    }
}
