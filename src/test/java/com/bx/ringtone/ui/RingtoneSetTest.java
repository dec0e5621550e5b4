/*
 * Drives the song screen's down button against the test catalogue server and a fake MediaStore,
 * then checks the saved file, the row filed and the ringtone or notification setting. setUp
 * replaces the media provider with the shadow resolver, which records inserts and answers queries
 * with a cursor whose rows the tests change. filed() then reads back the single insert and the
 * ringtone URI. The first tap downloads and files the audio; once the cursor answers a row, a
 * second tap reuses the saved file and that row. Tests that blank a song's URLs in the server data
 * restore them in finally, so later tests still find the files.
 */
package com.bx.ringtone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.bx.TestSupport;
import com.bx.config.Config;
import com.bx.ringtone.R;
import com.bx.utils.ServiceUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** The down button saves the test audio and makes it the phone's ringtone. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneSetTest {

	/**
	 * The application's resolver: both the Settings.System values and the shadow's recorded
	 * inserts are read through it.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	/** The MediaStore rows of the phone's internal audio, as its media provider answers. */
	private final RoboCursor media = new RoboCursor();

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		// the MediaStore of the phones this app is for (Android 2.x), which takes rows by _data;
		// Robolectric's own media provider is that of Android 10 and later, which refuses _data
		ShadowContentResolver.registerProviderInternal("media", null);
		// One _ID column and no rows, so the app's lookup finds nothing and the first tap has to
		// insert a new row.
		media.setColumnNames(Arrays.asList(MediaStore.MediaColumns._ID));
		media.setResults(new Object[0][]);
		// Queries on the internal audio URI are answered with this cursor, so a test changes what
		// the app finds by changing its results.
		shadowOf(resolver).setCursor(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, media);
	}

	/** The values the app filed in MediaStore, and the ringtone it set. */
	private ContentValues filed() {
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(resolver).getInsertStatements();
		// Exactly one insert is allowed, so a second tap that filed the audio again would fail
		// here.
		assertEquals(1, inserts.size());
		assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, inserts.get(0).getUri());
		// The ringtone must point at the row the insert created, the internal audio URI plus /1.
		assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/1", Settings.System.getString(resolver, Settings.System.RINGTONE));
		return inserts.get(0).getContentValues();
	}

	private MscActivity open(String code, String name) throws Exception {
		// The title changes to the song name only once the details arrive, so waiting on it makes
		// later clicks act on a loaded song.
		MscActivity a = Robolectric.buildActivity(MscActivity.class, new Intent().putExtra("mscCode", code)).setup().get();
		assertTrue(TestSupport.idleUntil(() -> name.equals(((TextView) a.findViewById(R.id.title)).getText().toString())));
		return a;
	}

	/** The message of the alert on screen, once one shows. */
	private static String alert() throws Exception {
		// Only a showing dialog with the msc_audio_info view counts. If none appears in time, the
		// lookup below throws instead of returning a message.
		TestSupport.idleUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(com.bx.webpay.R.id.msc_audio_info) != null;
		});
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(com.bx.webpay.R.id.msc_audio_info)).getText().toString();
	}

	@Test
	public void downSavesTheTestAudioAndSetsItAsTheRingtone() throws Exception {
		MscActivity a = open("m3", "城市夜归人");
		a.findViewById(R.id.msc_bnt_audio_down).performClick();
		assertEquals("成功\"城市夜归人\"歌曲设置为振铃!", alert());

		// The app saves under the data dir as tmp/vb_ plus the song code plus .wav, and the whole
		// download must be there.
		File saved = new File(Config.getDataDir(), "tmp/vb_m3.wav");
		assertEquals(160000, saved.length());
		ContentValues v = filed();
		assertEquals(saved.getAbsolutePath(), v.getAsString(MediaStore.MediaColumns.DATA));
		assertEquals("城市夜归人", v.getAsString(MediaStore.MediaColumns.TITLE));
		assertEquals("audio/wav", v.getAsString(MediaStore.MediaColumns.MIME_TYPE));
		assertEquals(Boolean.TRUE, v.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));

		// the next tap finds the saved copy, and its row in MediaStore: nothing new is filed
		ShadowDialog.getLatestDialog().dismiss();
		// Overwriting the file with a marker proves that the next tap does not download again,
		// because a fresh download would replace these bytes.
		Files.write(saved.toPath(), "cached".getBytes(StandardCharsets.UTF_8));
		// The lookup now answers row 7, so the app reuses it: there is no second insert, and the
		// ringtone points at /7.
		media.setResults(new Object[][] {{"7"}});
		a.findViewById(R.id.msc_bnt_audio_down).performClick();
		assertEquals("成功\"城市夜归人\"歌曲设置为振铃!", alert());
		assertEquals("cached", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
		assertEquals(1, shadowOf(resolver).getInsertStatements().size());
		assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/7", Settings.System.getString(resolver, Settings.System.RINGTONE));
	}

	@Test
	public void failedDownloadAndMissingTestUrlSaySo() throws Exception {
		JSONObject data = TestSupport.server().data();
		JSONObject song = TestSupport.song("g44");
		MscActivity a = open("g44", "轻音小品44号");
		try {
			// Edits to the server's data are made while holding its lock, and the finally block
			// puts the song's URLs back.
			synchronized (data) {
				// the server loses the file
				song.put("testUrl", "").put("downUrl", "");
			}
			a.findViewById(R.id.msc_bnt_audio_down).performClick();
			assertEquals("\"轻音小品44号\"歌曲设置为振铃失败，请稍后再试!", alert());
		} finally {
			synchronized (data) {
				song.put("testUrl", "files/audio/g44.wav").put("downUrl", "files/audio/g44.wav");
			}
		}
		// Nothing was filed, so this test's settings still have no ringtone.
		assertEquals(null, Settings.System.getString(resolver, Settings.System.RINGTONE));

		// m12 has no test URL, and the screen answers with a different message than it gives for a
		// failed download.
		MscActivity none = open("m12", "无名小调");
		none.findViewById(R.id.msc_bnt_audio_down).performClick();
		assertEquals("\"无名小调\"歌曲暂不提供振铃功能", alert());
	}

	/** A caller asking for the notification sound gets that, and the ringtone stays. */
	@Test
	public void aNotificationSoundIsFiledAndSetAsTheNotificationSound() {
		// Takes the same filing path with the NOTIFICATION kind; the media cursor is still empty,
		// so a new row is inserted and flagged as a notification and not as a ringtone.
		ServiceUtils.setVoice(RuntimeEnvironment.getApplication(), "/system/media/ding.ogg", "ding", ServiceUtils.NOTIFICATION);
		ContentValues v = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
		assertEquals(Boolean.TRUE, v.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
		assertEquals(Boolean.FALSE, v.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/1", Settings.System.getString(resolver, Settings.System.NOTIFICATION_SOUND));
		// The ringtone stays null, so the notification kind writes only NOTIFICATION_SOUND.
		assertNull(Settings.System.getString(resolver, Settings.System.RINGTONE));
	}
}
