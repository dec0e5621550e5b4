package com.bx.data;

import java.util.HashMap;

/**
 * 命令参数：cmdType 及其参数，值均为字符串
 */
public class CMDParameter {

	private HashMap<String, Object> map = new HashMap<String, Object>();

	public HashMap<String, Object> getMap() {
		return map;
	}
}
