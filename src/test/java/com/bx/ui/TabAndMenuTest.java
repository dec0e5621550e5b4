/*
 * Checks the tab bar and More menu that every BaseActivity screen shares, feedback sent to the
 * catalogue server, and the About screen's operator hotline. opened() clicks a tab and consumes
 * the started intent, so each check sees only its own click. menuItem() opens the menu, picks an
 * item, checks that the menu closed and returns the dialog shown after it. The test that changes
 * Env.phoneStatus sets operatorType back to CM in finally.
 */
package com.bx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bx.TestSupport;
import com.bx.config.Env;
import com.bx.data.ConnectionManager;
import com.bx.ringtone.R;
import com.bx.ringtone.ui.AbmListActivity;
import com.bx.ringtone.ui.CategoryActivity;
import com.bx.ringtone.ui.LastMscListActivity;
import com.bx.ringtone.ui.MainActivity;
import com.bx.ringtone.ui.MscListActivity;
import com.bx.ringtone.ui.SearchActivity;
import com.bx.ringtone.ui.SigListActivity;
import com.bx.stubs.CatalogueServer;
import com.bx.ui.about.AboutActivity;
import com.bx.ui.dialog.AboutDialog;
import com.bx.ui.dialog.FeedbackDialog;
import com.bx.ui.dialog.MenuDialog;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TabAndMenuTest {

	private static String opened(BaseActivity a, int tab) {
		a.findViewById(tab).performClick();
		// getNextStartedActivity removes the intent, so the next tab's check sees only its own
		// click.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static Dialog menuItem(BaseActivity a, int item) {
		a.findViewById(R.id.more).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof MenuDialog);
		menu.findViewById(item).performClick();
		assertFalse(menu.isShowing());
		// The latest dialog is now the one the item opened, or the closed menu if the item opened
		// none.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void everyScreensTabBarOpensHomeLatestCategorySearchAndMore() throws Exception {
		TestSupport.server();
		for (Class<? extends BaseActivity> screen : List.of(MainActivity.class, LastMscListActivity.class,
				CategoryActivity.class, MscListActivity.class, AbmListActivity.class, SigListActivity.class,
				SearchActivity.class)) {
			// Only create is run, so the tab bar has to work before the screen resumes; destroy
			// takes each screen out of BaseActivity's activityList before the next one is built.
			ActivityController<? extends BaseActivity> c = Robolectric.buildActivity(screen).create();
			BaseActivity a = c.get();
			assertEquals(MainActivity.class.getName(), opened(a, R.id.jp));
			assertEquals(LastMscListActivity.class.getName(), opened(a, R.id.zx));
			assertEquals(CategoryActivity.class.getName(), opened(a, R.id.zhq));
			assertEquals(SearchActivity.class.getName(), opened(a, R.id.search));
			a.findViewById(R.id.more).performClick();
			assertTrue(ShadowDialog.getLatestDialog() instanceof MenuDialog);
			c.destroy();
		}
	}

	@Test
	public void moreMenuSharesBySmsAndOpensFeedbackAndAbout() throws Exception {
		TestSupport.server();
		BaseActivity a = Robolectric.buildActivity(CategoryActivity.class).create().get();
		menuItem(a, R.id.menu_more_share);
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Share opens an SMS composer with no recipient and puts the download address in the body.
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("下载地址为:http://"));
		assertTrue(menuItem(a, R.id.menu_more_callback) instanceof FeedbackDialog);
		Dialog about = menuItem(a, R.id.menu_more_about);
		assertTrue(about instanceof AboutDialog);
		// With operatorType at CM, the About dialog shows this hotline.
		assertEquals("10086", ((TextView) about.findViewById(R.id.telId)).getText().toString());
	}

	@Test
	public void feedbackIsSentTheDialogClosesAndTheAppKeepsRunning() throws Exception {
		CatalogueServer server = TestSupport.server();
		// Feedback requests already received are counted first, so index before is the one this
		// test sends.
		int before = server.received(309).size();
		BaseActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		Dialog feedback = menuItem(a, R.id.menu_more_callback);
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("试听很流畅");
		((EditText) feedback.findViewById(R.id.feedback_name)).setText("小李");
		((EditText) feedback.findViewById(R.id.feedback_tel)).setText("13800000000");
		feedback.findViewById(R.id.button_yes).performClick();
		// yes sends the feedback and closes the dialog at once, without waiting for the answer.
		assertFalse(feedback.isShowing());

		// the answer is queued on the main looper once no request is running any more
		ConnectionManager cm = ConnectionManager.getInstance();
		// The answer reaches the main looper only once ConnectionManager's private active list is
		// empty, so the test reads that list by reflection and checks it while holding the
		// manager's lock.
		Field f = ConnectionManager.class.getDeclaredField("active");
		f.setAccessible(true);
		List<?> active = (List<?>) f.get(cm);
		assertTrue(TestSupport.idleUntil(() -> {
			synchronized (cm) {
				return server.received(309).size() > before && active.isEmpty();
			}
		}));
		// Runs the queued answer, so the checks below show that handling it leaves the screen
		// open.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("试听很流畅", server.received(309).get(before).get("feedback.content"));
		assertEquals("小李", server.received(309).get(before).get("feedback.commiter"));
		assertEquals("13800000000", server.received(309).get(before).get("feedback.contacts"));
		assertFalse(a.isFinishing());
		// The tab bar still works after the answer has been handled.
		assertEquals(MainActivity.class.getName(), opened(a, R.id.jp));
	}

	@Test
	public void aboutShowsItsTextAndTheOperatorsHotline() throws Exception {
		try {
			for (String[] op : new String[][] {{"CT", "10000"}, {"CU", "10010"}}) {
				// Set before each screen is built; CT and CU each get their own hotline, on the
				// screen and in the dialog alike.
				Env.phoneStatus.put("operatorType", op[0]);
				AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
				assertEquals("关于", ((TextView) about.findViewById(R.id.title)).getText().toString());
				assertEquals(op[1], ((TextView) about.findViewById(R.id.telId)).getText().toString());
				AboutDialog dialog = new AboutDialog(about, com.bx.webpay.R.style.dialog);
				dialog.show();
				assertEquals("关于", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
				assertEquals(op[1], ((TextView) dialog.findViewById(R.id.telId)).getText().toString());
			}
		} finally {
			Env.phoneStatus.put("operatorType", "CM");
		}
	}
}
