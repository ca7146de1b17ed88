/*
 * Runs the pen drawing screen with its own layout and loads the picture at extra path as the
 * background.
 */
package m.client.library.plugin.drawing;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.telletra.spb_android.R;

import java.io.FileInputStream;

/** Drawing over the picture at extra "path"; saving and the result are those of PenDrawingActivity. */
public class ImageDrawingActivity extends PenDrawingActivity {
    @Override
    protected int layout() {
        return R.layout.plugin_drawing_drawinglayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate inflates layout() and finds drawingView, so it must run before
        // setPicture.
        super.onCreate(savedInstanceState);
        try (FileInputStream in = new FileInputStream(getIntent().getStringExtra("path"))) {
            drawingView.setPicture(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            // A missing path or an unreadable file leaves a blank canvas after the toast; an
            // undecodable image gives a null bitmap, which is also blank.
            Toast.makeText(this, R.string.plugin_drawing_cannot_loading, Toast.LENGTH_SHORT).show();
        }
    }
}
