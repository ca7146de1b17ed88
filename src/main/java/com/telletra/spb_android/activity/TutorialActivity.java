/*
 * Shows a ten-page image tutorial through TutorialViewAdapter with no description text. Both the
 * finish and skip listeners close the activity. The adapter gets its listeners and arrays first,
 * and refresh is called last so it applies them.
 */
package com.telletra.spb_android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.telletra.spb_android.R;
import com.telletra.spb_android.adapter.TutorialViewAdapter;

public class TutorialActivity extends Activity {
	private final int[] arrDrawable = {R.drawable.tuto_01, R.drawable.tuto_02, R.drawable.tuto_03,  R.drawable.tuto_04,  R.drawable.tuto_05
		                              , R.drawable.tuto_06, R.drawable.tuto_07, R.drawable.tuto_08,  R.drawable.tuto_09,  R.drawable.tuto_10 };
	/**
	 * Empty, so no description text is supplied for any of the ten images.
	 */
	private int[] arrDescription = {};
	
	private TutorialViewAdapter adapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_layout);
        
        adapter = new TutorialViewAdapter(this);
        adapter.setFinishClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        adapter.setSkipClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        adapter.setArrDrawable(arrDrawable);
        adapter.setArrText(arrDescription);
        // Called after both arrays are set so the adapter builds its pages from them.
        adapter.refresh();
    }
}
