/*
 * Calls CMRingSton and CTRingSton directly against the portal stub, with no activity involved.
 * searchMscCodeMap turns a song map from song into links keyed book, test, give and down. Each
 * link is a String array whose first element is the address and second a label. give and down
 * build new song maps from those links for the give and vibration calls. Each test checks the
 * unpaid answer first, then sets the portal to paid and checks again.
 */
package com.bx.pay.web.ringston;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bx.config.Config;
import com.bx.TestSupport;
import com.bx.config.Env;
import com.bx.stubs.PortalServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Give and vibration of both portals, called directly. */
@RunWith(RobolectricTestRunner.class)
public class RingStonTest {
	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		// Clears the proxy entry before each test, matching the empty value tap in ActionFeeTest
		// requires.
		Env.phoneStatus.put("proxy", "");
		portal = TestSupport.portal();
	}

	@After
	public void tearDown() {
		TestSupport.stopPortal(portal);
	}

	@Test
	public void chinaMobileGivesAndDownloadsOnlyWhenPaid() throws Exception {
		RingSton cm = new CMRingSton();
		// The CM search starts from the song's book address, while the CT search below is given an
		// empty url.
		Map<String, String[]> links = cm.searchMscCodeMap(song("http://m.10086.cn/ring/book?code=600900001"));
		assertEquals("订制彩铃", links.get("book")[1]);
		Map<String, String> give = give(links);
		Map<String, String> down = down(links);

		assertEquals("您的话费余额不足，彩铃《月光下的约定》未能赠送给13800000000。", cm.give(give));
		// When unpaid, CM's vibration returns an empty string and CT's returns an error message;
		// when paid, both return the saved file's path.
		assertEquals("", cm.vibration(down));
		portal.setPaid(true);
		assertEquals("已成功将彩铃《月光下的约定》赠送给13800000000。", cm.give(give));
		assertDownloaded(cm.vibration(down));
	}

	@Test
	public void chinaTelecomGivesAndDownloadsOnlyWhenPaid() throws Exception {
		RingSton ct = new CTRingSton();
		Map<String, String[]> links = ct.searchMscCodeMap(song(""));
		assertEquals("http://3g.118100.cn/listen/m1.mp3", links.get("test")[0]);
		Map<String, String> give = give(links);
		Map<String, String> down = down(links);

		assertEquals("<p>您的账户余额不足，七彩铃音《月光下的约定》未能赠送给13800000000</p>"
				+ "<br/><a href=\"http://3g.118100.cn/pay.html\">充值</a>", ct.give(give));
		assertEquals("出错了,请等下再试!", ct.vibration(down));
		portal.setPaid(true);
		assertEquals("<p>已成功将七彩铃音《月光下的约定》赠送给13800000000</p>", ct.give(give));
		assertDownloaded(ct.vibration(down));
	}

	@Test
	public void songMissingFromThePortalHasNoLinks() throws Exception {
		portal.remove("月光下的约定");
		// A song the portal no longer has yields an empty map from CM but null from CT, so a
		// caller must handle both.
		assertTrue(new CMRingSton().searchMscCodeMap(song("http://m.10086.cn/ring/book?code=600900001")).isEmpty());
		assertNull(new CTRingSton().searchMscCodeMap(song("")));
	}

	@Test
	public void searchSkipsNamesHoldingTheSingerAndPagesWithoutPagerOrOrderLinks() throws Exception {
		// CM: the first part of the result text, a name, holds the singer
		Map<String, String> own = song("http://m.10086.cn/ring/book?code=600900007");
		own.put("mscName", "小小星愿（白小禾版）");
		own.put("mscSinger", "白小禾");
		// The expected link is the order page for m7, the result whose name holds the singer.
		assertEquals("http://m.10086.cn/ring/order?id=m7", new CMRingSton().searchMscCodeMap(own).get("book")[0]);
		// CT: one page of results, without a pager, none by this singer
		Map<String, String> other = song("");
		other.put("mscSinger", "林晓雨");
		assertNull(new CTRingSton().searchMscCodeMap(other));
		// CT: the song's page offers nothing to order
		Map<String, String> unordered = song("");
		unordered.put("mscName", "无名小调");
		unordered.put("mscSinger", "佚名");
		assertNull(new CTRingSton().searchMscCodeMap(unordered));
	}

	private static Map<String, String> song(String url) {
		Map<String, String> para = new HashMap<String, String>();
		para.put("mscId", "m1");
		para.put("mscName", "月光下的约定");
		para.put("mscSinger", "陈远");
		para.put("url", url);
		return para;
	}

	private static Map<String, String> give(Map<String, String[]> links) {
		// Throws NullPointerException if the search produced no give link.
		Map<String, String> para = song(links.get("give")[0]);
		para.put("giveTel", "13800000000");
		para.put("giveWord", "生日快乐");
		return para;
	}

	private static Map<String, String> down(Map<String, String[]> links) {
		return song(links.get("down")[0]);
	}

	private static void assertDownloaded(String path) throws Exception {
		// The file name is built from mscId m1, which song always sets, so both portals save to
		// the same path.
		assertEquals(new File(Config.getDataDir(), "tmp/vb_m1.mp3").getAbsolutePath(), path);
		byte[] audio = Files.readAllBytes(new File(path).toPath());
		// Checks only the length and the first two bytes, not the whole content.
		assertEquals(4096, audio.length);
		assertArrayEquals(new byte[] { (byte) 0xff, (byte) 0xfb }, new byte[] { audio[0], audio[1] });
	}
}
