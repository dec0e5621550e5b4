/*
 * Starts from LauncherActivity and follows it to MainActivity, then checks the banner gallery, its
 * dots, the home song list and what each tap opens, including the latest tab. follow pops an
 * activity's last started intent and builds and sets up the activity class that intent names.
 * Every step that opens a screen goes through it, here and in the other UI tests. dotShown reports
 * which drawable resource a banner dot was created from. A second test checks that
 * AsyncImageLoader returns an https picture from a file already saved under its name.
 */
package com.bx.ringtone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bx.TestSupport;
import com.bx.config.Config;
import com.bx.ringtone.R;
import com.bx.ringtone.mo.Msc;
import com.bx.ui.LauncherActivity;
import com.bx.utils.AsyncImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The home screen from the launcher, its banner and songs; the latest tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/** Opens the activity that from started last, with the intent it was started by. */
	static ActivityController<? extends Activity> follow(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class is looked up by name and cast to an Activity subclass; a name that is not an
		// activity throws ClassCastException.
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup();
	}

	static int dotShown(LinearLayout dots, int i) {
		// Dots sit at even child indexes, with one other view between each pair, which is why
		// three banners give six children.
		return shadowOf(((ImageView) dots.getChildAt(2 * i)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void homeShowsBannerWithAdvancingDotsAndSongsAndOpensWhatIsTapped() throws Exception {
		TestSupport.server();
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// The launcher does not start MainActivity during setup, so the test waits until the start
		// is queued.
		assertTrue(TestSupport.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null));
		ActivityController<? extends Activity> controller = follow(launcher);
		MainActivity main = (MainActivity) controller.get();
		Gallery gallery = main.findViewById(R.id.show_picture);
		ListView songs = main.findViewById(R.id.listview_city);
		LinearLayout dots = main.findViewById(R.id.show_picture_layout);
		try {
			assertTrue(TestSupport.idleUntil(() -> songs.getAdapter() != null && gallery.getAdapter() != null));
			// db_order sorts as a number: all 12 rows in the server's order, 12 above 9
			JSONArray order = TestSupport.server().data().getJSONArray("bigClassify").getJSONObject(0).getJSONArray("songs");
			assertEquals(12, songs.getAdapter().getCount());
			for (int i = 0; i < order.length(); i++) {
				assertEquals(order.getString(i), ((Msc) songs.getAdapter().getItem(i)).getCode());
			}
			assertEquals(3, gallery.getAdapter().getCount());
			assertEquals(6, dots.getChildCount());

			// the banner thread moves the selection every 2 s, and the dot follows it
			assertTrue(TestSupport.idleUntil(() -> gallery.getSelectedItemPosition() == 1));
			assertTrue(TestSupport.idleUntil(() -> dots.getChildAt(2).isShown() && ((ImageView) dots.getChildAt(2)).getDrawable() != null
					&& dotShown(dots, 1) == R.drawable.gallery_focus_cirlce_current));
			// Dots of the banners not selected keep the plain drawable.
			assertEquals(R.drawable.gallery_focus_cirlce, dotShown(dots, 0));
			assertEquals(R.drawable.gallery_focus_cirlce, dotShown(dots, 2));

			songs.performItemClick(null, 0, 0);
			Intent song = shadowOf(main).getNextStartedActivity();
			assertEquals(MscActivity.class.getName(), song.getComponent().getClassName());
			assertEquals("m1", song.getStringExtra("mscCode"));

			// Each row holds the expected activity, the extra that carries the code, the code
			// itself and the type extra: null for a song, 2 for a singer, 1 for an album.
			String[][] banners = {{MscActivity.class.getName(), "mscCode", "m1", null},
					{MscListActivity.class.getName(), "sigCode", "s1", "2"},
					{MscListActivity.class.getName(), "abmCode", "a1", "1"}};
			for (int i = 0; i < banners.length; i++) {
				gallery.performItemClick(null, i, i);
				Intent opened = shadowOf(main).getNextStartedActivity();
				assertEquals(banners[i][0], opened.getComponent().getClassName());
				assertEquals(banners[i][2], opened.getStringExtra(banners[i][1]));
				assertEquals(banners[i][3], opened.getStringExtra("type"));
			}

			// the tab bar's ids are those of com.bx.webpay.R, as BaseActivity.initTab reads them
			main.findViewById(com.bx.webpay.R.id.WebView).performClick();
			LastMscListActivity latest = (LastMscListActivity) follow(main).get();
			ListView latestSongs = latest.findViewById(R.id.listview_city);
			assertTrue(TestSupport.idleUntil(() -> latestSongs.getAdapter() != null));
			assertEquals("最新", ((TextView) latest.findViewById(R.id.title)).getText().toString());
			assertEquals(5, latestSongs.getAdapter().getCount());
		} finally {
			// Pauses, stops and destroys the main activity whether or not an assertion failed.
			controller.pause().stop().destroy();
		}
	}

	/** A picture at an https address is found under its file name, where the app saved it before. */
	@Test
	public void httpsPictureIsTakenFromItsSavedFile() throws Exception {
		TestSupport.server();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4x4 PNG is enough to decode into a bitmap.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Saved in the init data dir under the same file name the URL ends with.
		Files.write(new File(Config.getInitDataDir(), "bar9.png").toPath(), png.toByteArray());
		// One-element array so the callback lambda can store the bitmap it receives.
		Bitmap[] shown = {null};
		// The loader must produce the bitmap from the saved file, found by the URL's file name.
		new AsyncImageLoader().loadBitmap(true, "https://127.0.0.1/files/pic/bar9.png", (b, url) -> shown[0] = b);
		assertTrue(TestSupport.idleUntil(() -> shown[0] != null));
	}
}
