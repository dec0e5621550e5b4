/*
 * Exercises the song screen's preview button together with AudioPlayerService and its static
 * MediaPlayer. Playback starts, the bar shows elapsed and total time, a ringing call pauses play,
 * going idle resumes it, and a second tap stops it. open() builds the service from the first start
 * intent the screen sends, which gives the call test its TelephonyManager; later screens send none
 * once the service is listed as running. setUp clears the service's static song code and pause
 * flag, which outlive a test, and makes every media source report 20 s. Server data that a test
 * edits is restored in finally.
 */
package com.bx.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.bx.TestSupport;
import com.bx.ringtone.R;
import com.bx.ringtone.ui.MscActivity;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The test button plays the song through AudioPlayerService; a call pauses it. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by open() only when the screen started the service, so the call test needs its first
	 * open to have done that.
	 */
	private AudioPlayerService service;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		// a fresh process: no song loaded in the player yet
		AudioPlayerService.AUDIO_MUSIC_CODE = "";
		PhoneListener.isPause = false;
		// the device decodes every downloaded file as 20 s of audio
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
	}

	/** Opens the song screen; the first one starts the service as Android would. */
	private MscActivity open(String code, String name) throws Exception {
		MscActivity a = Robolectric.buildActivity(MscActivity.class, new Intent().putExtra("mscCode", code)).setup().get();
		// getNextStartedService consumes the intent, so later calls return null unless the app
		// starts the service again.
		Intent started = shadowOf(app).getNextStartedService();
		if (started != null) {
			assertEquals(AudioPlayerService.class.getName(), started.getComponent().getClassName());
			// Runs create and one start command with startId 1, as the system would after
			// startService.
			service = Robolectric.buildService(AudioPlayerService.class, started).create().startCommand(0, 1).get();
		}
		assertTrue(TestSupport.idleUntil(() -> name.equals(text(a, R.id.title))));
		return a;
	}

	private static String text(MscActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean playing() {
		// The player is static on the service, so it is shared by every screen and every test.
		return AudioPlayerService.mMediaPlayer.isPlaying();
	}

	@Test
	public void previewPlaysShowsTimesPausesForACallAndOnSecondTap() throws Exception {
		MscActivity a = open("m1", "月光下的约定");
		View test = a.findViewById(R.id.msc_bnt_audio_test);
		test.performClick();
		// The tap downloads the audio before it plays, so the test idles until the player runs.
		assertTrue(TestSupport.idleUntil(AudioPlayerServiceTest::playing));
		// the service reports once a second: within 2 s one report falls between 1 s and 2 s played
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertEquals("00:01", a.audioBarView.msc_audio_s.getText().toString());
		assertEquals("00:20", a.audioBarView.msc_audio_c.getText().toString());
		// With 20 s in all, 1 s played is 5% and 2 s is 10%, so a report taken between them puts
		// the bar at 5 or more and under 10.
		int progress = a.audioBarView.mProgress.getProgress();
		assertTrue(progress >= 5 && progress < 10);
		assertEquals(View.VISIBLE, a.audioBarView.getVisibility());

		TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call reaches the service's phone listener; idling runs that callback on the
		// main looper, and the player pauses.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(playing());
		// Going back to idle resumes play from the pause.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(playing());

		// A second tap on the test button stops the preview.
		test.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(playing());

		// the service now runs: another song screen does not start a second one
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, AudioPlayerService.class);
		// With the service listed as running, opening another song screen sends no start intent.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		MscActivity second = open("m2", "风吹过的夏天");
		assertNull(shadowOf(app).getNextStartedService());

		// a preview shorter than the 120 KB start buffer plays from the whole file
		JSONObject data = TestSupport.server().data();
		// Kept so it can be put back in finally, since other tests expect the full-length file.
		int longBytes = data.getJSONObject("files").getInt("audioBytes");
		try {
			synchronized (data) {
				data.getJSONObject("files").put("audioBytes", 80000);
			}
			// The same service plays the second song, and the shorter file must still reach the
			// playing state.
			second.findViewById(R.id.msc_bnt_audio_test).performClick();
			assertTrue(TestSupport.idleUntil(AudioPlayerServiceTest::playing));
		} finally {
			synchronized (data) {
				data.getJSONObject("files").put("audioBytes", longBytes);
			}
		}
	}

	@Test
	public void failedDownloadShowsErrorAndNextTapDownloadsAgain() throws Exception {
		JSONObject data = TestSupport.server().data();
		JSONObject song = TestSupport.song("g45");
		MscActivity a = open("g45", "轻音小品45号");
		try {
			synchronized (data) {
				// the server loses the file
				song.put("testUrl", "").put("downUrl", "");
			}
			View test = a.findViewById(R.id.msc_bnt_audio_test);
			test.performClick();
			// A failed download shows this text in the bar's info line.
			assertTrue(TestSupport.idleUntil(() -> "网路出现问题请等会重试!".equals(a.audioBarView.msc_audio_info.getText().toString())));
			assertEquals(View.VISIBLE, a.audioBarView.msc_audio_info.getVisibility());

			synchronized (data) {
				song.put("testUrl", "files/audio/g45.wav").put("downUrl", "files/audio/g45.wav");
			}
			// With the URLs back, the same tap fetches again, so the earlier failure is not
			// remembered for this song.
			test.performClick();
			assertTrue(TestSupport.idleUntil(AudioPlayerServiceTest::playing));
		} finally {
			synchronized (data) {
				song.put("testUrl", "files/audio/g45.wav").put("downUrl", "files/audio/g45.wav");
			}
		}
	}

	@Test
	public void previewWhoseAddressHasNoExtensionPlays() throws Exception {
		JSONObject data = TestSupport.server().data();
		JSONObject song = TestSupport.song("g43");
		try {
			synchronized (data) {
				// The address has no extension, and the preview must still play what it serves.
				song.put("testUrl", "files/audio/g43");
			}
			MscActivity a = open("g43", "轻音小品43号");
			a.findViewById(R.id.msc_bnt_audio_test).performClick();
			assertTrue(TestSupport.idleUntil(AudioPlayerServiceTest::playing));
		} finally {
			synchronized (data) {
				song.put("testUrl", "files/audio/g43.wav");
			}
		}
	}

	@Test
	public void destroyedServiceStopsReporting() {
		Robolectric.buildService(AudioPlayerService.class).create().destroy();
		// After destroy nothing is left scheduled on the main looper, so the once-a-second report
		// ends with the service.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
