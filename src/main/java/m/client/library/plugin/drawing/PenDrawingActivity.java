/*
 * Sets the orientation and layout, wires OK to save and Cancel to finish, and on save writes the
 * canvas bitmap to a timestamped file. It then returns the callback data through
 * CommonLibHandler's back parameter.
 */
package m.client.library.plugin.drawing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.telletra.spb_android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.utils.CommonLibUtil;

/**
 * Drawing on a blank canvas (extras: doneCB, savePoint, format PNG|JPG, orientation). Save writes the picture under
 * <app files>/drawing and hands CBFUNC (doneCB), CBSTATUS, CBSAVE (savePoint) and CBSAVEIMAGEPATH back as the
 * back parameters that WNInterfaceDrawing reads; cancel returns RESULT_CANCELED.
 */
public class PenDrawingActivity extends Activity {
    protected DrawingView drawingView;

    /**
     * Subclasses override this to use another layout, which must contain drawing_view, btnOk and
     * btnCancel.
     */
    protected int layout() {
        return R.layout.plugin_drawing_penlayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonLibUtil.setOrientation(this, getIntent().getStringExtra("orientation"));
        setContentView(layout());
        drawingView = findViewById(m.client.android.library.core.R.id.drawing_view);
        findViewById(R.id.btnOk).setOnClickListener(v -> save());
        // Finishing without setResult returns RESULT_CANCELED.
        findViewById(R.id.btnCancel).setOnClickListener(v -> finish());
    }

    private void save() {
        // A missing format becomes the text "null" and so gives PNG; JPG and JPEG both give JPEG.
        boolean jpeg = String.valueOf(getIntent().getStringExtra("format")).toUpperCase().startsWith("JP");
        String dir = CommonLibHandler.getInstance().getExternalFilesDir();
        // Uses the external files dir when available and internal files otherwise; a millisecond
        // timestamp names the file under drawing/.
        File file = new File(dir == null ? getFilesDir().getAbsolutePath() : dir, "drawing/"
                + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + (jpeg ? ".jpg" : ".png"));
        // Creates drawing/ first, because FileOutputStream does not create directories.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 applies to JPEG; PNG ignores it.
            drawingView.picture().compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Toast.makeText(this, R.string.plugin_drawing_cannot_loading, Toast.LENGTH_SHORT).show();
            // On failure the screen stays open and no result is set, so the user can try again.
            return;
        }
        Parameters back = new Parameters();
        back.putParam("CBFUNC", getIntent().getStringExtra("doneCB"));
        back.putParam("CBSTATUS", "SUCCESS");
        back.putParam("CBSAVE", getIntent().getStringExtra("savePoint"));
        back.putParam("CBSAVEIMAGEPATH", file.getAbsolutePath());
        // The back parameters are stored before finish, so they are in place when the calling
        // screen gets RESULT_OK.
        CommonLibHandler.getInstance().setBackParameter(back.getParamString());
        setResult(RESULT_OK);
        finish();
    }
}
