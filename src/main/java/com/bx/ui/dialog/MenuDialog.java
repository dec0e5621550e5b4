/*
 * Three-entry menu dialog: share opens the messaging app with a prepared recommendation text,
 * feedback opens a FeedbackDialog, about opens an AboutDialog, and each entry closes the menu
 * afterwards.
 */
package com.bx.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bx.webpay.R;

public class MenuDialog extends Dialog {

	private View.OnClickListener buttonShareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An smsto: URI with no number opens SMS compose with an empty recipient, leaving the
			// user to choose one; sms_body carries the preset text.
			Uri smsToUri = Uri.parse("smsto:");
			v.getContext().getResources().getString(R.string.app_name);
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", "hi，给你推荐一款铃声下载，彩铃一键定制，还可以赠送朋友彩铃的软件，来下载体验下吧！下载地址为:http://m.download.example/down/ringtone.apk");
			v.getContext().startActivity(intent);
			dismiss();
		}
	};

	private View.OnClickListener buttonCallBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FeedbackDialog ed = new FeedbackDialog(getContext(), R.style.dialog);
			// The no-title feature has to be requested before show, since window features cannot
			// be changed once content is added; the menu then dismisses so the new dialog stays on
			// screen alone.
			ed.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ed.show();
			dismiss();
		}
	};

	private View.OnClickListener buttonAboutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AboutDialog ed = new AboutDialog(getContext(), R.style.dialog);
			ed.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ed.show();
			dismiss();
		}
	};

	public MenuDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.bx.ringtone.R.layout.menu_dialog);
		findViewById(com.bx.ringtone.R.id.menu_more_share).setOnClickListener(buttonShareListener);
		findViewById(com.bx.ringtone.R.id.menu_more_callback).setOnClickListener(buttonCallBackListener);
		findViewById(com.bx.ringtone.R.id.menu_more_about).setOnClickListener(buttonAboutListener);
	}
}
