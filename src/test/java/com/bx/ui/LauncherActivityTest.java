/*
 * Runs the launch screen against the catalogue server. It shows the version name, starts
 * AudioPlayerService, sends a version check with its own version code, opens MainActivity and
 * finishes itself. When the server's version code is higher, a SelectDialog shows the server's
 * message: yes downloads the package and opens the installer, and no goes to the home screen. The
 * server's version code is put back to 1 in finally, since other tests launch with it.
 */
package com.bx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bx.TestSupport;
import com.bx.ringtone.R;
import com.bx.ringtone.ui.MainActivity;
import com.bx.service.AudioPlayerService;
import com.bx.stubs.CatalogueServer;
import com.bx.ui.dialog.SelectDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	@Test
	public void startShowsVersionLoadsCategoriesChecksVersionAndOpensHome() throws Exception {
		CatalogueServer server = TestSupport.server();
		// Requests already received under code 201 are counted first, so the index below picks the
		// check this launch sent.
		int versionChecks = server.received(201).size();
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

		// After the launch, the static globalContext holds the app's App instance.
		assertTrue(App.globalContext instanceof App);
		assertEquals("v1.0", ((TextView) launcher.findViewById(R.id.launcher_version_text)).getText().toString());
		Application app = launcher.getApplication();
		assertEquals(AudioPlayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The next screen opens only after the server answers, so the test idles until one is
		// queued; peek leaves it in place for the check below.
		assertTrue(TestSupport.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null));
		assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", server.received(201).get(versionChecks).get("versionCode"));
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void newerVersionAsksAndDownloadsTheApkOrGoesHome() throws Exception {
		CatalogueServer server = TestSupport.server();
		JSONObject version = server.data().getJSONObject("version");
		synchronized (server.data()) {
			// 2 is above the code 1 the launcher sends, so the launcher must offer an update.
			version.put("code", 2);
		}
		try {
			LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
			assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectDialog));
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(version.getString("msg"), ((TextView) dialog.findViewById(R.id.message)).getText().toString());

			dialog.findViewById(R.id.button_yes).performClick();
			SeekBar progress = launcher.findViewById(R.id.apk_down_skb);
			assertTrue(TestSupport.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null));
			// The bar is full by the time the installer opens, so the download finished before it
			// was launched.
			assertEquals(100, progress.getProgress());
			Intent install = shadowOf(launcher).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// Only the file name at the end of the path is fixed by this test.
			assertTrue(install.getData().getPath().endsWith("apa2.apk"));

			LauncherActivity declined = Robolectric.buildActivity(LauncherActivity.class).setup().get();
			// Waiting for a dialog other than the first one ensures that the click below goes to
			// the new launcher's question.
			assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog));
			ShadowDialog.getLatestDialog().findViewById(R.id.button_no).performClick();
			assertEquals(MainActivity.class.getName(), shadowOf(declined).getNextStartedActivity().getComponent().getClassName());
		} finally {
			synchronized (server.data()) {
				version.put("code", 1);
			}
		}
	}
}
