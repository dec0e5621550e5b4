package com.bx.data;

import android.content.ContentValues;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bx.ringtone.R;
import com.bx.ui.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * The local catalogue database. res/xml/db.xml defines its tables, the columns that make each
 * table's key, and the JSON name of each column in the server's objects.
 */
public class DBHelp {

	/** 表名 -> (列名 -> JSON名，本地列为null) */
	private static Map<String, Map<String, String>> tables;
	/** 表名 -> 主键列 */
	private static Map<String, String[]> keys;
	/** 表名.列名 -> 列类型（db.xml 的 type，没写时为 text） */
	private static Map<String, String> types;

	private SQLiteDatabase db;

	/**
	 * 打开数据库文件，不存在时创建它及 db.xml 定义的表
	 */
	public void openDb(String dbPath) {
		loadDefinition();
		new File(dbPath).getParentFile().mkdirs();
		db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		for (Map.Entry<String, Map<String, String>> table : tables.entrySet()) {
			StringBuilder sql = new StringBuilder("create table if not exists " + table.getKey() + " (");
			for (String column : table.getValue().keySet()) {
				String type = types.get(table.getKey() + "." + column);
				sql.append(column).append(" ").append(type == null ? "text" : type).append(", ");
			}
			sql.append("primary key (").append(String.join(", ", keys.get(table.getKey()))).append("))");
			db.execSQL(sql.toString());
		}
	}

	public void closeDb() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	/**
	 * 查询，每行为 列名 -> 文本
	 */
	public List<Map<String, String>> find(String sql) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	/**
	 * 把服务器的JSON对象存为表中的一行，替换主键相同的行中它带来的列
	 */
	public void merge(String tableName, JSONObject jObject) {
		ContentValues values = new ContentValues();
		for (Map.Entry<String, String> column : tables.get(tableName).entrySet()) {
			if (column.getValue() != null && jObject.has(column.getValue())) {
				values.put(column.getKey(), getJsonValueOfName(tableName, jObject, column.getKey()));
			}
		}
		String[] key = keys.get(tableName);
		String[] keyValues = new String[key.length];
		for (int i = 0; i < key.length; i++) {
			keyValues[i] = values.getAsString(key[i]);
		}
		String where = String.join(" = ? and ", key) + " = ?";
		if (db.update(tableName, values, where, keyValues) == 0) {
			db.insert(tableName, null, values);
		}
	}

	/**
	 * merge，并把服务器的版本记为本地版本
	 */
	public void mergeVersion(String tableName, JSONObject jObject) {
		merge(tableName, jObject);
		String[] key = keys.get(tableName);
		String[] keyValues = new String[key.length];
		for (int i = 0; i < key.length; i++) {
			keyValues[i] = getJsonValueOfName(tableName, jObject, key[i]);
		}
		db.execSQL("update " + tableName + " set location_version = big_version where "
				+ String.join(" = ? and ", key) + " = ?", keyValues);
	}

	/**
	 * db.xml 中映射到该列的JSON值，没有时为null
	 */
	public String getJsonValueOfName(String tableName, JSONObject jObject, String columnName) {
		loadDefinition();
		String name = tables.get(tableName).get(columnName);
		if (name == null || jObject.isNull(name)) {
			return null;
		}
		return jObject.opt(name).toString();
	}

	private static synchronized void loadDefinition() {
		if (tables != null) {
			return;
		}
		Map<String, Map<String, String>> defined = new LinkedHashMap<String, Map<String, String>>();
		Map<String, String[]> definedKeys = new LinkedHashMap<String, String[]>();
		Map<String, String> definedTypes = new HashMap<String, String>();
		XmlResourceParser parser = App.globalContext.getResources().getXml(R.xml.db);
		try {
			Map<String, String> columns = null;
			String table = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("table")) {
					columns = new LinkedHashMap<String, String>();
					table = parser.getAttributeValue(null, "name");
					defined.put(table, columns);
					definedKeys.put(table,
							parser.getAttributeValue(null, "key").split(","));
				} else if (parser.getName().equals("column")) {
					columns.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "json"));
					definedTypes.put(table + "." + parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "type"));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("res/xml/db.xml", e);
		} finally {
			parser.close();
		}
		keys = definedKeys;
		types = definedTypes;
		tables = defined;
	}
}
