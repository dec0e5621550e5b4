/*
 * Opens MscActivity for song m1 against the catalogue stub and checks that the song's name,
 * singer, album, composer and lyricist fill the detail texts and that all five action buttons get
 * click listeners. It then delivers an intent for m3 to the same activity through newIntent and
 * expects the screen to switch to that song.
 */
package com.bx.ringtone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.bx.TestSupport;
import com.bx.ringtone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MscActivityTest {

	private static String text(MscActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheSongsTextsAndWiresItsButtons() throws Exception {
		TestSupport.server();
		// The mscName extra holds only part of the name, and the title must reach the full one, so
		// the title is taken from the loaded song data, not from the extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MscActivity.class)
				.putExtra("mscCode", "m1").putExtra("mscName", "月光");
		ActivityController<MscActivity> controller = Robolectric.buildActivity(MscActivity.class, intent).setup();
		MscActivity msc = controller.get();
		int[] buttons = {R.id.msc_bnt_audio_test, R.id.msc_bnt_audio_book, R.id.msc_bnt_audio_down,
				R.id.msc_bnt_audio_zengsong, R.id.msc_bnt_ringtone_on};

		assertTrue(TestSupport.idleUntil(() -> text(msc, R.id.title).equals("月光下的约定")));
		assertEquals("月光下的约定 - 陈远", text(msc, R.id.film_info));
		assertEquals("歌手:陈远", text(msc, R.id.msc_sig_name));
		// labels and values match: album under 专辑, composer under 作曲, lyricist under 作词
		assertEquals("专辑:雨季来信", text(msc, R.id.msc_composer_name));
		assertEquals("作曲:周明川", text(msc, R.id.msc_album_name));
		assertEquals("作词:许清澜", text(msc, R.id.msc_author_name));
		for (int id : buttons) {
			// By the time the texts are filled, every action button already has its listener.
			assertTrue(msc.findViewById(id).hasOnClickListeners());
		}

		// another song's tap brings this screen to the front (REORDER_TO_FRONT) with that song
		controller.pause().newIntent(new Intent(intent).putExtra("mscCode", "m3").putExtra("mscName", "城市")).resume();
		assertTrue(TestSupport.idleUntil(() -> text(msc, R.id.title).equals("城市夜归人")));
	}
}
