/*
 * Checks the back key on BaseActivity: on the task root it asks before exiting, and elsewhere it
 * finishes the screen. Also checks BaseActivity's activityList, the list of screens still alive.
 * It then shows InputDialog and GiveDialog on a screen and reads what was typed back through their
 * fields and getters. The exit answer is only checked to be BaseActivity's own listener, because
 * running it ends the process.
 */
package com.bx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bx.ui.dialog.GiveDialog;
import com.bx.ui.dialog.InputDialog;
import com.bx.ui.dialog.SelectDialog;
import com.bx.webpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Back on the root screen asks before ending the process; the two input dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ExitAndDialogsTest {

	@Test
	public void backOnTheRootScreenAsksBeforeExitingAndElsewhereGoesBack() {
		BaseActivity root = Robolectric.buildActivity(BaseActivity.class).setup().get();
		root.onBackPressed();
		Dialog d = ShadowDialog.getLatestDialog();
		// On the task root, back opens a SelectDialog instead of finishing.
		assertTrue(d instanceof SelectDialog && d.isShowing());
		assertEquals("确认退出吗？", ((TextView) d.findViewById(R.id.msc_audio_info)).getText().toString());
		assertFalse(root.isFinishing());
		// yes is BaseActivity's own listener, which kills the process (System.exit): not run here
		View.OnClickListener yes = shadowOf((View) d.findViewById(R.id.audio_skb)).getOnClickListener();
		// A class declared inside BaseActivity shows that the yes button runs BaseActivity's
		// listener and not one of the dialog's.
		assertSame(BaseActivity.class, yes.getClass().getEnclosingClass());
		// no just closes the question
		d.findViewById(R.id.button1).performClick();
		assertFalse(d.isShowing());

		ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
		BaseActivity inner = controller.get();
		// Off the task root, back finishes the screen without asking.
		shadowOf(inner).setIsTaskRoot(false);
		inner.onBackPressed();
		assertTrue(inner.isFinishing());
		// the screens that kill() ends are those still alive
		assertTrue(BaseActivity.activityList.contains(inner));
		controller.pause().stop().destroy();
		assertFalse(BaseActivity.activityList.contains(inner));
	}

	@Test
	public void inputAndGiveDialogsShowTheirLayoutsAndGiveBackWhatWasTyped() {
		BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
		InputDialog input = new InputDialog(a, R.style.dialog);
		input.setMessage("请输入手机号码");
		input.show();
		EditText field = input.findViewById(com.bx.ringtone.R.id.input);
		// The message set before show becomes the input field's hint.
		assertEquals("请输入手机号码", field.getHint().toString());
		field.setText("13800138000");
		assertEquals("13800138000", input.getInputText());
		// audio_skb closes the input dialog.
		input.findViewById(R.id.audio_skb).performClick();
		assertFalse(input.isShowing());

		GiveDialog give = new GiveDialog(a, R.style.dialog);
		boolean[] picked = {false};
		// The select-number button only calls back, and this flag records that the call happened.
		give.setEtSelectNumberListener(v -> picked[0] = true);
		give.setMessage("赠送给好友");
		give.show();
		assertEquals("赠送给好友", ((TextView) give.findViewById(com.bx.ringtone.R.id.messageTv)).getText().toString());
		give.findViewById(com.bx.ringtone.R.id.button_select_tel).performClick();
		assertTrue(picked[0]);
		((EditText) give.findViewById(com.bx.ringtone.R.id.number_et)).setText("13900139000");
		((EditText) give.findViewById(com.bx.ringtone.R.id.messageEt)).setText("送你一首歌");
		assertEquals("13900139000", give.numberEt.getText().toString());
		assertEquals("送你一首歌", give.messageEt.getText().toString());
		// button1 closes the give dialog.
		give.findViewById(R.id.button1).performClick();
		assertFalse(give.isShowing());
	}
}
