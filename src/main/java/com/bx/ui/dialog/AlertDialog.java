/*
 * Single-button message dialog: the caller sets the message and optionally the yes listener, then
 * shows it; onCreate renders the message as HTML with clickable links and wires the yes button,
 * which by default only dismisses.
 */
package com.bx.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bx.webpay.R;

public class AlertDialog extends Dialog {
	private String message;

	public AlertDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_book);

		TextView messageTV = (TextView) this.findViewById(R.id.msc_audio_info);
		Button buttonYes = (Button) this.findViewById(R.id.audio_skb);
		// The message is parsed as HTML, so anchor markup becomes a link, and the link movement
		// method makes taps on it follow the link instead of only selecting text.
		messageTV.setText(Html.fromHtml(message));
		messageTV.setMovementMethod(LinkMovementMethod.getInstance());
		buttonYes.setOnClickListener(buttonYesListener);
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
		// Listeners are read only in onCreate, so this must be called before the dialog is first
		// shown to take effect.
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
