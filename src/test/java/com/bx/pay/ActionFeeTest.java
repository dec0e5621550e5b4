/*
 * Drives MscActivity's book, gift and ringtone-on buttons under Robolectric against two stubs: the
 * catalogue server, which receives the app's log frames, and the portal, which answers orders.
 * Each test picks an operator with open, which writes it into Env.phoneStatus before the activity
 * is built. The test then taps a button through tap, which confirms any charge dialog and waits
 * for the resulting alert or started activity. Dialog text and the confirm button are reached
 * through text and yes, and logged polls the catalogue server for the matching log frame. tearDown
 * stops the portal and puts the operator back to CM, since most tests change it.
 */
package com.bx.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.bx.TestSupport;
import com.bx.config.Env;
import com.bx.ringtone.R;
import com.bx.ringtone.ui.MscActivity;
import com.bx.ringtone.ui.ViewActivity;
import com.bx.stubs.CatalogueServer;
import com.bx.stubs.PortalServer;
import com.bx.ui.dialog.AlertDialog;
import com.bx.ui.dialog.BookDialog;
import com.bx.ui.dialog.SelectDialog;
import com.bx.utils.ApnProvider;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Book, portal page, gift and ringtone-on from MscActivity's buttons. */
@RunWith(RobolectricTestRunner.class)
public class ActionFeeTest {
	/**
	 * Catalogue stub; logged reads the frames it has received, grouped by command number.
	 */
	private CatalogueServer server;
	/**
	 * Portal stub; tests toggle payment with setPaid and drop songs with remove, and tearDown
	 * stops it.
	 */
	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		portal = TestSupport.portal();
	}

	@After
	public void tearDown() {
		TestSupport.stopPortal(portal);
		// open rewrites this shared map's operatorType, so it is reset here to keep later tests on
		// CM.
		Env.phoneStatus.put("operatorType", "CM");
	}

	@Test
	public void bookOnChinaMobileShowsThePortalsAnswerAndLogsIt() throws Exception {
		portal.setPaid(true);
		Dialog alert = tap(open("CM", "m1"), R.id.msc_bnt_audio_book);
		assertEquals("成功订购，赶快让朋友拨打手机试听吧！", text(alert));
		// The log frame for command 203 with action type 4 carries the same message the alert
		// showed.
		assertEquals("成功订购，赶快让朋友拨打手机试听吧！", logged(203, "m1", "4").get("msg"));
	}

	@Test
	public void bookOnChinaTelecomUnpaidShowsTheTopUpLink() throws Exception {
		Dialog alert = tap(open("CT", "m3"), R.id.msc_bnt_audio_book);
		// The alert shows the portal's answer without its HTML markup, so runs of whitespace are
		// collapsed to one space before comparing; the logged msg below still holds the raw markup
		// with the top-up link.
		assertEquals("您的账户余额不足，七彩铃音《城市夜归人》订购未完成 充值", text(alert).replaceAll("\\s+", " "));
		String msg = logged(203, "m3", "4").get("msg");
		assertTrue(msg, msg.contains("未完成</p><br/><a href=\"http://3g.118100.cn/pay.html\">充值</a>"));
	}

	@Test
	public void songThePortalLacksOpensItsSearchPage() throws Exception {
		// Installs two APN entries, one of them WAP, so the portal's search page can be opened;
		// portalPageNeedsWapAndAUrl runs without them and gets the WAP alert instead.
		ApnProvider.install(ApnProvider.CMWAP, ApnProvider.CMNET);
		portal.remove("青石巷");
		MscActivity a = open("CM", "m4");
		tap(a, R.id.msc_bnt_audio_book);
		// The search page is not started within the tap itself, so the test waits until an
		// activity start is queued.
		assertTrue(TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent intent = shadowOf(a).getNextStartedActivity();
		String url = "http://m.10086.cn/ring/search?type=song&keyword=%E9%9D%92%E7%9F%B3%E5%B7%B7";
		assertEquals(ViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));

		// Builds ViewActivity from the very intent that was queued, to check that it loads the url
		// extra into its WebView.
		ViewActivity view = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
		WebView web = view.findViewById(R.id.WebView);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// a link tapped on the page opens in the same view; back returns to the search page
		String song = "http://m.10086.cn/ring/song?id=m1";
		// Seeds the shadow WebView's history so the back key has an earlier entry to return to.
		shadowOf(web).pushEntryToHistory(url);
		// A true result means the activity's WebViewClient loads the link itself instead of
		// handing it to another app.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, song));
		assertEquals(song, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(song);
		// Back is consumed by going back in the WebView, so the activity keeps running instead of
		// finishing.
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(url, web.getUrl());
		assertFalse(view.isFinishing());
	}

	@Test
	public void portalPageNeedsWapAndAUrl() throws Exception {
		// no APN is WAP: CT's search page is known, but the WAP network is not there
		portal.remove("远方的灯火");
		Dialog alert = tap(open("CT", "m6"), R.id.msc_bnt_audio_book);
		assertEquals("\"wap连接不可用，请检查wap设置", text(alert));

		// the portal does not answer: no page to open
		System.setProperty("http.proxyPort", "1");
		// The proxy property stays set for the rest of this test, so the m12 case below also runs
		// with it.
		alert = tap(open("CM", "m5"), R.id.msc_bnt_audio_book);
		assertEquals("\"等你在雨季\"歌曲,运营商暂不提供", text(alert));

		// the song has no book url
		alert = tap(open("CM", "m12"), R.id.msc_bnt_audio_book);
		assertEquals("\"无名小调\"歌曲暂不提供订购功能", text(alert));
	}

	@Test
	public void giftOffersAnSmsWithTheSongsLink() throws Exception {
		MscActivity a = open("CM", "m2");
		Dialog alert = tap(a, R.id.msc_bnt_audio_zengsong);
		assertEquals("\"风吹过的夏天\"歌曲可以通过短信分享给朋友。", text(alert));
		// Opening the gift alert already logs command 202 with action type 3, before the user
		// confirms anything.
		logged(202, "m2", "3");
		yes(alert);
		// The SMS screen is started through the application context, so it is read from the
		// application's shadow, not the activity's.
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The recipient is left empty for the user to fill in.
		assertEquals("smsto:", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.startsWith("\"风吹过的夏天\",下载地址为:http://") && body.endsWith("/files/audio/m2.wav"));
	}

	@Test
	public void ringtoneOnSendsKtclToTheOperator() throws Exception {
		String[][] cases = { { "CM", "10086", "由中国移动收取.请确定开通彩铃业务！" },
				{ "CU", "10010", "由中国联通收取.请确定开通炫铃业务！" }, { "CT", "10000", "由中国电信收取.请确定开通七彩铃音业务！" } };
		for (String[] c : cases) {
			// Each case opens a fresh MscActivity for song m1 under that case's operator, and the
			// dialog text must end with that operator's charge line.
			open(c[0], "m1").findViewById(R.id.msc_bnt_ringtone_on).performClick();
			Dialog select = ShadowDialog.getLatestDialog();
			assertTrue(select instanceof SelectDialog);
			assertTrue(text(select), text(select).endsWith(c[2]));
			yes(select);
			// Confirming closes the select dialog and sends the KTCL text to the case's service
			// number, read back from the shadow SmsManager.
			assertFalse(select.isShowing());
			assertEquals(c[1], shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
			assertEquals("KTCL", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		}
	}

	/**
	 * Sets the operator before building, because the activity reads Env.phoneStatus as it starts.
	 * It then waits until the book button has a click listener, since a performClick made before
	 * that would do nothing.
	 */
	private MscActivity open(String operator, String code) throws Exception {
		Env.phoneStatus.put("operatorType", operator);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MscActivity.class).putExtra("mscCode", code);
		MscActivity a = Robolectric.buildActivity(MscActivity.class, intent).setup().get();
		assertTrue(TestSupport.idleUntil(() -> shadowOf((android.view.View) a.findViewById(R.id.msc_bnt_audio_book)).getOnClickListener() != null));
		return a;
	}

	/** Taps the button, says yes to the charge dialog if one opens, and waits for the alert. */
	private static Dialog tap(MscActivity a, int button) throws Exception {
		// Clears earlier dialogs so getLatestDialog reports only those opened by this tap.
		ShadowDialog.reset();
		// Precondition: the proxy entry in Env.phoneStatus must be the empty string, or the test
		// fails before tapping.
		assertEquals("", Env.phoneStatus.get("proxy"));
		a.findViewById(button).performClick();
		// Runs the click's main-thread work so a BookDialog, if one opens, is showing before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		if (ShadowDialog.getLatestDialog() instanceof BookDialog) {
			yes(ShadowDialog.getLatestDialog());
		}
		// The wait's result is not asserted: on timeout the latest dialog, possibly null or still
		// the BookDialog, is returned and the caller's own assertion fails.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				|| shadowOf(a).peekNextStartedActivity() != null);
		return ShadowDialog.getLatestDialog();
	}

	private static void yes(Dialog d) {
		// The confirm button's id is looked up in com.bx.webpay.R, not in the app's R.
		d.findViewById(com.bx.webpay.R.id.audio_skb).performClick();
	}

	private static String text(Dialog d) {
		return ((TextView) d.findViewById(com.bx.webpay.R.id.msc_audio_info)).getText().toString();
	}

	/** The log of this command for the song and action, once the app has posted it. */
	private Map<String, String> logged(int cmd, String mscId, String actionType) throws Exception {
		// A one-element array lets the lambda store the frame it finds.
		Map<String, String>[] found = new Map[1];
		assertTrue(TestSupport.idleUntil(() -> {
			// Rescans every received frame on each poll, and a later match overwrites an earlier
			// one, so the most recent matching frame is returned.
			for (Map<String, String> f : server.received(cmd)) {
				if (mscId.equals(f.get("mscId")) && actionType.equals(f.get("actionType"))) {
					found[0] = f;
				}
			}
			return found[0] != null;
		}));
		return found[0];
	}
}
