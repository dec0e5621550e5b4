/*
 * Yes/no prompt dialog using the select_dialog layout: the caller sets the message and may replace
 * either handler, then shows it; onCreate copies them into the views, and both default handlers
 * only dismiss.
 */
package com.bx.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bx.ringtone.R;

public class SelectDialog extends Dialog {
	private String message;

	public SelectDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_dialog);

		// The layout comes from the ringtone R class while these view ids come from the webpay R
		// class, so both must name views present in select_dialog.
		TextView messageTV = (TextView) this.findViewById(com.bx.webpay.R.id.msc_audio_info);
		Button buttonYes = (Button) this.findViewById(com.bx.webpay.R.id.audio_skb);
		Button buttonNo = (Button) this.findViewById(com.bx.webpay.R.id.button1);
		messageTV.setText(message);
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
		// Takes effect only if called before the first show, because onCreate attaches the current
		// listener once.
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

}
