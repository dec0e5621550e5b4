// The start of the app here: Robolectric is its host. Starts the stand-in of the app's server where
// Env.HOST_URL points, runs the app from LauncherActivity until the home screen has loaded, and prints
// what that screen shows. Run it with the README's start command; its name keeps it out of `mvn test`.
package com.bx.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.bx.TestSupport;
import com.bx.ringtone.R;
import com.bx.ringtone.mo.Msc;
import com.bx.ringtone.ui.MainActivity;
import com.bx.ui.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("server stand-in: " + TestSupport.server().url());
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		System.out.println("launcher: " + ((TextView) launcher.findViewById(R.id.launcher_version_text)).getText());
		if (!TestSupport.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null)) {
			throw new AssertionError("the launcher did not open the home screen");
		}
		Intent home = shadowOf(launcher).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		ListView songs = main.findViewById(R.id.listview_city);
		Gallery banners = main.findViewById(R.id.show_picture);
		if (!TestSupport.idleUntil(() -> songs.getAdapter() != null)) {
			throw new AssertionError("the home screen did not load");
		}
		System.out.println("home: " + banners.getCount() + " banners, " + songs.getCount() + " song rows");
		for (int i = 0; i < songs.getCount(); i++) {
			Object row = songs.getItemAtPosition(i);
			if (row instanceof Msc) {
				System.out.println("  " + (i + 1) + ". " + ((Msc) row).getName() + " - " + ((Msc) row).getAuthor());
			}
		}
	}
}
