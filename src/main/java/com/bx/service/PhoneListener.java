/*
 * Turns call-state changes into commands to the audio service: ringing sends command 3 (pause for
 * a call), and returning to idle sends command 1 only if that pause really stopped playback.
 */
package com.bx.service;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 
 * @ClassName: PhoneListener
 * 
 * @Description: 来电监听广播
 * 
 */
public class PhoneListener extends PhoneStateListener {
	/**
	 * Set by the service when a call pause stops playback; cleared on every idle state.
	 */
	public static boolean isPause = false;
	private Context context;

	public PhoneListener(Context context) {
		this.context = context;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		Intent myIntent = new Intent();
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			if (isPause) {
				myIntent.setAction(AudioPlayerService.AUDIO_PLAY_SERVICE_NAME);
				// No track code is sent, so the receiver resumes the current track.
				myIntent.putExtra("AUDIO_CMD", 1);
				context.sendBroadcast(myIntent);
			}
			isPause = false;
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			myIntent.setAction(AudioPlayerService.AUDIO_PLAY_SERVICE_NAME);
			myIntent.putExtra("AUDIO_CMD", 3);
			context.sendBroadcast(myIntent);
			break;
		default:
			break;
		}
	}
}
