/*
 * Dialog form of the about screen: it sets the same number view from Env.phoneStatus as the about
 * activity, but leaves the title view as the layout defines it.
 */
package com.bx.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.bx.config.Env;
import com.bx.webpay.R;

public class AboutDialog extends Dialog {

	public AboutDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_view);

		TextView mTitleView = (TextView) findViewById(com.bx.ringtone.R.id.title);
		TextView telId = (TextView) findViewById(R.id.player_panellayout);
		// A null operator type skips both branches, so the number keeps its layout text; "CT"
		// yields "10000" and "CU" yields "10010".
		String operatorType = Env.phoneStatus.get("operatorType");
		if(null != operatorType){
			if(operatorType.equals("CT")){
				telId.setText("10000");
			}else if(operatorType.equals("CU")){
				telId.setText("10010");
			}
		}
	}
}
