/*
 * Follows the album and singer tiles from the category screen to one album's or one singer's song
 * list, checking the rows, their pictures and the request sent for each page. The static helpers
 * build on CategoryBrowseTest.categories and HomeActivityTest.follow. songs counts only data rows,
 * and last returns the newest frame of a command from the catalogue stub. Two tests pause an open
 * list screen, hand it a new choice and resume it, checking that it reloads for that choice.
 */
package com.bx.ringtone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bx.TestSupport;
import com.bx.ringtone.R;
import com.bx.stubs.CatalogueServer;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Albums (303) and an album's songs (306); singers (304) and a singer's songs (307). */
@RunWith(RobolectricTestRunner.class)
public class AlbumSingerTest {

	/**
	 * Taps a category tile, builds the activity it started, and returns only once that activity's
	 * list has an adapter.
	 */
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
		// Footer views are subtracted so the count covers data rows only.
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
		assertRecycledRowDropsItsPicture(rows);

		rows.performItemClick(null, 0, 0);
		ActivityController<? extends Activity> controller = HomeActivityTest.follow(albums);
		// Keeps the controller so the same MscListActivity can be paused and resumed later.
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
		// Pops the started intent without delivering it, so the resumed album screen must show the
		// second album from the resume alone.
		shadowOf(albums).getNextStartedActivity();
		controller.resume();
		assertTrue(TestSupport.idleUntil(() -> "城市灯火".equals(text(album, R.id.abm_name))));
		assertEquals("城市灯火", text(album, R.id.title));
		assertEquals("苏默", text(album, R.id.abm_singer_name));
		assertTrue(TestSupport.idleUntil(() -> songs(album) == 3));
	}

	/** Row 0's view, recycled for row 1, shows no picture until row 1's own arrives. */
	static void assertRecycledRowDropsItsPicture(ListView rows) throws Exception {
		// A null convertView makes the adapter create a new row.
		View row = rows.getAdapter().getView(0, null, rows);
		ImageView picture = row.findViewById(R.id.image);
		assertTrue(TestSupport.idleUntil(() -> picture.getDrawable() != null));
		// Passing row as convertView reuses it for row 1, so row 0's picture must be cleared at
		// once, and row 1's own image then arrives asynchronously.
		rows.getAdapter().getView(1, row, rows);
		assertNull(picture.getDrawable());
		assertTrue(TestSupport.idleUntil(() -> picture.getDrawable() != null));
	}

	@Test
	public void anotherCategoryBroughtToTheFrontLoadsFromItsFirstPage() throws Exception {
		CatalogueServer server = TestSupport.server();
		CategoryActivity categories = CategoryBrowseTest.categories();
		categories.findViewById(R.id.fl_ri_7).performClick();
		ActivityController<? extends Activity> albums = HomeActivityTest.follow(categories);
		assertTrue(TestSupport.idleUntil(() -> songs(albums.get()) == 3));
		categories.findViewById(R.id.fl_ri_8).performClick();
		// Delivers tile 8's intent to the existing album screen through newIntent, as when it is
		// brought to the front.
		albums.pause().newIntent(shadowOf(categories).getNextStartedActivity()).resume();
		assertEquals("新碟上架", text(albums.get(), R.id.title));
		assertTrue(TestSupport.idleUntil(() -> "c8".equals(last(server, 303).get("id")) && songs(albums.get()) == 3));

		// a second page of 华语歌手, then 新锐歌手 from its first page
		categories.findViewById(R.id.fl_ri_9).performClick();
		ActivityController<? extends Activity> singers = HomeActivityTest.follow(categories);
		ListView rows = singers.get().findViewById(R.id.listview_city);
		assertTrue(TestSupport.idleUntil(() -> songs(singers.get()) == 4));
		// Position 4 comes right after the four singer rows, so this view is the footer, and
		// clicking it requests page 2.
		rows.getAdapter().getView(4, null, rows).performClick();
		assertTrue(TestSupport.idleUntil(() -> "2".equals(last(server, 304).get("pageNo"))
				&& "显示更多".equals(text(singers.get(), R.id.more_tv))));
		categories.findViewById(R.id.bnt_top_zhq_list).performClick();
		((ListView) categories.findViewById(R.id.lit_fl)).performItemClick(null, 9, 9);
		singers.pause().newIntent(shadowOf(categories).getNextStartedActivity()).resume();
		assertEquals("新锐歌手", text(singers.get(), R.id.title));
		assertTrue(TestSupport.idleUntil(() -> "c10".equals(last(server, 304).get("id"))));
		// The page number starts over at 1 for the new category instead of going on from 2.
		assertEquals("1", last(server, 304).get("pageNo"));
		assertTrue(TestSupport.idleUntil(() -> songs(singers.get()) == 4));
	}

	/**
	 * Returns the frame received last; throws IndexOutOfBoundsException if that command was never
	 * received.
	 */
	static Map<String, String> last(CatalogueServer server, int cmdType) {
		List<Map<String, String>> all = server.received(cmdType);
		return all.get(all.size() - 1);
	}

	@Test
	public void singersOpenTheSingersSongsWithPicture() throws Exception {
		Activity singers = listFromTile(R.id.fl_ri_9);
		ListView rows = singers.findViewById(R.id.listview_city);
		assertEquals(4, rows.getCount() - rows.getFooterViewsCount());
		assertEquals("林晓雨", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.title)).getText().toString());
		assertRecycledRowDropsItsPicture(rows);

		rows.performItemClick(null, 0, 0);
		MscListActivity singer = (MscListActivity) HomeActivityTest.follow(singers).get();
		ImageView picture = singer.findViewById(R.id.big_2);
		// Waits for both the four songs and the singer's picture, which arrive separately.
		assertTrue(TestSupport.idleUntil(() -> songs(singer) == 4 && picture.getDrawable() != null));
		assertEquals("林晓雨", text(singer, R.id.title));
		assertEquals(View.VISIBLE, singer.findViewById(R.id.listview_pic_2).getVisibility());
	}
}
