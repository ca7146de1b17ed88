/*
 * Shows the shared pattern layout and checks each drawn pattern against the saved hash through
 * PatternLockUtils. It finishes with an Intent carrying KEY_RESULT SUCCESS and KEY_CODE, the
 * pattern's hash. The close button and back both finish with CANCEL. A wrong pattern never ends
 * the screen, so tries are unlimited.
 */
package m.client.library.plugin.thirdparty.pattern.basic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.telletra.spb_android.R;

import java.util.List;

import m.client.library.plugin.thirdparty.pattern.basic.WNInterfaceThirdPartyPattern;
import m.client.library.plugin.thirdparty.pattern.basic.util.PatternLockUtils;
import m.client.library.plugin.thirdparty.pattern.basic.view.PatternView;

/** Asks for the saved pattern until it is drawn or the screen is closed; the result goes back under REQUEST_CONFIRM_PATTERN. */
public class ConfirmPatternLayoutActivity extends Activity implements PatternView.OnPatternListener {
    private TextView message;
    private PatternView patternView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_3rdparty_pattern_base_activity);
        ((TextView) findViewById(R.id.pl_title_text)).setText(R.string.pl_confirm_title);
        message = findViewById(R.id.pl_message_text);
        message.setText(R.string.pl_draw_pattern_to_unlock);
        patternView = findViewById(R.id.pl_pattern);
        patternView.setOnPatternListener(this);
        // Routed through onBackPressed so the close button and back both send the same CANCEL
        // result.
        findViewById(R.id.pl_close_btn).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onPatternDetected(List<Integer> pattern) {
        if (PatternLockUtils.isPatternCorrect(pattern, this)) {
            // The result code is the request constant, not RESULT_OK, so the caller must compare
            // against REQUEST_CONFIRM_PATTERN.
            setResult(WNInterfaceThirdPartyPattern.REQUEST_CONFIRM_PATTERN,
                    new Intent().putExtra("KEY_RESULT", "SUCCESS").putExtra("KEY_CODE", PatternLockUtils.patternToSha(pattern)));
            finish();
        } else {
            message.setText(R.string.pl_wrong_pattern);
            // Keeps the wrong drawing shown in red until the next touch starts a new one.
            patternView.clearPattern(true);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(WNInterfaceThirdPartyPattern.REQUEST_CONFIRM_PATTERN, new Intent().putExtra("KEY_RESULT", "CANCEL"));
        finish();
    }
}
