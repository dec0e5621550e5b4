package com.bx.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;

import com.bx.config.Env;
import com.bx.pay.web.ringston.CMRingSton;
import com.bx.pay.web.ringston.CTRingSton;
import com.bx.pay.web.ringston.RingSton;
import com.bx.utils.APNUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Charged actions: SMS to the operator, and ringback tones booked on the operator's WAP portal.
 * Answers reach the handler with the caller's map: 602 the portal's answer under ACTION_MSG, 603
 * the portal has no book link for the song, 604 the portal's search page under url and the WAP
 * state under wap.
 */
public class ActionFee {
	private final Context context;
	private final Handler handler;

	public ActionFee(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void sendSms(String number, String text) {
		SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
	}

	/** Finds the song of mscName and mscSinger on the portal and books it: 602, or 603. */
	public void sendRingSton(final Map<String, String> para) {
		new Thread() {
			public void run() {
				RingSton ringSton = ringSton();
				String[] book = null;
				try {
					Map<String, String[]> urls = ringSton.searchMscCodeMap(para);
					if (urls != null) {
						book = urls.get("book");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (book == null) {
					handler.sendMessage(Message.obtain(handler, 603, para));
					return;
				}
				Map<String, String> bookPara = new HashMap<String, String>(para);
				bookPara.put("url", book[0]);
				para.put("ACTION_MSG", ringSton.book(bookPara));
				handler.sendMessage(Message.obtain(handler, 602, para));
			}
		}.start();
	}

	/** Puts the portal's search page for the song under url and the WAP state under wap: 604. */
	public void findUrl(final Map<String, String> para) {
		para.put("wap", APNUtil.onWapOffWifi(context) ? "yes" : "no");
		new Thread() {
			public void run() {
				String url = null;
				try {
					url = ringSton().searchMscCodeUrlMap(para).get("url");
				} catch (RuntimeException e) {
					// a page the parser does not know: no url
					e.printStackTrace();
				}
				para.put("url", url == null ? "" : url);
				handler.sendMessage(Message.obtain(handler, 604, para));
			}
		}.start();
	}

	/** China Telecom's portal for CT, China Mobile's for every other operator. */
	private static RingSton ringSton() {
		if ("CT".equals(Env.phoneStatus.get("operatorType"))) {
			return new CTRingSton();
		}
		return new CMRingSton();
	}
}
