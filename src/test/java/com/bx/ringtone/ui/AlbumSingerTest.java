package com.bx.ringtone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bx.TestSupport;
import com.bx.ringtone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 7 and 8: albums (303) and an album's songs (306); singers (304) and a singer's songs (307). */
@RunWith(RobolectricTestRunner.class)
public class AlbumSingerTest {

	static Activity listFromTile(int tile) throws Exception {
		CategoryActivity categories = CategoryBrowseTest.categories();
		categories.findViewById(tile).performClick();
		Activity list = HomeActivityTest.follow(categories).get();
		ListView rows = list.findViewById(R.id.listview_city);
		assertTrue(TestSupport.idleUntil(() -> rows.getAdapter() != null));
		return list;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int songs(Activity a) {
		ListView list = a.findViewById(R.id.listview_city);
		return list.getCount() - list.getFooterViewsCount();
	}

	@Test
	public void albumsOpenTheAlbumsSongsWithItsDetails() throws Exception {
		Activity albums = listFromTile(R.id.fl_ri_7);
		ListView rows = albums.findViewById(R.id.listview_city);
		assertEquals(3, rows.getCount() - rows.getFooterViewsCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("雨季来信", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals("林晓雨", ((TextView) first.findViewById(R.id.addr)).getText().toString());

		rows.performItemClick(null, 0, 0);
		ActivityController<? extends Activity> controller = HomeActivityTest.follow(albums);
		MscListActivity album = (MscListActivity) controller.get();
		assertTrue(TestSupport.idleUntil(() -> songs(album) == 3));
		assertEquals(View.VISIBLE, album.findViewById(R.id.listview_pic_1).getVisibility());
		assertEquals("雨季来信", text(album, R.id.abm_name));
		assertEquals("林晓雨", text(album, R.id.abm_singer_name));
		assertEquals("星河唱片", text(album, R.id.abm_company));
		assertEquals("2011-05-20", text(album, R.id.abm_time));

		// back to the albums, the next album brings the same screen to the front (REORDER_TO_FRONT)
		controller.pause();
		rows.performItemClick(null, 1, 1);
		shadowOf(albums).getNextStartedActivity();
		controller.resume();
		assertTrue(TestSupport.idleUntil(() -> "城市灯火".equals(text(album, R.id.abm_name))));
		assertEquals("城市灯火", text(album, R.id.title));
		assertEquals("苏默", text(album, R.id.abm_singer_name));
		assertTrue(TestSupport.idleUntil(() -> songs(album) == 3));
	}

	@Test
	public void singersOpenTheSingersSongsWithPicture() throws Exception {
		Activity singers = listFromTile(R.id.fl_ri_9);
		ListView rows = singers.findViewById(R.id.listview_city);
		assertEquals(4, rows.getCount() - rows.getFooterViewsCount());
		assertEquals("林晓雨", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.title)).getText().toString());

		rows.performItemClick(null, 0, 0);
		MscListActivity singer = (MscListActivity) HomeActivityTest.follow(singers).get();
		ImageView picture = singer.findViewById(R.id.big_2);
		assertTrue(TestSupport.idleUntil(() -> songs(singer) == 4 && picture.getDrawable() != null));
		assertEquals("林晓雨", text(singer, R.id.title));
		assertEquals(View.VISIBLE, singer.findViewById(R.id.listview_pic_2).getVisibility());
	}
}
