/*
 * Shows a one-button dialog built from the dialog_custom_pointinfo layout, with the button label
 * taken from the constructor. Pressing the button calls the optional listener and then dismisses
 * the dialog.
 */
package com.telletra.spb_android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telletra.spb_android.R;

public class CustomDialogPointInfo extends Dialog {

	TextView txtMsg;
	Button btnOK;
	String strMsg;
	String strBtn;

	public interface onDialogBtnClickListener {
		void onOKClick();
	}

	private CustomDialog.onDialogBtnClickListener listener;

	/**
	 * Takes the listener type declared in CustomDialog, so one listener object can serve both
	 * dialogs.
	 */
	public void setListener(CustomDialog.onDialogBtnClickListener listener) {
		this.listener = listener;
	}

	public CustomDialogPointInfo(Context context, String btn) {
		super(context);
		// Only the button label is passed in, so the message shown is the layout's own text.
		this.strBtn = btn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom_pointinfo);

		btnOK = findViewById(R.id.btnOk);
		// Forced visible in code, whatever visibility the layout gives the button.
		btnOK.setVisibility(View.VISIBLE);

		if (strMsg != null)
			txtMsg.setText(strMsg);
			if (strBtn != null)
				btnOK.setText(strBtn);

			btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onOKClick();
						dismiss();
					} else {
						dismiss();
					}
				}
			});
	}
}
