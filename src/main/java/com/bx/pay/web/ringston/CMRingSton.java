/*
 * Scrapes a WML-style mobile ringtone site with Jsoup to find a song and act on it.
 * searchMscCodeMap walks three pages: the start page's 搜歌 anchor gives a search URL carrying the
 * encoded song name, the search result entry whose singer part matches gives a detail URL, and the
 * detail page's links are sorted into book, give and down entries of [absolute URL, link text].
 * searchMscCodeUrlMap stops after the first step and returns only the search URL. give and book
 * fetch a chosen URL and turn the reply card into a message, and vibration hands off to the
 * inherited down.
 */
package com.bx.pay.web.ringston;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CMRingSton extends RingSton {

  /**
   * Returns an empty map, never null, when a step does not find its target; request and parse
   * failures propagate through the throws clause. A key stays absent when no detail link text
   * matches its words.
   */
  @Override
  public Map<String, String[]> searchMscCodeMap(Map<String, String> para) throws Exception {
    String musicName = para.get("mscName");
    String singer = para.get("mscSinger");
    String url = para.get("url");
    Map<String, String[]> tableMaps = new HashMap<String, String[]>();
    String searchUrl = "", detailchUrl = "";
    String response = request(url);
    Document doc = Jsoup.parse(response);
    // Only the first anchor starting with 搜歌 is used, because the break ends the scan. Its go href
    // is relative, so the site root is prefixed, and the keyword is the song name passed through
    // param.
    Elements anchors = doc.getElementsByTag("anchor");
    if (anchors != null && !anchors.isEmpty()) {
      for (int i = 0; i < anchors.size(); i++) {
        Element anchor = anchors.get(i);
        String content = anchor.text();
        if (content.startsWith("搜歌")) {
          // An anchor without a go child makes get(0) throw, which leaves the method through its
          // throws clause.
          Element go = anchor.getElementsByTag("go").get(0);
          String findUrl = go.attr("href");
          searchUrl = "http://m.10086.cn" + findUrl + "&keyword=" + param(musicName);
          break;
        }
      }
      if (!"".equals(searchUrl)) {
        response = request(searchUrl);
        doc = Jsoup.parse(response);
        Elements cards = doc.getElementsByTag("card");
        // The whole text of the first card is split on '-', so only that card is read; a reply
        // without a card makes get(0) throw.
        Element card = cards.get(0);
        Elements as = doc.getElementsByTag("a");
        String content = card.text();
        String[] brs = content.split("-");
        // brs[0] holds the first name only; entry k's singer stands in brs[k + 1]
        for (int bri = 1; bri < brs.length; bri++) {
          String br = brs[bri];
          // Every matching part overwrites detailchUrl, so the last entry whose singer part
          // contains mscSinger wins; e.g. parts [name, "A", "B A"] with singer "A" end at bri 2
          // and take as.get(1). The a elements come from the whole document, so their order has to
          // line up with the card entries.
          if (br.contains(singer)) {
            // the link of an entry sits before its "-" separated singer part
            String sufferUrl = as.get(bri - 1).attr("href");
            detailchUrl = "http://m.10086.cn" + sufferUrl;
          }
        }
        if (!"".equals(detailchUrl)) {
          response = request(detailchUrl);
          doc = Jsoup.parse(response);
          Elements detailAs = doc.getElementsByTag("a");
          if (detailAs != null && !detailAs.isEmpty()) {
            for (int i = 0; i < detailAs.size(); i++) {
              // Each link text is trimmed and its href made absolute before sorting; a later link
              // of the same kind replaces an earlier one in the map.
              Element link = detailAs.get(i);
              String acontent = link.text().trim();
              String bookUrl = link.attr("href");
              bookUrl = "http://m.10086.cn" + bookUrl;
              String[] urlc = new String[] { bookUrl, acontent };
              // The order of tests decides the key: a text holding both 订制 and 下载 lands in book,
              // and down is reached only when none of the book or give words appear.
              if (acontent.contains("将歌曲设为彩铃") || acontent.contains("彩铃订制") || acontent.contains("订制")) {
                tableMaps.put("book", urlc);
              } else if (acontent.contains("赠送")) {
                tableMaps.put("give", urlc);
              } else if (acontent.toLowerCase().contains("mp3按次下载")
                  || acontent.toLowerCase().contains("mp3高潮版")
                  || acontent.toLowerCase().contains("下载")) {
                tableMaps.put("down", urlc);
              }

            }
          }
        }
      }
      return tableMaps;
    }
    return tableMaps;
  }

  @Override
  public Map<String, String> searchMscCodeUrlMap(Map<String, String> para) {
    String musicName = para.get("mscName");
    String singer = para.get("mscSinger");
    String url = para.get("url");
    Map<String, String> tableMaps = new HashMap<String, String>();
    String searchUrl = "";
    String response = request(url);
    Document doc = Jsoup.parse(response);
    Elements anchors = doc.getElementsByTag("anchor");
    if (anchors != null && !anchors.isEmpty()) {
      for (int i = 0; i < anchors.size(); i++) {
        Element anchor = anchors.get(i);
        String content = anchor.text();
        if (content.startsWith("搜歌")) {
          Element go = anchor.getElementsByTag("go").get(0);
          String findUrl = go.attr("href");
          searchUrl = "http://m.10086.cn" + findUrl + "&keyword=" + param(musicName);
          break;
        }
      }
      if (!"".equals(searchUrl)) {
        tableMaps.put("url", searchUrl);
      }
      return tableMaps;
    }
    return tableMaps;
  }

  /**
   * Builds the gift request from the first anchor whose trimmed text starts with 赠送: its go href,
   * then a query of every postfield in document order, with friend, name and words replaced by the
   * caller's values and every value passed through param. Other fields keep their page value. An
   * empty string means no such anchor, or a first matching anchor without a go, since break then
   * leaves the loop.
   */
  private String parGivePara(String htmlText, String giveTel, String giveName, String giveWord) {
    Document doc = Jsoup.parse(htmlText);
    System.out.println(htmlText);
    Elements anchors = doc.getElementsByTag("anchor");
    if (anchors != null && !anchors.isEmpty()) {
      for (int i = 0; i < anchors.size(); i++) {
        Element anchor = anchors.get(i);
        String content = anchor.text().trim();
        if (content.startsWith("赠送")) {
          Elements gos = anchor.getElementsByTag("go");
          if (gos == null || gos.isEmpty()) {
            break;
          } else {
            Element go = gos.get(0);
            String relUrl = go.attr("href");
            Elements postfields = go.getElementsByTag("postfield");
            String value = "", name = "", pa = "";
            for (int pi = 0; pi < postfields.size(); pi++) {
              Element postfield = postfields.get(pi);
              name = postfield.attr("name");
              value = postfield.attr("value");
              if (name.equals("friend")) {
                value = giveTel.trim();
              } else if (name.equals("name")) {
                value = giveName;
              } else if (name.equals("words")) {
                value = giveWord.trim();
              }
              pa += ("&" + name + "=" + param(value));
            }
            // Drops the '&' before the first pair, e.g. "&friend=x&cid=y" becomes
            // "friend=x&cid=y"; a go with no postfield leaves pa empty and substring(1) throws,
            // which give catches.
            pa = pa.substring(1);
            return relUrl + "?" + pa;
          }
        }
      }
      return "";
    }
    return "";
  }

  @Override
  public String give(Map<String, String> para) {
    try {
      String url = para.get("url");
      String musicName = para.get("mscName");
      String giveTel = para.get("giveTel");
      String giveWord = para.get("giveWord");
      String response = request(url);
      String giveUrl = parGivePara(response, giveTel, musicName, giveWord);
      String tt = "";
      if ("".equals(giveUrl)) {
        tt = "出错了,请等下再试。";
      } else {
        if (!giveUrl.startsWith("http://")) {
          url = url.substring(0, url.lastIndexOf("/") + 1);
          giveUrl = url + giveUrl;
        }
        String response1 = request(giveUrl);
        // A result of 0 is also rejected, so a reply that begins with "<card" counts as a failure
        // just like one without it.
        if (response1.indexOf("<card") <= 0) {
          tt = "出错了,请等下再试。";
        } else {
          Elements as = Jsoup.parse(response1).getElementsByTag("card");
          if (as != null && !as.isEmpty()) {
            // The first p of the first card is serialized to HTML and split on "<br". With more
            // than three pieces the message is the part after the first "/>" in the third piece;
            // otherwise it is the first piece minus three characters, which removes a leading
            // "<p>".
            String[] ts = as.get(0).getElementsByTag("p").get(0).toString().split("<br");
            String tt1 = ts[0];
            if (ts.length > 3) {
              tt = ts[2].split("/>")[1];
              System.out.println(tt);
            } else {
              System.out.println(tt1);
              tt = tt1.substring(3);
            }
            System.out.println(tt);
          } else {
            tt = "出错了,请等下再试。";
          }
        }
      }
      return tt;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "出错了,请等下再试。";
  }

  @Override
  public String book(Map<String, String> para) {
    try {
      String url = para.get("url");
      String response = request(url);
      Elements as = Jsoup.parse(response).getElementsByTag("card");
      if (as != null && !as.isEmpty()) {
        if (as.get(0).getElementsByTag("p").get(0).toString().contains("成功")) {
          return "成功订购，赶快让朋友拨打手机试听吧！";
        }
        return "出错了,请等下再试。";
      }
      return "出错了,请等下再试。";
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "出错了,请等下再试。";
  }

  @Override
  public String vibration(Map<String, String> para) {
    try {
      String url = para.get("url");
      String mscId = para.get("mscId");
      return down(url, mscId);
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }

  }

}
