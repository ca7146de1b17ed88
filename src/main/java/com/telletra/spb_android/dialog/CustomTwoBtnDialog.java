/*
 * Shows a two-button confirm dialog with a message from the constructor. With a listener set, each
 * button only calls onOKClick or onCancelClick and leaves closing the dialog to the listener.
 * Without a listener, either button just dismisses the dialog.
 */
package com.telletra.spb_android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telletra.spb_android.R;

public class CustomTwoBtnDialog extends Dialog {

	String strMsg;

	public interface onDialogBtnClickListener {
		void onOKClick();
		void onCancelClick();
	}

	/**
	 * Null until setListener is called, and while it stays null both buttons only dismiss.
	 */
	private onDialogBtnClickListener listener;

	public void setListener(onDialogBtnClickListener listener) {
		this.listener = listener;
	}

	public CustomTwoBtnDialog(Context context, String msg) {
		super(context);
		this.strMsg = msg;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom_two);

		TextView txtMsg = findViewById(R.id.txtMsg);
		// The message is set unconditionally, so a null msg is handed straight to setText.
		txtMsg.setText(strMsg);

		Button btnOK = findViewById(R.id.btnOk);
		Button btnCancel = findViewById(R.id.btnCancel);

		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The listener is responsible for dismissing the dialog.
					listener.onOKClick();
				} else {
					dismiss();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// As with OK, the dialog stays open after onCancelClick until the listener
				// dismisses it.
				if (listener != null) {
					listener.onCancelClick();
				} else {
					dismiss();
				}
			}
		});
	}
}
