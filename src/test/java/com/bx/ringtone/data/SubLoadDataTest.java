/*
 * Checks how SubLoadData caches the home category's songs against the catalogue stub. Command 400
 * fetches the categories, and command 401 is sent to the server again only when that category's
 * version there is newer than the stored one. load runs one command through a main-looper handler
 * and returns the first message that arrives after the call, and homeSongs reads the song list out
 * of that message.
 */
package com.bx.ringtone.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bx.TestSupport;
import com.bx.data.CMDParameter;
import com.bx.ringtone.mo.Msc;
import com.bx.stubs.CatalogueServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubLoadDataTest {

	private final List<Message> answers = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copies the message, because the looper recycles the original once handleMessage
			// returns.
			answers.add(Message.obtain(msg));
		}
	};

	private Message load(String... pairs) throws InterruptedException {
		CMDParameter param = new CMDParameter();
		// Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pairs.length; i += 2) {
			param.getMap().put(pairs[i], pairs[i + 1]);
		}
		// Remembering the count makes the method return this call's answer even though earlier
		// answers stay in the list.
		int before = answers.size();
		new SubLoadData().load(handler, param);
		assertTrue(TestSupport.idleUntil(() -> answers.size() > before));
		return answers.get(before);
	}

	@SuppressWarnings("unchecked")
	private List<Msc> homeSongs() throws InterruptedException {
		Message answer = load("cmdType", "401", "code", "tj", "type", "1", "pageNo", "1");
		assertEquals(-2, answer.what);
		return (List<Msc>) ((Map<String, Object>) answer.obj).get("msc");
	}

	@Test
	public void aCategoryIsAskedForAgainOnlyWhenTheServerHasANewerVersion() throws Exception {
		CatalogueServer server = TestSupport.server();
		JSONObject home = server.data().getJSONArray("bigClassify").getJSONObject(0);
		load("cmdType", "400");
		int asked = server.received(401).size();
		assertEquals(12, homeSongs().size());
		assertEquals(asked + 1, server.received(401).size());

		// the categories come again at the next start, and the home songs stay local
		load("cmdType", "400");
		assertEquals(12, homeSongs().size());
		assertEquals(asked + 1, server.received(401).size());

		// Bumps the home category's version while holding server.data()'s monitor; the finally
		// block puts it back to 1 so other tests see the first version.
		synchronized (server.data()) {
			home.put("version", "2");
		}
		try {
			load("cmdType", "400");
			assertEquals(12, homeSongs().size());
			assertEquals(asked + 2, server.received(401).size());
		} finally {
			synchronized (server.data()) {
				home.put("version", "1");
			}
		}
	}
}
