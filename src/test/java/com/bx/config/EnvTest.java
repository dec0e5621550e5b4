package com.bx.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bx.TestSupport;
import com.bx.stubs.CatalogueServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnvTest {

	@Test
	public void usageAndBookLogsArePostedWithTheirFields() throws Exception {
		CatalogueServer server = TestSupport.server();
		int logs = server.received(202).size(), books = server.received(203).size();
		Env.addLog("m1", "1", "试听", "");
		Env.addBookLog("m3", "4", "订购成功", "13800000000");
		assertTrue(TestSupport.idleUntil(() -> server.received(202).size() > logs && server.received(203).size() > books));
		Map<String, String> log = server.received(202).get(logs), book = server.received(203).get(books);
		assertEquals("m1 1 试听 ", log.get("mscId") + " " + log.get("actionType") + " " + log.get("msg") + " " + log.get("tel"));
		assertEquals("m3 4 订购成功 13800000000", book.get("mscId") + " " + book.get("actionType") + " " + book.get("msg") + " " + book.get("tel"));
	}
}
