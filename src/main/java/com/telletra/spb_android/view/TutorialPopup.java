/*
 * Shows the tutorial as a full-screen dialog with no title, with its pages supplied by a
 * TutorialViewAdapter built around this dialog. onCreate inflates the layout and then creates the
 * adapter. It wires the adapter's finish and skip actions to dismiss and hands over the ten images
 * and the description array. Only after that does it call refresh.
 */
package com.telletra.spb_android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.telletra.spb_android.R;
import com.telletra.spb_android.adapter.TutorialViewAdapter;

public class TutorialPopup extends Dialog {

	private static final String TAG=TutorialPopup.class.getSimpleName();
	private final int[] arrDrawable = new int[]{R.drawable.tuto_01,R.drawable.tuto_02,R.drawable.tuto_03,R.drawable.tuto_04,R.drawable.tuto_05,R.drawable.tuto_06
			,R.drawable.tuto_07,R.drawable.tuto_08,R.drawable.tuto_09,R.drawable.tuto_10};
	/**
	 * This array is empty, so the adapter gets no description resources alongside the ten images.
	 */
	private int[] arrDescription = new int[]{};
	private TutorialViewAdapter adt;

	public TutorialPopup(Context context) {
		super(context, R.style.DialogTheme);
	}

	public TutorialPopup(Context context, int theme) {
		super(context, theme);
	}

	protected TutorialPopup(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setContentView(R.layout.tutorial_layout);
		// The adapter is created after setContentView, so the inflated layout already belongs to
		// this dialog. Its listeners and arrays are set before refresh is called.
		adt = new TutorialViewAdapter(this);
		adt.setFinishClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		adt.setSkipClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		adt.setArrDrawable(arrDrawable);
		adt.setArrText(arrDescription);
		adt.refresh();
	}
}
