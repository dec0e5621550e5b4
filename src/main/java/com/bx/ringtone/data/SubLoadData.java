/*
 * Turns a caller's CMDParameter into POST parameters, sends them to the URL picked by its cmdType,
 * and handles the reply on httpHandler in two steps. HTTP_SUCCESS writes the response into the
 * file through updateDB, then posts HTTP_COMPLETE_LOAD_DB back to the same handler, where cmdType
 * picks one of the load methods to read the stored rows and pass them on. The two category track
 * commands ask fresh first and skip the network when the local copy is current. HTTP_ERROR falls
 * back to the stored rows for every command but search, whose list is built from the last
 * response, held in sjObject.
 */
package com.bx.ringtone.data;

import android.os.Handler;
import android.os.Message;

import com.bx.config.Config;
import com.bx.config.Env;
import com.bx.data.CMDParameter;
import com.bx.data.DBHelp;
import com.bx.data.HttpConnectionUtils;
import com.bx.data.LoadData;
import com.bx.ringtone.mo.Abm;
import com.bx.ringtone.mo.Category;
import com.bx.ringtone.mo.Msc;
import com.bx.ringtone.mo.Sig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads ringtone data from the server into the local SQLite file and then answers the caller from
 * that file. Results go to loadHandler as what LOAD_DATA_SUCCESS, and failures as what
 * LOAD_DATA_ERROR. httpHandler is created with the thread that builds this object, so that thread
 * must have a Looper. dBHelp is one shared connection that every method opens and closes in turn.
 */
public class SubLoadData {

	private static final String TAG = SubLoadData.class.getSimpleName();
	
	/**
	 * Set by each call to load and read when replies arrive, so every later reply, including
	 * replies to earlier requests, goes to the handler passed last.
	 */
	Handler loadHandler;
	private DBHelp dBHelp = new DBHelp();

	public static final String DB_CITY_FILE_NAME="citys.db";

	public static final String DB_SCENIC_FILE_NAME="_scenic.db";
	
	/**
	 * Sent as dbFile with every request except feedback, and opened by fresh and every load
	 * method; updateDB instead opens whatever dbFile the response echoes back.
	 */
	public static final String DB_MSC_FILE_NAME="msc.db";
	/**
	 * Rows per page for the paged queries: Offset is (pageNo-1)*pageSize, so pageNo 3 gives Limit
	 * 50 Offset 100, which is rows 101 to 150.
	 */
	public static final int pageSize =50;
	/**
	 * cmdType values: load reads the caller's cmdType as a decimal string and switches on these,
	 * and HTTP_COMPLETE_LOAD_DB switches on the same number read back from the parameters.
	 */
	public static final int CMD_LOAD_MSC = 302;
	public static final int CMD_LOAD_ABMS = 303;
	public static final int CMD_LOAD_SIGS = 304;
	public static final int CMD_LOAD_SEARCHS = 305;	//随便搜一下像铃声库
	public static final int CMD_LOAD_ABMTOMSCS = 306;
	public static final int CMD_LOAD_SIGTOMSCS = 307;
	public static final int CMD_LOAD_BAR = 308;
	public static final int CMD_FEEDBACK = 309;

	public static final int CMD_LOAD_BIG_CLASSIFY = 400;
	public static final int CMD_LOAD_BIG_CLASSIFY_DMS = 401;
	
