/*
 * A RelativeLayout that exposes a seek bar and three text views as public fields, so other code
 * can drive them after init has looked them up among this layout's children. The lookups call
 * findViewById on this view itself, so init must run after the children are inflated; before that
 * the fields stay null. Two static flags hold play and text-display state that every instance
 * shares.
 */
package com.bx.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bx.webpay.R;

public class AudioBarView extends RelativeLayout implements
		View.OnClickListener {

	private static final int PANEL_TRANSANIM_DURATION = 500;
	public SeekBar mProgress = null;
	public TextView msc_audio_info = null;
	public TextView msc_audio_s = null;
	public TextView msc_audio_c = null;
	public static boolean audio_bnt_play_flag = true;
	public static boolean audio_show_txt_flag = false;

	public AudioBarView(Context context) {
		super(context);
	}

	public AudioBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Window window) {
		findView(window);
	}

	private void findView(Window window) {
		// These lookups search only this view's own hierarchy, so each id must belong to a child
		// inside this layout.
		mProgress = (SeekBar) findViewById(R.id.messageEt);
		msc_audio_info = (TextView) findViewById(R.id.number_et);
		msc_audio_s = (TextView) findViewById(R.id.button_no);
		msc_audio_c = (TextView) findViewById(R.id.button_select_tel);
		if (audio_bnt_play_flag) {

		} else {

		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {

		}
	}

}
