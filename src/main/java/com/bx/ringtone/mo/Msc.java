package com.bx.ringtone.mo;

/**
 * 铃声
 */
public class Msc {

	private String code;
	private String name;
	private String author;
	private String singer;
	private String album;
	private String composer;
	private String composerCode;
	private String lyrics;
	private String bookUrl;
	private String testUrl;
	private String downUrl;
	private String zengSongUrl;
	private String cost;
	private String pic;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getComposer() {
		return composer;
	}

	public void setComposer(String composer) {
		this.composer = composer;
	}

	public void setComposerCode(String composerCode) {
		this.composerCode = composerCode;
	}

	public String getLyrics() {
		return lyrics;
	}

	public void setLyrics(String lyrics) {
		this.lyrics = lyrics;
	}

	public String getBookUrl() {
		return bookUrl;
	}

	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}

	public String getTestUrl() {
		return testUrl;
	}

	public void setTestUrl(String testUrl) {
		this.testUrl = testUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getZengSongUrl() {
		return zengSongUrl;
	}

	public void setZengSongUrl(String zengSongUrl) {
		this.zengSongUrl = zengSongUrl;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
