/*
 * Two-text confirm dialog: setMessage and setMese supply the two texts, the setters can replace
 * the yes and no handlers, and onCreate copies all four into the views; both default handlers only
 * dismiss.
 */
package com.bx.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bx.webpay.R;

public class BookDialog extends Dialog {
	private String message;
	/**
	 * Second text, placed in the messageTv view while message goes to msc_audio_info.
	 */
	private String mese;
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

	public BookDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_dialog);

		TextView messageTV = (TextView) this.findViewById(R.id.msc_audio_info);
		TextView messeTV = (TextView) this.findViewById(R.id.messageTv);
		Button buttonYes = (Button) this.findViewById(R.id.audio_skb);
		Button buttonNo = (Button) this.findViewById(R.id.button1);
		// Values are copied once here, so setMessage, setMese and the listener setters only affect
		// the dialog when called before its first show.
		messageTV.setText(message);
		messeTV.setText(mese);
		buttonYes.setOnClickListener(buttonYesListener);
		buttonNo.setOnClickListener(buttonNoListener);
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

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMese() {
		return mese;
	}

	public void setMese(String mese) {
		this.mese = mese;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Returns whichever yes handler is current: the default dismissing one until
	 * setButtonYesListener replaces it.
	 */
	public View.OnClickListener getButtonYesListener() {
		return buttonYesListener;
	}

	public View.OnClickListener getButtonNoListener() {
		return buttonNoListener;
	}

}
