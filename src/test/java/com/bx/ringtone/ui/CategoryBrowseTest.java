/*
 * Exercises CategoryActivity, which shows the categories from command 402 both as tiles and as a
 * list, and MscListActivity, which loads a category's songs page by page with command 403.
 * categories is the entry point shared with AlbumSingerTest. It calls TestSupport.server first,
 * builds the screen and waits until the list has an adapter. The tests then tap tiles or list rows
 * and build the started activity through HomeActivityTest.follow.
 */
package com.bx.ringtone.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bx.TestSupport;
import com.bx.ringtone.R;
import com.bx.stubs.CatalogueServer;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The category screen (402) and a category's songs (403), page by page. */
@RunWith(RobolectricTestRunner.class)
public class CategoryBrowseTest {

	static CategoryActivity categories() throws Exception {
		TestSupport.server();
		CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		ListView list = categories.findViewById(R.id.lit_fl);
		// The list gets its adapter even while the tile grid is the view on show.
		assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null));
		return categories;
	}

	@Test
	public void tilesAndListSwitchAndOpenByType() throws Exception {
		CategoryActivity categories = categories();
		ListView list = categories.findViewById(R.id.lit_fl);
		assertEquals(10, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("流行金曲", ((TextView) row.findViewById(R.id.title_txtView)).getText().toString());
		assertEquals("大街小巷都在唱的旋律。", ((TextView) row.findViewById(R.id.lw_js)).getText().toString());
		// row 1's view, recycled for row 2, shows no icon until row 2's own arrives
		ImageView icon = row.findViewById(R.id.points_imgv);
		assertTrue(TestSupport.idleUntil(() -> icon.getDrawable() != null));
		// Reusing row 1's view for position 2 must clear its icon at once, before position 2's own
		// icon arrives.
		list.getAdapter().getView(2, row, list);
		assertNull(icon.getDrawable());
		assertTrue(TestSupport.idleUntil(() -> icon.getDrawable() != null));

		View grid = categories.findViewById(R.id.grd_fl);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.INVISIBLE, list.getVisibility());
		categories.findViewById(R.id.bnt_top_zhq_list).performClick();
		assertEquals(View.INVISIBLE, grid.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());

		int[] tiles = {R.id.fl_ri_1, R.id.fl_ri_7, R.id.fl_ri_9};
		// Only the song list gets a flag extra, built as 0- followed by the category code; album
		// and singer lists get null.
		String[][] opened = {{MscListActivity.class.getName(), "c1", "0-c1"},
				{AbmListActivity.class.getName(), "c7", null}, {SigListActivity.class.getName(), "c9", null}};
		for (int i = 0; i < tiles.length; i++) {
			// Each tile click queues one started intent, which is popped right after.
			categories.findViewById(tiles[i]).performClick();
			Intent intent = shadowOf(categories).getNextStartedActivity();
			assertEquals(opened[i][0], intent.getComponent().getClassName());
			assertEquals(opened[i][1], intent.getStringExtra("ctyCode"));
			assertEquals(opened[i][2], intent.getStringExtra("flag"));
		}
		// Row 9 of the list opens the singer list, which receives the category by name through
		// subName.
		list.performItemClick(null, 9, 9);
		Intent intent = shadowOf(categories).getNextStartedActivity();
		assertEquals(SigListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("新锐歌手", intent.getStringExtra("subName"));
	}

	@Test
	public void categorySongsShowIntroducePictureAndNextPageByFooter() throws Exception {
		CategoryActivity categories = categories();
		categories.findViewById(R.id.fl_ri_1).performClick();
		MscListActivity songs = (MscListActivity) HomeActivityTest.follow(categories).get();
		ListView list = songs.findViewById(R.id.listview_city);
		TextView introduce = songs.findViewById(R.id.cty_intr);
		ImageView picture = songs.findViewById(R.id.big_0);
		assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && picture.getDrawable() != null));
		assertEquals("全部铃声", ((TextView) songs.findViewById(R.id.title)).getText().toString());
		assertEquals("本站全部铃声，随时更新。", introduce.getText().toString());
		assertEquals(View.VISIBLE, songs.findViewById(R.id.listview_pic_0).getVisibility());
		assertEquals(50, list.getCount() - list.getFooterViewsCount());

		// the footer shows once the list is scrolled to its end; a tap there loads page 2 (7 more)
		list.setSelection(list.getCount() - 1);
		assertTrue(TestSupport.idleUntil(() -> songs.findViewById(R.id.more_load_prog) != null));
		// Position 50, just after the 50 songs of page 1, is the footer.
		View footer = list.getAdapter().getView(50, null, list);
		footer.performClick();
		assertTrue(TestSupport.idleUntil(() -> list.getCount() - list.getFooterViewsCount() == 57));
		assertEquals("显示更多", ((TextView) footer.findViewById(R.id.more_tv)).getText().toString());
		// Index 56 is the last of the 57 songs, showing that page 2's rows were appended after
		// page 1's.
		assertNotNull(list.getAdapter().getItem(56));
	}

	@Test
	public void categorySongsComeFromTheLocalCopyUntilTheServersVersionIsNewer() throws Exception {
		CatalogueServer server = TestSupport.server();
		JSONObject c2 = server.data().getJSONArray("classify").getJSONObject(1);
		int asked = server.received(403).size();
		// Each entry is the running total of 403 requests since the test began, taken after each
		// open.
		int[] counts = new int[3];
		try {
			for (int i = 0; i < 3; i++) {
				// Only the third open sees version 2 for category 2.
				if (i == 2) {
					synchronized (server.data()) {
						c2.put("version", "2");
					}
				}
				// A new category screen is built on every pass, so only the stored copy can save a
				// request.
				CategoryActivity categories = categories();
				categories.findViewById(R.id.fl_ri_2).performClick();
				MscListActivity songs = (MscListActivity) HomeActivityTest.follow(categories).get();
				ListView list = songs.findViewById(R.id.listview_city);
				assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null));
				assertEquals(4, list.getCount() - list.getFooterViewsCount());
				counts[i] = server.received(403).size() - asked;
			}
		} finally {
			synchronized (server.data()) {
				c2.put("version", "1");
			}
		}
		// The first open asks the server, the second uses the stored copy, and the third asks
		// again after the version bump.
		assertArrayEquals(new int[] {1, 1, 2}, counts);
	}
}
