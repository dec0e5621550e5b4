package com.bx.pay.web.ringston;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.bx.config.Config;

/**
 * An operator's WAP portal: finds a song, books it, gives it and downloads it. The HTTP goes
 * through HttpURLConnection, so the JVM's proxy settings (http.proxyHost, http.proxyPort) apply.
 */
public abstract class RingSton {

  private static final int TIMEOUT = 30 * 1000;

  /** The portal's links for the song of mscName and mscSinger, keyed book, give, down (and test). */
  public abstract Map<String, String[]> searchMscCodeMap(Map<String, String> para) throws Exception;

  /** The portal's search page for mscName, under url. */
  public abstract Map<String, String> searchMscCodeUrlMap(Map<String, String> para);

  /** Gives the song on the give link in url to giveTel; gives the portal's answer. */
  public abstract String give(Map<String, String> para);

  /** Books the song on the book link in url; gives the portal's answer. */
  public abstract String book(Map<String, String> para);

  /** Downloads the song on the down link in url; gives the saved file's path. */
  public abstract String vibration(Map<String, String> para);

  /** GET: the page's text, or "" when the portal cannot be read. */
  protected String request(String url) {
    HttpURLConnection conn = null;
    try {
      conn = open(url);
      return read(conn, "utf-8");
    } catch (IOException e) {
      e.printStackTrace();
      return "";
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  /** POST of the form fields in params, encoded with encoding: the page's text, or "" on failure. */
  protected String requestPost(String url, Map<String, String> params, String encoding) {
    HttpURLConnection conn = null;
    try {
      StringBuilder body = new StringBuilder();
      for (Map.Entry<String, String> e : params.entrySet()) {
        if (body.length() > 0) {
          body.append('&');
        }
        String value = e.getValue() == null ? "" : e.getValue();
        body.append(URLEncoder.encode(e.getKey(), encoding)).append('=')
            .append(URLEncoder.encode(value, encoding));
      }
      byte[] data = body.toString().getBytes(encoding);
      conn = open(url);
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
      conn.setFixedLengthStreamingMode(data.length);
      OutputStream out = conn.getOutputStream();
      out.write(data);
      out.close();
      return read(conn, encoding);
    } catch (IOException e) {
      e.printStackTrace();
      return "";
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  /** Saves the file at url as tmp/vb_mscId (with the url's extension) under the data folder. */
  protected String down(String url, String mscId) throws IOException {
    String name = new URL(encode(url)).getPath();
    name = name.substring(name.lastIndexOf('/') + 1);
    int dot = name.lastIndexOf('.');
    File file = new File(Config.getDataDir(), "/tmp/vb_" + mscId + (dot < 0 ? "" : name.substring(dot)));
    File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
    file.getParentFile().mkdirs();
    HttpURLConnection conn = open(url);
    try {
      OutputStream out = new FileOutputStream(tmp);
      try {
        copy(conn.getInputStream(), out);
      } finally {
        out.close();
      }
    } finally {
      conn.disconnect();
    }
    if (file.exists()) {
      file.delete();
    }
    if (!tmp.renameTo(file)) {
      throw new IOException("cannot save " + file);
    }
    return file.getAbsolutePath();
  }

  private static HttpURLConnection open(String url) throws IOException {
    HttpURLConnection conn = (HttpURLConnection) new URL(encode(url)).openConnection();
    conn.setConnectTimeout(TIMEOUT);
    conn.setReadTimeout(TIMEOUT);
    return conn;
  }

  /** Copies in to out and closes in. */
  private static void copy(InputStream in, OutputStream out) throws IOException {
    try {
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) != -1) {
        out.write(buffer, 0, n);
      }
    } finally {
      in.close();
    }
  }

  /** The page's text in the charset its Content-Type names, else in charset. */
  private static String read(HttpURLConnection conn, String charset) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    copy(conn.getInputStream(), bytes);
    String type = conn.getContentType();
    if (type != null && type.toLowerCase().contains("charset=")) {
      charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
    }
    return bytes.toString(charset);
  }

  /** A query value as UTF-8 form escapes, so that spaces, "&" and "=" stay inside it. */
  protected static String param(String value) {
    try {
      return URLEncoder.encode(value, "utf-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The portals' links carry the song names as they are: their bytes go as UTF-8 %XX escapes. */
  private static String encode(String url) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < url.length(); i++) {
      char c = url.charAt(i);
      if (c > ' ' && c < 0x7f) {
        sb.append(c);
        continue;
      }
      int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
      for (byte b : url.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
        sb.append('%').append(String.format("%02X", b & 0xff));
      }
      i = end - 1;
    }
    return sb.toString();
  }
}