	public static final int CMD_LOAD_CLASSIFY = 402;
	public static final int CMD_LOAD_CLASSIFY_DMS = 403;
	
	
	/**
	 * Last server response from HTTP_SUCCESS or HTTP_ERROR, shared between messages: the search
	 * branch of HTTP_COMPLETE_LOAD_DB reads it rather than its own message object.
	 */
	JSONObject sjObject = null ;
	/**
	 * 加载数据
	 * @param loadHandler 回调handler
	 * @param cMDParameter 连接服务器所需参数
	 */
	public  void load(Handler loadHandler,CMDParameter cMDParameter  ) {
		this.loadHandler = loadHandler ; 
		
		// Built in three layers whose order matters to getParameter, where a later duplicate name
		// overwrites an earlier one: caller parameters, then phone status, then the dbFile and
		// tableName for the command.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.clear();
		// 1、初始化请求的参数
		Object[] okeys = cMDParameter.getMap().keySet().toArray();
		// Each value is cast to String, so a non-String value in the parameter map throws
		// ClassCastException out of load before any request is sent.
		for (Object okey : okeys) {
			 params.add( new BasicNameValuePair(okey.toString(), (String) cMDParameter.getMap().get(
					okey.toString())));
		}
		
		// 2、加入终端信息
		
		Object[] keys = Env.phoneStatus.keySet().toArray();
		// Entries whose value is null are skipped; the rest are sent as their toString text.
		for (Object key : keys) {
			
			if( Env.phoneStatus.get(key) != null )
			params.add( new BasicNameValuePair(key.toString(), Env.phoneStatus
					.get(key).toString()));
		}
		
		// 3、发送http请求
		int  cmdType =  Integer.parseInt((String) cMDParameter.getMap().get("cmdType")) ;
		//更新
		switch (cmdType) {
		// The cmdType string must parse as an int, or load throws NumberFormatException. Each
		// network case posts through a new HttpConnectionUtils given httpHandler to receive the
		// reply.
		case CMD_LOAD_BIG_CLASSIFY:
			// updateDB reads dbFile and tableName back from the response's cmdParamter, so the
			// server reply must echo them; tableName names the table the result rows are merged
			// into.
			params.add(   new BasicNameValuePair("dbFile", DB_MSC_FILE_NAME ));
			params.add(   new BasicNameValuePair("tableName", "bigClassify" ));
			new HttpConnectionUtils(httpHandler).post(Env.BU_BIG_CLASSIFY_URL, params);
			break;
		case CMD_LOAD_BIG_CLASSIFY_DMS:
			params.add(   new BasicNameValuePair("dbFile", DB_MSC_FILE_NAME ));
			params.add(   new BasicNameValuePair("tableName", "big2msc" ));
			
			// escapeSql doubles single quotes, so a code of a'b becomes 'a''b' in the query. fresh
			// then reads the big_version and location_version columns of the first matching row.
			String sql = "select * from bigclassify where big_code='"+escapeSql(cMDParameter.getMap().get("code"))+"'";
			// Goes to the server only when the category row is missing or its local version is
			// behind. Otherwise the request parameters go straight to HTTP_COMPLETE_LOAD_DB, which
			// reads from the local file.
			if(this.fresh("bigclassify",sql)){
				new HttpConnectionUtils(httpHandler).post(Env.BU_BIG_CLASSIFY_DMS_URL, params);
			}else{
				 // getParameter turns the params into a JSONObject with string values, so "cmdType"
				 // arrives as for example "401". JSONObject.getInt in HTTP_COMPLETE_LOAD_DB accepts
				 // such numeric strings.
				 httpHandler.sendMessage(Message.obtain(httpHandler, LoadData.HTTP_COMPLETE_LOAD_DB,getParameter(params)  ));
			}
			
			break;
		case CMD_LOAD_CLASSIFY:
			params.add(   new BasicNameValuePair("dbFile", DB_MSC_FILE_NAME ));
			params.add(   new BasicNameValuePair("tableName", "classify" ));
			new HttpConnectionUtils(httpHandler).post(Env.BU_CLASSIFY_URL, params);
			break;
		case CMD_LOAD_CLASSIFY_DMS:
			params.add(   new BasicNameValuePair("dbFile", DB_MSC_FILE_NAME ));
			params.add(   new BasicNameValuePair("tableName", "class2msc" ));
			
			// The category id comes from the key spelled classsifyId, the same key
			// HTTP_COMPLETE_LOAD_DB reads, and is matched against classify.big_id.
			String sql1 = "select * from classify where big_id='"+escapeSql(cMDParameter.getMap().get("classsifyId"))+"'";
			if(this.fresh("classify",sql1)){
				new HttpConnectionUtils(httpHandler).post(Env.BU_CLASSIFY_DMS_URL, params);
			}else{
				 httpHandler.sendMessage(Message.obtain(httpHandler, LoadData.HTTP_COMPLETE_LOAD_DB,getParameter(params)  ));
			}
			
			break;
		case CMD_LOAD_MSC:
			params.add(   new BasicNameValuePair("dbFile", DB_MSC_FILE_NAME ));
			params.add(   new BasicNameValuePair("tableName", "msc" ));
			new HttpConnectionUtils(httpHandler).post(Env.BU_MSC_URL, params);
			break;
		case CMD_LOAD_ABMS:
			params.add(   new BasicNameValuePair("dbFile", DB_MSC_FILE_NAME ));
			params.add(   new BasicNameValuePair("tableName", "abm" ));
			new HttpConnectionUtils(httpHandler).post(Env.BU_ABMS_URL, params);
			break;
		case CMD_LOAD_ABMTOMSCS:
			params.add(   new BasicNameValuePair("dbFile", DB_MSC_FILE_NAME ));
			params.add(   new BasicNameValuePair("tableName", "abmtomsc" ));
		
			new HttpConnectionUtils(httpHandler).post(Env.BU_ABMMSCS_URL, params);
			break;


		case CMD_LOAD_SIGTOMSCS:
			params.add(   new BasicNameValuePair("dbFile", DB_MSC_FILE_NAME ));
			params.add(   new BasicNameValuePair("tableName", "sigtomsc" ));
			new HttpConnectionUtils(httpHandler).post(Env.BU_SIGMSCS_URL, params);
			break;
		case CMD_LOAD_SIGS:
			params.add(   new BasicNameValuePair("dbFile", DB_MSC_FILE_NAME ));
			params.add(   new BasicNameValuePair("tableName", "sig" ));
			new HttpConnectionUtils(httpHandler).post(Env.BU_SIGS_URL, params);
			break;
		// Search still names the msc table, so updateDB merges the hits into msc, while the
		// caller's list is built by search from the response itself.
		case CMD_LOAD_SEARCHS:
			params.add(   new BasicNameValuePair("dbFile", DB_MSC_FILE_NAME ));
			params.add(   new BasicNameValuePair("tableName", "msc" ));
			new HttpConnectionUtils(httpHandler).post(Env.RINGSTONE_SEARCH_URL, params);
			break;

		case CMD_FEEDBACK:
			// Feedback adds no dbFile or tableName, and HTTP_SUCCESS skips the database update for
			// it. The HTTP_COMPLETE_LOAD_DB message that follows carries its cmdParamter, which
			// ends in the feedback case.
			new HttpConnectionUtils(httpHandler).post(Env.RINGSTONE_FEEDBACK_URL, params);
			break;
			
		// An unknown cmdType sends nothing, so loadHandler gets no reply for it.
		default:
			break;
		}
		
		
	}
	/**
	 * Copies each name and value into a JSONObject, a later pair overwriting an earlier one with
	 * the same name; null input gives null.
	 */
	private  JSONObject  getParameter(ArrayList<NameValuePair>  data){
		JSONObject jObject = null ; 
		if(data != null ){
			jObject = new JSONObject();
			for (NameValuePair nameValuePair : data) {
				try {
					jObject.put(nameValuePair.getName(), nameValuePair.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		return jObject ;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(Object value) {
		// String.valueOf turns null into the text null, and each ' becomes '', so O'Neil becomes
		// O''Neil inside the quoted literal.
		return String.valueOf(value).replace("'", "''");
	}
	
	
	
	
	/**
	 * 返回结果--更新本地--返回处理结果
	 */
	private Handler httpHandler  = new Handler()
	{
		// All three stages run on this handler's thread, one message after another, so the
		// database write for a reply finishes before the read that answers it begins.
		@Override
		public void handleMessage(Message msg)
		{

			JSONObject recJSONObject = null;
			// msg.obj is expected to be a JSONObject in every case: the HTTP messages carry the
			// whole response with its echoed cmdParamter, and HTTP_COMPLETE_LOAD_DB carries just
			// the parameter object.
			switch (msg.what)
			{
			// On a network failure, search has no local copy to show, so it reports LOAD_DATA_ERROR
			// with the raw response. Other commands fall through to HTTP_COMPLETE_LOAD_DB to serve
			// whatever the local file already holds. If the response cannot be read, rcmdType stays
			// 0 and HTTP_COMPLETE_LOAD_DB gets null.
			case LoadData.HTTP_ERROR:// 网络不稳定
				int rcmdType = 0;
				try {
					sjObject = (JSONObject) msg.obj;
					 recJSONObject = sjObject.getJSONObject("cmdParamter");
					
					 rcmdType =   recJSONObject.getInt("cmdType");
				} catch (Exception e) {
					System.out.println("连接失败.......");
					e.printStackTrace();
				}finally{
					//查询数据
					 if (CMD_LOAD_SEARCHS == rcmdType) {
						 loadHandler.sendMessage(Message.obtain(loadHandler, LoadData.LOAD_DATA_ERROR,sjObject ) );
					} else {
						//发送事件
						httpHandler.sendMessage(Message.obtain(httpHandler, LoadData.HTTP_COMPLETE_LOAD_DB, recJSONObject));
					}
				}
				
				
				break;
			case LoadData.HTTP_SUCCESS:// 成功
				// sjObject keeps the full server response. Search results in HTTP_COMPLETE_LOAD_DB
				// are read from it, so it must not be replaced between this message and that one.
				try {
					sjObject = (JSONObject) msg.obj;

					System.out.println(sjObject.toString());
					// 解析所有的参数
					//更新本地数据库，获取外层cmdType
					recJSONObject = sjObject.getJSONObject("cmdParamter");
					// For feedback recJSONObject stays as the echoed cmdParamter; for every other
					// command it becomes what updateDB returns, that same cmdParamter or null when
					// the response lacks it.
					if(recJSONObject.getInt("cmdType") != CMD_FEEDBACK)
					recJSONObject = updateDB(sjObject);

					// 发送业务信息
					httpHandler.sendMessage(Message.obtain(httpHandler, LoadData.HTTP_COMPLETE_LOAD_DB,
							recJSONObject));
				} catch (Exception e) {
					// If the cast or the cmdParamter read failed, recJSONObject is still null, so
					// the follow-up message ends as LOAD_DATA_ERROR.
					e.printStackTrace();
					//发送事件
					httpHandler.sendMessage(Message.obtain(httpHandler, LoadData.HTTP_COMPLETE_LOAD_DB, recJSONObject));
				}
				break;

			case LoadData.HTTP_COMPLETE_LOAD_DB:// 解析数据 返回
				try {
					// cmdType 指令类型
					JSONObject jsonObject = (JSONObject) msg.obj;
					
					// getInt accepts both the numeric string put in by getParameter and a number
					// in the server's echo.
					int  cmdType = jsonObject.getInt("cmdType");
					switch (cmdType) {
						// Only stores the big categories; the caller gets success with no data.
						case CMD_LOAD_BIG_CLASSIFY:
							loadHandler.sendMessage(Message.obtain(loadHandler,  LoadData.LOAD_DATA_SUCCESS,null ));
							break;
						// Returns every classify row, unpaged.
						case CMD_LOAD_CLASSIFY:
							loadHandler.sendMessage(Message.obtain(loadHandler,  LoadData.LOAD_DATA_SUCCESS,loadCty() ));
							break;
						case CMD_LOAD_CLASSIFY_DMS:
							String classifyId = jsonObject.getString("classsifyId");
							// pageNo is a required key here and for the other paged commands;
							// pageNo 1 is the first page.
							int pageNo = jsonObject.getInt("pageNo");
							loadHandler.sendMessage(Message.obtain(loadHandler, LoadData.LOAD_DATA_SUCCESS, loadMscs(classifyId, pageSize, pageNo) ) );
							break;
						case CMD_LOAD_BIG_CLASSIFY_DMS:
							// These reads make pageNo and type required keys. A missing key
							// throws, and the caller gets LOAD_DATA_ERROR.
							jsonObject.getInt("pageNo");
							String dmpcode = jsonObject.getString("code");
							jsonObject.getString("type");
							
							loadHandler.sendMessage(Message.obtain(loadHandler, LoadData.LOAD_DATA_SUCCESS, loadMscsForBar(dmpcode)  ));
							break;
						
						
						
						// Feedback sends nothing to loadHandler, neither success nor error.
						case CMD_FEEDBACK:

							break;

						// Detail for one track, read by its msc_id after the response's carton
						// object was merged into msc.
						case CMD_LOAD_MSC:
							String  mscCode = jsonObject.getString("mscCode");
							loadHandler.sendMessage(Message.obtain(loadHandler, LoadData.LOAD_DATA_SUCCESS, loadMsc(mscCode) ) );
							break;
						case CMD_LOAD_ABMS:
							int abmsPageNo = jsonObject.getInt("pageNo");
							loadHandler.sendMessage(Message.obtain(loadHandler, LoadData.LOAD_DATA_SUCCESS, loadAbms(pageSize, abmsPageNo) ) );
							break;
						case CMD_LOAD_ABMTOMSCS:
							int abmPageNo = jsonObject.getInt("pageNo");
							String  abmCode= jsonObject.getString("abmCode");
							loadHandler.sendMessage(Message.obtain(loadHandler, LoadData.LOAD_DATA_SUCCESS, loadAbmMscs(abmCode, abmPageNo)) );
							break;
						case CMD_LOAD_SIGTOMSCS:
							int sigPageNo = jsonObject.getInt("pageNo");
							String  sigCode = jsonObject.getString("sigCode");
							loadHandler.sendMessage(Message.obtain(loadHandler, LoadData.LOAD_DATA_SUCCESS, loadSigMscs(sigCode, sigPageNo)) );
							break;
						case CMD_LOAD_SIGS:
							int playerPageNo = jsonObject.getInt("pageNo");
							
							loadHandler.sendMessage(Message.obtain(loadHandler, LoadData.LOAD_DATA_SUCCESS, loadSigs(pageSize, playerPageNo)) );
							break;
						// Reads sjObject, the response stored by HTTP_SUCCESS, not the local file.
						case CMD_LOAD_SEARCHS:
							loadHandler.sendMessage(Message.obtain(loadHandler, LoadData.LOAD_DATA_SUCCESS, search(sjObject)  ));
							break;
					default:
						break;
					}

					 
					

				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including a null msg.obj, reaches the caller as LOAD_DATA_ERROR
					// carrying the exception.
					loadHandler.sendMessage( Message.obtain(loadHandler, LoadData.LOAD_DATA_ERROR, e ) );
				}
			default:
				break;
			}
		}
	};
	
	/**
	 * Returns true when the table must be refreshed from the server: no row matches sql, or
	 * location_version is below big_version, a blank or missing value counting as 0. Example:
	 * location_version empty and big_version 3 gives 0 < 3, so true; 3 and 3 gives false. Any
	 * exception, such as a non-numeric version, returns false, so the caller serves the local
	 * copy.
	 */
	public  boolean  fresh(String tableName,String  sql){
		try {
			// 打开数据库
			String dbPath = Config.getInitDataDir() + Env.DIR_DB
					+ DB_MSC_FILE_NAME;
			dBHelp.openDb(dbPath);
			

			// 查询全部
			List<Map<String, String>> rows = dBHelp
					.find(sql);
			
			// The return still passes through finally, so the file is closed on every path.
			if (rows.isEmpty()) {
				return true;
			}
			
			Map<String, String> row = rows.get(0);
			String version = row.get("big_version");
			String location_version = row.get("location_version");
			if (null ==   location_version || "".equals(location_version)) {
				location_version ="0";
			}if (null == version || "".equals(version)) {
				version = "0";
			}
			if( (Integer.parseInt(location_version) < Integer.parseInt(version))  ){
				return true ;
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭数据库
			dBHelp.closeDb();
		}
		return false;
		
	}

	/**
	 * 将服务器返回的数据写入本地数据库
	 * @param jObject 服务器返回的数据
	 * @return 请求参数
	 */
	public  JSONObject updateDB(JSONObject jObject) {
		// 组装更新
		String dbPath ="";
		// Returns the echoed cmdParamter so HTTP_COMPLETE_LOAD_DB can pick the loader and its keys
		// from it.
		String dbFile ="";
		JSONObject parameterJsonObject = null;
		
		// Errors are only logged here. The caller still gets cmdParamter, or null if the response
		// had none, and HTTP_COMPLETE_LOAD_DB then reads from whatever was written before the
		// error.
		try {
			try {
				parameterJsonObject = jObject.getJSONObject("cmdParamter");
				String  tableName = parameterJsonObject.getString("tableName");
				dbFile = parameterJsonObject.getString("dbFile");
				
				// 打开数据
				 dbPath  = Config.getInitDataDir() + Env.DIR_DB + dbFile;
				 // The file comes from the response's dbFile, not from DB_MSC_FILE_NAME.
				 dBHelp.openDb(dbPath);
				int  cmdType  = parameterJsonObject.getInt("cmdType");  

				JSONObject bigClassify ;
				// For category tracks the old links for the category id are deleted first, so
				// links the server dropped disappear; the results loop below reinserts the current
				// ones into big2msc or class2msc.
				if(cmdType==CMD_LOAD_BIG_CLASSIFY_DMS){
					bigClassify	 = jObject.getJSONObject("bigClassify");
					dBHelp.execSQL("delete from big2msc where big_id='"+escapeSql(bigClassify.get("id"))+"'");
					if( !jObject.isNull("bar")  ){
						// A non-null bar array replaces the whole big3msc table, not just one
						// category's rows.
						dBHelp.execSQL("delete from big3msc");
						JSONArray  bars = jObject.getJSONArray("bar");
						if(bars != null &&bars.length() > 0 ){
							for (int i = 0; i < bars.length(); i++) {
								JSONObject dataObj = bars.getJSONObject(i);
								
								dBHelp.merge("big3msc", dataObj);
								

							}
						}
						
						
					}
					//更新版本信息
					dBHelp.mergeVersion("bigClassify", bigClassify);
				
					
				}else if( cmdType==CMD_LOAD_CLASSIFY_DMS ){
					bigClassify	 = jObject.getJSONObject("classify");
					dBHelp.execSQL("delete from class2msc where big_id='"+escapeSql(bigClassify.get("id"))+"'");
					
					//更新版本信息
					dBHelp.mergeVersion("classify", bigClassify);
				
				}

				// carton, singer and album are handled for any command when present; singer and
				// album first clear their link rows in sigtomsc or abmtomsc for that id, then
				// merge the header row.
				if( !jObject.isNull("carton") )
				dBHelp.merge("msc", jObject.getJSONObject("carton"));
				
				if( !jObject.isNull("singer") ){
					dBHelp.execSQL("delete from sigtomsc where big_id='"+escapeSql(jObject.getJSONObject("singer").get("id"))+"'");
					dBHelp.merge("sig", jObject.getJSONObject("singer"));
				}
				
				
				if( !jObject.isNull("album") ){
					dBHelp.execSQL("delete from abmtomsc where big_id='"+escapeSql(jObject.getJSONObject("album").get("id"))+"'");
					dBHelp.merge("abm", jObject.getJSONObject("album"));
				}
				
				
				// A missing result ends the update here; the finally block still closes the file.
				if( jObject.isNull("result") )
					return parameterJsonObject;
				JSONArray  results = jObject.getJSONArray("result");
				if(results != null &&results.length() >0  ){
					
					// Track-list commands store each result twice: into msc for the track itself
					// and, below, into tableName for the link. With three results for
					// CMD_LOAD_ABMTOMSCS that is three merges into msc and three into abmtomsc.
					if(cmdType==CMD_LOAD_BIG_CLASSIFY_DMS||cmdType==CMD_LOAD_CLASSIFY_DMS||cmdType == CMD_LOAD_ABMTOMSCS ||cmdType ==CMD_LOAD_SIGTOMSCS ){
						
						for (int i=0; i<results.length(); i++) {
							JSONObject dataObj = results.getJSONObject(i);
							dBHelp.merge("msc", dataObj);
						}
					}
					// CMD_LOAD_MSC is not in this list, so its result rows are not stored; for it
					// only carton reaches msc.
					if(cmdType==CMD_LOAD_BIG_CLASSIFY||cmdType==CMD_LOAD_CLASSIFY ||cmdType==CMD_LOAD_ABMS||cmdType == CMD_LOAD_SIGS  
					||cmdType == CMD_LOAD_SEARCHS ||cmdType==CMD_LOAD_BIG_CLASSIFY_DMS||cmdType==CMD_LOAD_CLASSIFY_DMS
					||cmdType == CMD_LOAD_ABMTOMSCS ||cmdType ==CMD_LOAD_SIGTOMSCS  ){
						
						for (int i=0; i<results.length(); i++) {
							JSONObject dataObj = results.getJSONObject(i);
							dBHelp.merge(tableName, dataObj);
						}
					}
				}	

			} catch (Exception e) {
				e.printStackTrace();			
			}
		} finally {
			// 关闭数据
			dBHelp.closeDb();
		}

		return parameterJsonObject;
	}

	/**
	 * Returns a map with msc, one page of tracks linked to ctyCode through class2msc, and map, the
	 * classify row for ctyCode. The WHERE on ms.big_id drops msc rows with no link, so the left
	 * join acts as an inner one. Any failure returns null rather than a partial map.
	 */
	public  Map<String, Object> loadMscs(final String ctyCode,final int pageSize ,final int pageNo ) throws Exception {
		String dbPath = Config.getInitDataDir() + Env.DIR_DB
				+ DB_MSC_FILE_NAME;
		List<Msc> mscs = new ArrayList<Msc>();
		Map remap ;
		try {
			// 打开数据库
			dBHelp.openDb(dbPath);
			
			// 查询全部
			String sql = "select * from msc as mc left join class2msc as ms on mc.msc_id =ms.msc_id where ms.big_id='"+escapeSql(ctyCode) +"' Limit "+pageSize+" Offset "+(pageNo-1)*pageSize;
			List<Map<String, String>> rows = dBHelp
					.find(sql);
			if (rows != null) {

				// Each row becomes one Msc; lyrics and URL columns are left unset here and are
				// read only by loadMsc.
				for (Map<String, String> map : rows) {
					Msc msc = new Msc();
					msc.setCode(map.get("msc_id"));
					msc.setName(map.get("msc_name"));
					msc.setAuthor(map.get("msc_author"));
					msc.setSinger(map.get("msc_singer"));
					msc.setAlbum(map.get("msc_album"));
					msc.setComposer(map.get("msc_composer"));
					msc.setComposerCode(map.get("msc_composer_code"));
					msc.setPic(map.get("msc_pic"));
					msc.setCost(map.get("msc_cost"));
					mscs.add(msc);
				}
			}
			
			// 查询阈名
			String sql1 = "select * from classify where big_id='"+escapeSql(ctyCode) +"'";
			List<Map<String, String>> ctpMap = dBHelp
					.find(sql1);
			
			 remap = new HashMap<String, Object>();
			remap.put("msc", mscs);
			// With no classify row for ctyCode, get(0) throws and the method returns null. The
			// caller then receives LOAD_DATA_SUCCESS with a null object.
			remap.put("map", ctpMap.get(0));

		} catch (Exception e) {
			e.printStackTrace();
			return  null ;
		} finally {
			// 关闭数据库
			dBHelp.closeDb();
		}

		return  remap;
	}

	/**
	 * Every classify row as a Category, in the order the query returns them. On an exception the
	 * rows read so far are returned.
	 */
	public  List<Category> loadCty() throws Exception {
		String dbPath = Config.getInitDataDir() + Env.DIR_DB
				+ DB_MSC_FILE_NAME;
		List<Category> categories = new ArrayList<Category>();
		try {
			// 打开数据库
			dBHelp.openDb(dbPath);

			// 查询全部
			String sql = "select * from classify";
			List<Map<String, String>> rows = dBHelp
					.find(sql);
			if (rows != null) {

				for (Map<String, String> map : rows) {
					Category category = new Category();
					category.setCode(map.get("big_id"));
					category.setName(map.get("big_name"));
					category.setPic(map.get("pic"));
					category.setType(map.get("big_type"));
					category.setIntr(map.get("introduce"));
					categories.add(category);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return categories ;
		
		
		} finally {
			// 关闭数据库
			dBHelp.closeDb();
		}

		return categories;
	}
	/**
	 * Returns a single Msc with the detail columns, including lyrics and URLs. Every matching row
	 * overwrites the same object, so the last row wins; with no match the Msc is empty rather than
	 * null.
	 */
	public  Msc loadMsc(final String mscCode ) throws Exception {
		
	
		String dbPath = Config.getInitDataDir() + Env.DIR_DB
				+ DB_MSC_FILE_NAME;
		Msc msc =  new Msc();
		try {
			// 打开数据库
			dBHelp.openDb(dbPath);

			// 查询全部
			String sql = "select * from msc where msc_id='"+escapeSql(mscCode)+"'";
		
			List<Map<String, String>> rows = dBHelp
					.find(sql);
			if (rows != null) {

				for (Map<String, String> map : rows) {
					
					msc.setCode(map.get("msc_id"));
					msc.setName(map.get("msc_name"));
					msc.setAuthor(map.get("msc_author"));
					msc.setSinger(map.get("msc_singer"));
					msc.setAlbum(map.get("msc_album"));
					msc.setComposer(map.get("msc_composer"));
					msc.setComposerCode(map.get("msc_composer_code"));
					msc.setLyrics(map.get("msc_lyrics"));
					msc.setBookUrl(map.get("msc_book_url"));
					msc.setTestUrl(map.get("msc_test_url"));
					msc.setDownUrl(map.get("msc_down_url"));
					msc.setZengSongUrl(map.get("msc_zengsong_url"));
					msc.setCost(map.get("msc_cost"));
					msc.setPic(map.get("msc_pic"));
				
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return msc ;
		
		
		} finally {
			// 关闭数据库
			dBHelp.closeDb();
		}

		return msc;
	}

	/**
	 * Sorted by db_order, highest first, 50 per page when called from HTTP_COMPLETE_LOAD_DB.
	 */
	public  List<Abm> loadAbms(final int pageSize ,final int pageNo ) throws Exception {
		String dbPath = Config.getInitDataDir() + Env.DIR_DB
				+ DB_MSC_FILE_NAME;
		List<Abm> abms = new ArrayList<Abm>();
		try {
			// 打开数据库
			dBHelp.openDb(dbPath);

			// 查询全部
			String sql = "select * from abm where 1=1 order by db_order desc Limit "+pageSize+" Offset "+(pageNo-1)*pageSize;
			// For pageNo 2 the query ends Limit 50 Offset 50. On an exception the albums collected
			// so far are returned.
			List<Map<String, String>> rows = dBHelp
					.find(sql);
			if (rows != null) {

				for (Map<String, String> map : rows) {
					Abm abm = new Abm();
					abm.setCode(map.get("abm_id"));
					abm.setName(map.get("abm_name"));
					abm.setSinger(map.get("abm_singer"));
					abm.setPublicCompany(map.get("abm_company"));
					abm.setPublicDate(map.get("abm_date"));
					abm.setPic(map.get("abm_pic"));
					abms.add(abm);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return abms ;
		
		
		} finally {
			// 关闭数据库
			dBHelp.closeDb();
		}

		return abms;
	}
	/**
	 * Singers ordered by db_order, highest first, paged like loadAbms; only id, name and picture
	 * are copied.
	 */
	public  List<Sig> loadSigs(final int pageSize,final int pageNo ) throws Exception {
		String dbPath = Config.getInitDataDir() + Env.DIR_DB
				+ DB_MSC_FILE_NAME;
		List<Sig> sigs = new ArrayList<Sig>();
		try {
			// 打开数据库
			dBHelp.openDb(dbPath);

			// 查询全部
			String sql = "select * from sig where 1=1 order by db_order desc Limit "+pageSize+" Offset "+(pageNo-1)*pageSize;
			List<Map<String, String>> rows = dBHelp
					.find(sql);
			if (rows != null) {

				for (Map<String, String> map : rows) {
					Sig sig = new Sig();
					sig.setCode(map.get("sig_id"));
					sig.setName(map.get("sig_name"));
					sig.setPic(map.get("sig_pic"));
					sigs.add(sig);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return sigs ;
		
		
		} finally {
			// 关闭数据库
			dBHelp.closeDb();
		}

		return sigs;
	}
	/**
	 * Despite its parameter name, this receives the big category code. It returns every linked
	 * track, unpaged, for categories whose big_code matches, highest sm.db_order first, under the
	 * key msc.
	 */
	public  Map<String, Object> loadMscsForBar(final String sigCode ) throws Exception {
		String dbPath = Config.getInitDataDir() + Env.DIR_DB
				+ DB_MSC_FILE_NAME;
		Map<String, Object> remap = new HashMap<String, Object>();
		List<Msc> mscs = new ArrayList<Msc>();
		try {
			// 打开数据库
			dBHelp.openDb(dbPath);
			
			// 查询全部
			String sql = "select * from msc as m left join big2msc as sm on m.msc_id = sm.msc_id "
					+ "where sm.big_id in (select big.big_id from bigClassify as big where big.big_code='"+escapeSql(sigCode)+"') order by sm.db_order desc";
			
			List<Map<String, String>> rows = dBHelp
					.find(sql);
			if (rows != null) {

				for (Map<String, String> map : rows) {
					Msc msc = new Msc();
					msc.setCode(map.get("msc_id"));
					msc.setName(map.get("msc_name"));
					msc.setAuthor(map.get("msc_author"));
					msc.setSinger(map.get("msc_singer"));
					msc.setAlbum(map.get("msc_album"));
					msc.setComposer(map.get("msc_composer"));
					msc.setComposerCode(map.get("msc_composer_code"));
					msc.setPic(map.get("msc_pic"));
					msc.setCost(map.get("msc_cost"));
					mscs.add(msc);
				}
			}
			remap.put("msc", mscs);
			// Only for the code tj, the map also gets bar: the raw big3msc rows of the category
			// coded bar, which updateDB filled from the bar array.
			if(sigCode.equals("tj")){
			String  sql1 = "select * from big3msc as sm where sm.big_id in (select big.big_id from bigClassify as big where big.big_code='bar') order by sm.db_order desc";
			
			List<Map<String, String>> barMap = dBHelp
					.find(sql1);
			remap.put("bar", barMap);
			}
		} catch (Exception e) {
			// On an exception the returned map may already hold msc without bar, so callers must
			// allow for a missing bar key.
			e.printStackTrace();
			return remap;
		} finally {
			// 关闭数据库
			dBHelp.closeDb();
		}

		return remap;
	}
	/**
	 * Same shape as loadMscs, keyed by singer: one page of tracks linked in sigtomsc under
	 * sigCode, plus the sig row as map. Paging uses the class pageSize of 50, and a missing sig
	 * row makes the method return null.
	 */
	public  Map<String, Object> loadSigMscs(final String sigCode,final int  pageNo ) throws Exception {
		String dbPath = Config.getInitDataDir() + Env.DIR_DB
				+ DB_MSC_FILE_NAME;
		List<Msc> mscs = new ArrayList<Msc>();
		Map remap ;
		try {
			// 打开数据库
			dBHelp.openDb(dbPath);
			
			// 查询全部
			String sql = "select * from msc as m left join sigtomsc as sm on m.msc_id = sm.msc_id "
					+ "where sm.big_id='"+escapeSql(sigCode)+"' order by db_order desc   Limit "+pageSize+" Offset "+(pageNo-1)*pageSize;
			
			List<Map<String, String>> rows = dBHelp
					.find(sql);
			if (rows != null) {

				for (Map<String, String> map : rows) {
					Msc msc = new Msc();
					msc.setCode(map.get("msc_id"));
					msc.setName(map.get("msc_name"));
					msc.setAuthor(map.get("msc_author"));
					msc.setSinger(map.get("msc_singer"));
					msc.setAlbum(map.get("msc_album"));
					msc.setComposer(map.get("msc_composer"));
					msc.setComposerCode(map.get("msc_composer_code"));
					mscs.add(msc);
				}
			}
			 // 查询阈名
			String sql1 = "select * from sig where sig_id='"+escapeSql(sigCode) +"'";
			List<Map<String, String>> ctpMap = dBHelp
					.find(sql1);
			
			 remap = new HashMap<String, Object>();
			remap.put("msc", mscs);
			remap.put("map", ctpMap.get(0));

		} catch (Exception e) {
			e.printStackTrace();
			return  null ;
		} finally {
			// 关闭数据库
			dBHelp.closeDb();
		}
		return  remap;
	}
	/**
	 * Album version of loadSigMscs: tracks linked in abmtomsc, sorted by sm.db_order desc, plus
	 * the abm row as map; null when the album row is missing or the query fails.
	 */
	public  Map<String, Object> loadAbmMscs(final String abmCode,final int pageNo ) throws Exception {
		String dbPath = Config.getInitDataDir() + Env.DIR_DB
				+ DB_MSC_FILE_NAME;
		List<Msc> mscs = new ArrayList<Msc>();
		Map remap ;
		try {
			// 打开数据库
			dBHelp.openDb(dbPath);
			
			// 查询全部
			String sql = "select * from msc as m left join abmtomsc as sm on m.msc_id = sm.msc_id "
					+ "where sm.big_id='"+escapeSql(abmCode)+"' order by sm.db_order desc  Limit "+pageSize+" Offset "+(pageNo-1)*pageSize;
			List<Map<String, String>> rows = dBHelp
					.find(sql);
			if (rows != null) {

				for (Map<String, String> map : rows) {
					Msc msc = new Msc();
					msc.setCode(map.get("msc_id"));
					msc.setName(map.get("msc_name"));
					msc.setAuthor(map.get("msc_author"));
					msc.setSinger(map.get("msc_singer"));
					msc.setAlbum(map.get("msc_album"));
					msc.setComposer(map.get("msc_composer"));
					msc.setComposerCode(map.get("msc_composer_code"));
					mscs.add(msc);
				}
			}
			
			 // 查询阈名
			String sql1 = "select * from abm where abm_id='"+escapeSql(abmCode) +"'";
			List<Map<String, String>> ctpMap = dBHelp
					.find(sql1);
			
			 remap = new HashMap<String, Object>();
			remap.put("msc", mscs);
			remap.put("map", ctpMap.get(0));

		} catch (Exception e) {
			e.printStackTrace();
			return  null ;
		} finally {
			// 关闭数据库
			dBHelp.closeDb();
		}
		return  remap;
	}
	/**
	 * Builds the track list straight from a server response without opening the file. Each field
	 * is looked up through getJsonValueOfName with the response's tableName, msc for searches. A
	 * null result gives an empty list; an exception part way returns the tracks built so far.
	 */
	public  List<Msc> search(JSONObject jObject ) throws Exception {
		List<Msc> mscs = new ArrayList<Msc>();
		try {

			if (jObject.isNull("result"))
				return mscs;
			JSONArray  results = jObject.getJSONArray("result");
			String  tableName = jObject.getJSONObject("cmdParamter").getString("tableName");
			
			
			
			if(results != null &&results.length() > 0 ){
				  
				
				for (int i=0; i<results.length(); i++) {
					JSONObject dataObj = results.getJSONObject(i);
					Msc msc = new Msc();
					msc.setCode(dBHelp.getJsonValueOfName(tableName, dataObj, "msc_id") );
					msc.setName(dBHelp.getJsonValueOfName(tableName, dataObj, "msc_name")   );
					msc.setAuthor(dBHelp.getJsonValueOfName(tableName, dataObj, "msc_author"  ));
					msc.setSinger(dBHelp.getJsonValueOfName(tableName, dataObj, "msc_singer") );
					msc.setAlbum(dBHelp.getJsonValueOfName(tableName, dataObj, "msc_album") );
					msc.setComposer(dBHelp.getJsonValueOfName(tableName, dataObj, "msc_composer") );
					msc.setComposerCode(dBHelp.getJsonValueOfName(tableName, dataObj, "msc_composer_code") );
					msc.setPic(dBHelp.getJsonValueOfName(tableName, dataObj, "msc_pic")  );
					msc.setCost(dBHelp.getJsonValueOfName(tableName, dataObj, "msc_cost") );
					
					mscs.add(msc);
				}

				
			}

		} catch (Exception e) {
			e.printStackTrace();
		
		
		}
		return  mscs;
	}
}
