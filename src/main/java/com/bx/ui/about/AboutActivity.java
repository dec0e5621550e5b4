/*
 * Shows an about screen whose title comes from the about_title string and whose number view is
 * filled in from the operator type stored in Env.phoneStatus.
 */
package com.bx.ui.about;

import android.os.Bundle;
import android.widget.TextView;

import com.bx.config.Env;
import com.bx.ui.BaseActivity;
import com.bx.webpay.R;

public class AboutActivity extends BaseActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		TextView mTitleView = (TextView) findViewById(com.bx.ringtone.R.id.title);
		mTitleView.setText(super.getResources().getString(R.string.about_title));
		TextView telId = (TextView) findViewById(R.id.player_panellayout);
		// Only "CT" and "CU" change the number text; a missing key or any other value leaves the
		// layout's own text in place.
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
