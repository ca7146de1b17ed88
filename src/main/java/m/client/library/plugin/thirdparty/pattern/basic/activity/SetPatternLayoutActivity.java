/*
 * Sets a new pattern in two rounds on the shared pattern layout. The first valid drawing is held,
 * and a second equal drawing saves it through PatternLockUtils. The screen then finishes with
 * SUCCESS and the pattern's hash as KEY_CODE. A mismatch starts over from the first round, and
 * back or close sends CANCEL.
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

/** Sets a new pattern: drawn twice the same (4 dots at least), it is saved; the result goes back under REQUEST_SET_PATTERN. */
public class SetPatternLayoutActivity extends Activity implements PatternView.OnPatternListener {
    private TextView message;
    private PatternView patternView;
    /**
     * The first drawing. It is null until a drawing of at least four cells is taken, and null
     * again after a mismatch.
     */
    private List<Integer> first;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_3rdparty_pattern_base_activity);
        ((TextView) findViewById(R.id.pl_title_text)).setText(R.string.pl_reg_title);
        message = findViewById(R.id.pl_message_text);
        message.setText(R.string.pl_draw_pattern);
        patternView = findViewById(R.id.pl_pattern);
        patternView.setOnPatternListener(this);
        findViewById(R.id.pl_close_btn).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onPatternDetected(List<Integer> pattern) {
        // Checked before the round: a short drawing in the second round leaves first in place, so
        // the user only repeats that round.
        if (pattern.size() < 4) {
            message.setText(R.string.pl_pattern_too_short);
            patternView.clearPattern(true);
        } else if (first == null) {
            // Safe to keep, because PatternView hands out a copy that its next touch does not
            // clear.
            first = pattern;
            message.setText(R.string.pl_confirm_pattern);
            // Erases the drawing at once without the error colour, ready for the repeat.
            patternView.clearPattern(false);
        } else if (first.equals(pattern)) {
            // Saved before the result is set, so the caller finds the new pattern stored.
            PatternLockUtils.setPattern(pattern, this);
            setResult(WNInterfaceThirdPartyPattern.REQUEST_SET_PATTERN,
                    new Intent().putExtra("KEY_RESULT", "SUCCESS").putExtra("KEY_CODE", PatternLockUtils.patternToSha(pattern)));
            finish();
        } else {
            // Any mismatch discards the first drawing, and the next drawing becomes a new first.
            first = null;
            message.setText(R.string.pl_wrong_pattern);
            patternView.clearPattern(true);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(WNInterfaceThirdPartyPattern.REQUEST_SET_PATTERN, new Intent().putExtra("KEY_RESULT", "CANCEL"));
        finish();
    }
}
