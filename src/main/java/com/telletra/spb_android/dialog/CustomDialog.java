/*
 * Shows a one-button dialog whose message and button label come from the constructor. They are
 * applied in onCreate after the layout is set, and a null value keeps the layout's own text.
 * Pressing the button calls the optional listener and then dismisses the dialog.
 */
package com.telletra.spb_android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telletra.spb_android.R;

public class CustomDialog extends Dialog {

	TextView txtMsg;
	Button btnOK;
	/**
	 * Kept until onCreate, because the views exist only after setContentView.
	 */
	String strMsg;
	String strBtn;

	public interface onDialogBtnClickListener {
		void onOKClick();
	}

	private onDialogBtnClickListener listener;

	/**
	 * Can be set before or after the dialog is shown, because the click handler reads the field at
	 * click time.
	 */
	public void setListener(onDialogBtnClickListener listener) {
		this.listener = listener;
	}

	public CustomDialog(Context context, String msg, String btn) {
		super(context);
		this.strMsg = msg;
		this.strBtn = btn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom);

		txtMsg = findViewById(R.id.txtMsg);
		btnOK = findViewById(R.id.btnOk);

		if (strMsg != null)
			txtMsg.setText(strMsg);
		if (strBtn != null)
			btnOK.setText(strBtn);

		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With or without a listener the dialog is dismissed; a listener is called first.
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
