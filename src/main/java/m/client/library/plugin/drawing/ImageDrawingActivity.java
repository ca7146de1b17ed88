package m.client.library.plugin.drawing;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.telletra.spb_android.R;

/** Drawing over the picture at extra "path"; saving and the result are those of PenDrawingActivity. */
public class ImageDrawingActivity extends PenDrawingActivity {
    @Override
    protected int layout() {
        return R.layout.plugin_drawing_drawinglayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawingView.setPicture(BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
    }
}
