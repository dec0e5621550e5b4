package com.bx.ringtone.mo;

/**
 * 专辑
 */
public class Abm {

	private String code;
	private String name;
	private String singer;
	private String publicCompany;
	private String publicDate;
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

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public void setPublicCompany(String publicCompany) {
		this.publicCompany = publicCompany;
	}

	public void setPublicDate(String publicDate) {
		this.publicDate = publicDate;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
