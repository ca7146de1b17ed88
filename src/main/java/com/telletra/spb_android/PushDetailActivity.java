/*
 * Shows one stored push message passed in the launching Intent's extras and lets the user delete
 * it. Deletion goes through a confirmation dialog and removes the database row by msgkey. It then
 * sets PushListActivity.init to 0, so the list rebuilds from the database on its next onResume. An
 * image is fetched asynchronously only when an img extra is present.
 */
package com.telletra.spb_android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletra.spb_android.db.DBUtils;
import com.telletra.spb_android.dialog.CustomTwoBtnDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PushDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.activity_detail);


	    // PushListActivity puts msgkey only for type "0" items and img only for type "1" items, so
	    // one of them is null on each launch. It is final because the dialog listener captures it.
	    final String msgkey = getIntent().getStringExtra("msgkey");
	    String title = getIntent().getStringExtra("title");
	    String message = getIntent().getStringExtra("message");

	    TextView msgkeyText = findViewById(R.id.text_detail_msgkey);
	    msgkeyText.setText(msgkey);

	    TextView textview = findViewById(R.id.text_detail_title);
	    textview.setText(title);

	    TextView messageview = findViewById(R.id.text_detail_message);
	    messageview.setText(message);

	    TextView deleteview = findViewById(R.id.text_detail_delete);

	    deleteview.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    // OK removes the row and finishes the screen; Cancel only dismisses the dialog.
		    final CustomTwoBtnDialog descDialog = new CustomTwoBtnDialog(PushDetailActivity.this, "\uc0ad\uc81c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
		    descDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		    descDialog.setListener(new CustomTwoBtnDialog.onDialogBtnClickListener() {

			@Override
			public void onOKClick() {
			    Log.i("DB", "Delete Res : " + DBUtils.getDbOpenHelper(PushDetailActivity.this).deletePushMSG(msgkey));
			    // Makes PushListActivity reload its list on its next onResume instead of showing
			    // the deleted entry.
			    PushListActivity.init = 0;
			    
			    finish();
			}

			@Override
			public void onCancelClick() {
			    descDialog.dismiss();
			}
		    });
		    descDialog.show();
		}
	    });

	    String imgurl = getIntent().getStringExtra("img");
	    
	    // A null or empty img skips the loader entirely, and the image view keeps whatever state
	    // the layout gives it.
	    if(!TextUtils.isEmpty(imgurl)) {
		final ImageView image = findViewById(R.id.image_detail_img);
		
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this).build();
		ImageLoader.getInstance().init(configuration);
		// The bitmap arrives on the listener callback, and only then is the view filled and made
		// visible.
		ImageLoader.getInstance().loadImage(imgurl,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						image.setImageBitmap(loadedImage);
						image.setVisibility(View.VISIBLE);
					}
				});
	    }
	}

}
