/*
 * Dialog with a message, a number field and a text field, plus yes, no and select-number buttons;
 * the caller sets the message and handlers before showing, then can read numberEt and messageEt,
 * which onCreate fills with the layout's edit fields.
 */
package com.bx.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bx.webpay.R;

public class GiveDialog extends Dialog {
	private String message;
	/**
	 * Public so handlers can read or set the entered values; null until onCreate has run.
	 */
	public TextView numberEt;
	public TextView messageEt;
	
	private View.OnClickListener buttonYesListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	/**
	 * The default for the select-number button only dismisses; callers replace it through
	 * setEtSelectNumberListener.
	 */
	private View.OnClickListener etSelectNumberListener = new View.OnClickListener() {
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

	public GiveDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_dialog);
		TextView messageTV = (TextView) this.findViewById(com.bx.ringtone.R.id.messageTv);
		messageTV.setText(message);
		// Both fields are declared as TextView but hold EditText views; getText still returns what
		// the user typed.
		numberEt = (EditText) this.findViewById(com.bx.ringtone.R.id.number_et);
		messageEt = (EditText) this.findViewById(com.bx.ringtone.R.id.messageEt);
		Button buttonYes = (Button) this.findViewById(R.id.audio_skb);
		Button buttonNo = (Button) this.findViewById(R.id.button1);
		Button buttonSelectTel = (Button) this.findViewById(com.bx.ringtone.R.id.button_select_tel);
		// Handlers are bound once here, so the three setters must be called before the first show
		// or their listeners are never attached.
		buttonYes.setOnClickListener(buttonYesListener);
		buttonNo.setOnClickListener(buttonNoListener);
		buttonSelectTel.setOnClickListener(etSelectNumberListener);
	}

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
	
	public void setEtSelectNumberListener(View.OnClickListener etSelectNumberListener) {
		this.etSelectNumberListener = etSelectNumberListener;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
