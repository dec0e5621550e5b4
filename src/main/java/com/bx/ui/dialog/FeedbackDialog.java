/*
 * Feedback form dialog: onCreate binds three text fields, and the yes button's default handler
 * packs their text into a CMDParameter map, passes it to a new SubLoadData with the feedback
 * command type, and closes the dialog.
 */
package com.bx.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bx.data.CMDParameter;
import com.bx.ringtone.data.SubLoadData;
import com.bx.webpay.R;

public class FeedbackDialog extends Dialog {

	private String message;
	private EditText feedbackContent;
	private EditText feedbackName;
	private EditText feedbackTel;
	private ProgressDialog pd;

	public FeedbackDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
		Button buttonYes = (Button) this.findViewById(R.id.audio_skb);
		this.getWindow().setBackgroundDrawableResource(R.drawable.publish);

		buttonYes.setOnClickListener(buttonYesListener);
		feedbackContent = (EditText) findViewById(R.id.audio_msc_name_lily);
		feedbackName = (EditText) findViewById(R.id.launcher_pb);
		feedbackTel = (EditText) findViewById(R.id.apk_down_skb);
	}

	/**
	 * Fields are read at click time, so whatever the user typed when tapping yes is sent; empty
	 * fields go as empty strings, not null.
	 */
	private View.OnClickListener buttonYesListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CMDParameter mp = new CMDParameter();
			mp.getMap().put("feedback.content",feedbackContent.getText().toString());
			mp.getMap().put("feedback.commiter",feedbackName.getText().toString());
			mp.getMap().put("feedback.contacts", feedbackTel.getText().toString());
			// The command type goes into the same map as a decimal string; for example, a
			// CMD_FEEDBACK of 5 would become "5".
			mp.getMap().put("cmdType", SubLoadData.CMD_FEEDBACK + "");
			SubLoadData subLoadData = new SubLoadData();
			subLoadData.load(null, mp);
			dismiss();
		}
	};

	/**
	 * 设置确定按钮的响应事件
	 * 
	 * @param buttonYesListener
	 */
	public void setButtonYesListener(View.OnClickListener buttonYesListener) {
		// A replacement listener drops the built-in submit, and it only takes effect if set before
		// onCreate wires the button.
		this.buttonYesListener = buttonYesListener;
	}

}
