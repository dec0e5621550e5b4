/*
 * Checks the search screen against the catalogue server. The hot word buttons open songs, a
 * keyword with matches swaps the words for a result list, and a keyword without matches brings the
 * words back. An unreachable search address shows the network error dialog. openWithHotWords waits
 * for the hot words to load before a test acts, and search() types a keyword and then taps the
 * search button.
 */
package com.bx.ringtone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bx.TestSupport;
import com.bx.config.Env;
import com.bx.ringtone.R;
import com.bx.ringtone.mo.Msc;
import com.bx.stubs.CatalogueServer;
import com.bx.ui.dialog.AlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private SearchActivity openWithHotWords() throws Exception {
		TestSupport.server();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ViewGroup words = search.findViewById(R.id.ll_words);
		// The hot words arrive from the server, so the screen is ready only once all three buttons
		// are there.
		assertTrue(TestSupport.idleUntil(() -> (words).getChildCount() == 3));
		return search;
	}

	private void search(SearchActivity search, String keyword) {
		((EditText) search.findViewById(R.id.index_etSearch)).setText(keyword);
		// The keyword is read from the text box when the button is clicked, so it must be set
		// first.
		search.findViewById(R.id.index_btnSearch).performClick();
	}

	@Test
	public void hotWordsOpenSongsKeywordShowsMatchesNoneShowsWordsClearEmpties() throws Exception {
		CatalogueServer server = TestSupport.server();
		SearchActivity search = openWithHotWords();
		ViewGroup words = search.findViewById(R.id.ll_words);
		ListView list = search.findViewById(R.id.listview_city);
		assertEquals("青石巷", ((TextView) words.getChildAt(0)).getText().toString());
		words.getChildAt(0).performClick();
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(MscActivity.class.getName(), open.getComponent().getClassName());
		// A hot word opens the song screen with that song's code in the mscCode extra.
		assertEquals("m4", open.getStringExtra("mscCode"));

		search(search, "苏默");
		assertTrue(TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, words.getVisibility());
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("城市夜归人", ((Msc) list.getAdapter().getItem(0)).getName());
		// received(305) lists the requests the server got under that code; the last one must carry
		// the keyword that was typed.
		assertEquals("苏默", server.received(305).get(server.received(305).size() - 1).get("keywords"));

		search(search, "没有这首歌");
		assertTrue(TestSupport.idleUntil(() -> words.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, list.getVisibility());

		// The second search button empties the text box.
		search.findViewById(R.id.index_btnSearch1).performClick();
		assertEquals("", ((EditText) search.findViewById(R.id.index_etSearch)).getText().toString());
	}

	@Test
	public void searchWithTheServerDownShowsTheErrorText() throws Exception {
		SearchActivity search = openWithHotWords();
		int closed;
		// Binding port 0 takes a free port, and closing it at once leaves nothing listening there,
		// so the search request fails to connect.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = s.getLocalPort();
		}
		// The search address is a static field, so the real one is put back in finally for the
		// other tests.
		String url = Env.RINGSTONE_SEARCH_URL;
		Env.RINGSTONE_SEARCH_URL = "http://127.0.0.1:" + closed + "/bu/search";
		try {
			search(search, "青石巷");
			assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
		} finally {
			Env.RINGSTONE_SEARCH_URL = url;
		}
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
		assertEquals("网络发生错误,请检查网络是否可用！", message.getText().toString());
	}
}
