/*
 * Single-field input dialog: setMessage supplies the hint shown in the empty field, the yes and no
 * handlers can be replaced before showing, and getInputText reads back what the user typed, for
 * instance from inside a replaced yes handler.
 */
package com.bx.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bx.ringtone.R;

public class InputDialog extends Dialog {
	private String message;

	public InputDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_dialog);

		EditText messageTV = (EditText) this.findViewById(R.id.input);
		Button buttonYes = (Button) this.findViewById(com.bx.webpay.R.id.audio_skb);
		Button buttonNo = (Button) this.findViewById(com.bx.webpay.R.id.button1);
		// The message is a hint, not text, so it disappears once the user types and is never
		// returned by getInputText.
		messageTV.setHint(message);
		buttonYes.setOnClickListener(buttonYesListener);
		buttonNo.setOnClickListener(buttonNoListener);
	}

	private View.OnClickListener buttonYesListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	private View.OnClickListener buttonNoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	/**
	 * 设置确定按钮的响应事件
	 * 
	 * @param buttonYesListener
	 */
	public void setButtonYesListener(View.OnClickListener buttonYesListener) {
		this.buttonYesListener = buttonYesListener;
	}

	/**
	 * 设置"否"按钮的响应事件
	 * 
	 * @param buttonNoListener
	 */
	public void setButtonNoListener(View.OnClickListener buttonNoListener) {
		this.buttonNoListener = buttonNoListener;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getInputText(){
		// The view is looked up on each call, so the result reflects the field's current contents;
		// it relies on onCreate having set the content view first.
		EditText messageTV = (EditText) this.findViewById(R.id.input);
		return messageTV.getText().toString();
	}
}
