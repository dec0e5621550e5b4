/*
 * Searches a mobile ringtone site through its HTML pages with Jsoup and runs order, gift and
 * download actions for a found song. searchMscCodeMap pages through search results until a song
 * link followed by a matching singer link turns up, then reads the song page's action links into
 * book, give, down and test entries of [href, text]. searchMscCodeUrlMap only builds the first
 * search URL without any request. give posts the gift form and book follows the 确认订购 link; both
 * replace the name inside 《》 in the reply with an escaped mscName.
 */
package com.bx.pay.web.ringston;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CTRingSton extends RingSton {

  private final String np;

  public CTRingSton() {
    np = "np";

  }

  @Override
  public Map<String, String[]> searchMscCodeMap(Map<String, String> para) {
    String mscUrl = "";
    String musicName = para.get("mscName");
    String singer = para.get("mscSinger");
    Map<String, String[]> tableMaps = new HashMap<String, String[]>();
    String url = "http://3g.118100.cn/search.html?keyword=" + param(musicName);
    // currentPage starts at 2 because page 1 is the bare search URL fetched first; totalPage stays
    // 1 until the pager is read.
    int totalPage = 1, currentPage = 2;
    String url1 = url;
    String response, page;
    while (true) {
      response = request(url1);
      Document doc = Jsoup.parse(response);
      Element divs = doc.getElementById("scroll_item_div1");
      if (divs == null) {
        tableMaps = null;
        break;
      }
      Elements anchors = divs.getElementsByTag("a");
      if (anchors != null && !anchors.isEmpty()) {
        // a song link is followed by the link of its singer
        for (int i = 0; i < anchors.size(); i++) {
          Element anchor = anchors.get(i);
          String content = anchor.text();
          if (anchors.size() > i + 1) {
            Element anchor1 = anchors.get(i + 1);
            // Only adjacent pairs are tested and the last link has no successor, so it never
            // matches on its own; the first matching pair wins through the break.
            if (content.contains(musicName) && anchor1.text().contains(singer)) {
              mscUrl = anchor.attr("href");
              break;
            }
          }
        }
        if (mscUrl.equals("")) {
          if (totalPage == 1) {
            // The pager is read once, on the first page without a match: its third div holds text
            // ending in "/N", and N becomes totalPage, e.g. "1/5" gives 5. Text that does not
            // parse throws NumberFormatException out of the method.
            Elements moredivs = doc.select("div[class=scroll_item]");
            // a single page of results may come without the pager block
            if (moredivs.isEmpty() || moredivs.get(0).getElementsByTag("div").size() < 3) {
              return null;
            }
            Element morediv = moredivs.get(0).getElementsByTag("div").get(2);
            page = morediv.text();
            totalPage = Integer.parseInt(page.substring(page.indexOf("/") + 1));
            if (totalPage == 1) {
              break;
            }
          }
          // With totalPage 3 the loop fetches page=2, then page=3, and stops once currentPage
          // reaches 4.
          if (currentPage <= totalPage) {
            url1 = url + "&page=" + currentPage;
            currentPage++;
            continue;
          } else {
            break;
          }
        } else {
          break;
        }
      } else {
        tableMaps = null;
        break;
      }
    }
    if (mscUrl.equals("")) {
      return null;
    } else {
      // tableMaps is set to null only on paths where mscUrl stays empty, so it is a map here. Only
      // the first action block is read; several links starting with the same word leave the last
      // one in the map.
      Document doc = Jsoup.parse(request(mscUrl));
      Elements ordivs = doc.select("div[class=item_content clear_padding]");
      if (ordivs.isEmpty()) {
        return null;
      }
      Elements anchors = ordivs.first().getElementsByTag("a");
      if (anchors != null && !anchors.isEmpty()) {
        for (int i = 0; i < anchors.size(); i++) {
          Element anchor = anchors.get(i);
          String content = anchor.text();
          String orderUrl = anchor.attr("href");
          String[] urlc = new String[] { orderUrl, content };
          if (content.startsWith("订购")) {
            tableMaps.put("book", urlc);
          }
          if (content.startsWith("赠送")) {
            tableMaps.put("give", urlc);
          }
          if (content.startsWith("下载")) {
            tableMaps.put("down", urlc);
          }
          if (content.startsWith("试听")) {
            tableMaps.put("test", urlc);
          }
        }
      } else {
        return null;
      }
    }
    return tableMaps;
  }

  @Override
  public Map<String, String> searchMscCodeUrlMap(Map<String, String> para) {
    String musicName = para.get("mscName");
    @SuppressWarnings("unused")
    String singer = para.get("mscSinger");
    Map<String, String> tableMaps = new HashMap<String, String>();
    String url = "http://3g.118100.cn/search.html?keyword=" + param(musicName);
    tableMaps.put("url", url);
    return tableMaps;
  }

  @Override
  public String give(Map<String, String> para) {
    String response;
    String ddstr;
    try {
      String url = para.get("url");
      response = request(url);
      String musicName = para.get("mscName");
      Document doc = Jsoup.parse(response);
      Element formId = doc.getElementById("post_crbtgift");
      Elements postfields = formId.getElementsByTag("input");
      String submitUrl = formId.attr("action");
      String value, name = "";

      HashMap<String, String> ma = new HashMap<String, String>();
      for (int pi = 0; pi < postfields.size(); pi++) {
        Element postfield = postfields.get(pi);
        name = postfield.attr("name");
        value = postfield.attr("value");
        if (name.equals("toMdn[]")) {
          ma.put("toMdn0", para.get("giveTel"));
          ma.put("toMdn[]", para.get("giveTel"));
        } else {
          ma.put(name, value);
        }
      }
      response = requestPost(submitUrl, ma, "utf-8");
      doc = Jsoup.parse(response);
      Elements divs = doc.select("div[class=gap ui-widget clear_margin]");
      Elements kdivs = divs.first().select("div[class=message_box_btn]");
      ddstr = divs.first().getElementsByTag("p").toString();
      // The name is replaced only when both brackets sit after the first character; e.g.
      // "<p>设置《X》成功" keeps "<p>设置《", then the escaped mscName, then "》成功". Escaping matters
      // because the result is returned as HTML.
      int ssi = ddstr.indexOf("《");
      int sei = ddstr.indexOf("》");
      if (ssi > 0 && sei > 0) {
        String bddstr = ddstr.substring(0, ssi + 1);
        bddstr += (escapeHtml(musicName) + ddstr.substring(sei));
        ddstr = bddstr;
      }
      // Without a button block the whole message is replaced by the retry text, even though the p
      // was found; a button link not labelled 返回 is appended as HTML after a <br/>.
      if (kdivs != null && !kdivs.isEmpty() && kdivs.size() >= 1) {
        Element kbu = kdivs.first().getElementsByTag("a").first();
        if (!kbu.text().contains("返回")) {
          ddstr += ("<br/>" + kbu.toString());
        }
      } else {
        ddstr = "出错了,请等下再试。";
      }
    } catch (Exception e) {
      e.printStackTrace();
      return "出错了,请等下再试。";
    }
    return ddstr;
  }

  @Override
  public String book(Map<String, String> para) {
    String response;
    try {
      String url = para.get("url");
      response = request(url);
      String musicName = para.get("mscName");
      Document doc = Jsoup.parse(response);
      Elements anchors = doc.getElementsByTag("a");
      if (anchors != null && !anchors.isEmpty()) {
        for (int i = 0; i < anchors.size(); i++) {
          Element anchor = anchors.get(i);
          String content = anchor.text();
          if (content.startsWith("确认订购")) {
            String findUrl = anchor.attr("href");
            Document rdoc = Jsoup.parse(request(findUrl));
            Elements divs = rdoc.select("div[class=gap ui-widget clear_margin]");
            if (divs != null && !divs.isEmpty() && divs.size() >= 1) {
              Element div = divs.get(0);
              String ddstr = div.getElementsByTag("p").toString();
              int ssi = ddstr.indexOf("《");
              int sei = ddstr.indexOf("》");
              if (ssi > 0 && sei > 0) {
                String bddstr = ddstr.substring(0, ssi + 1);
                bddstr += (escapeHtml(musicName) + ddstr.substring(sei));
                ddstr = bddstr;
              }
              // A reply containing 成功 gets the encouragement suffix; otherwise the first button
              // link, unless it reads 返回, is appended after a <br/>, and a reply with no button
              // block gives the retry message.
              if (ddstr.contains("成功")) {
                return ddstr + "!,赶快让朋友拨打手机试听吧！";
              } else {
                Elements kdivs = rdoc.select("div[class=message_box_btn]");
                if (kdivs != null && !kdivs.isEmpty() && kdivs.size() >= 1) {
                  Element kbu = kdivs.first().getElementsByTag("a").first();
                  if (!kbu.text().contains("返回")) {
                    ddstr += ("<br/>" + kbu.toString());
                  }
                  return ddstr;
                } else {
                  return "出错了,请等下再试。";
                }
              }
            } else {
              return "出错了,请等下再试。";
            }
          }
        }
      } else {
        return "出错了,请等下再试。";
      }
      return "出错了,此歌暂不能设置为炫铃";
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
      return "出错了,请等下再试!";
    }

  }

  /**
   * Replaces the five HTML-special characters with entities so the song name shows as text inside
   * the returned markup, e.g. "A<B>" becomes "A&lt;B&gt;"; null stays null, and an existing entity
   * is escaped again, so "&amp;" becomes "&amp;amp;".
   */
  private static String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

}
