/*
 * A single button drives the recording. The first press asks for the microphone permission if
 * needed, otherwise it starts recording to the path in TakeVoice_PATH; the next press stops and
 * releases the recorder and returns that path.
 */
package m.client.library.plugin.media;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.widget.Button;

import com.telletra.spb_android.R;

/**
 * The voice recorder that wnTakeVoice opens (extra TakeVoice_PATH: the file to record to): the button starts
 * recording, pressed again it stops and hands the file back (RESULT_OK, TakeVoice_PATH); back cancels.
 */
public class VoiceRecordActivity extends Activity {
    private MediaRecorder recorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(m.client.android.library.core.R.layout.plugin_media_voice_record);
        Button button = findViewById(R.id.button);
        button.setOnClickListener(v -> {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // After the permission dialog nothing starts; the user presses the button again.
                requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 1);
            } else if (recorder == null) {
                record();
                button.setText(m.client.android.library.core.R.string.plugin_media_voice_stop);
            } else {
                // stop finishes writing the file before release, so the returned path holds the
                // complete recording.
                recorder.stop();
                recorder.release();
                recorder = null;
                setResult(RESULT_OK, new Intent().putExtra("TakeVoice_PATH", getIntent().getStringExtra("TakeVoice_PATH")));
                finish();
            }
        });
    }

    private void record() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // MediaRecorder needs source, format, encoder and output set in this order before prepare.
        recorder.setOutputFile(getIntent().getStringExtra("TakeVoice_PATH"));
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // If prepare or start fails, the recorder is dropped, so a later press starts over.
            recorder.release();
            recorder = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving by back while recording still frees the recorder; no result is set, so the
        // caller gets RESULT_CANCELED.
        if (recorder != null) {
            recorder.release();
        }
        super.onDestroy();
    }
}
