package com.bx.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.bx.data.CMDParameter;
import com.bx.data.LoadData;
import com.bx.utils.APNUtil;

import java.util.HashMap;

/**
 * The server's addresses, the phone's status sent with every command, and the usage logs.
 */
public class Env {

	public static final String logTagPrefix = "bx_";

	/**
	 * The one setting for the server: the system property bx.host, else the stand-in on this
	 * machine. Every other address below is derived from it.
	 */
	public static String HOST_URL = System.getProperty("bx.host", "http://127.0.0.1:18085/");

	public static String SDK_VERSION_URL = HOST_URL + "sdk/version";
	public static String SDK_PAY_LOG_URL = HOST_URL + "sdk/payLog";
	public static String SDK_BOOK_LOG_URL = HOST_URL + "sdk/bookLog";

	public static String BU_BIG_CLASSIFY_URL = HOST_URL + "bu/bigClassify";
	public static String BU_BIG_CLASSIFY_DMS_URL = HOST_URL + "bu/bigClassifyMscs";
	public static String BU_CLASSIFY_URL = HOST_URL + "bu/classify";
	public static String BU_CLASSIFY_DMS_URL = HOST_URL + "bu/classifyMscs";
	public static String BU_MSC_URL = HOST_URL + "bu/msc";
	public static String BU_ABMS_URL = HOST_URL + "bu/abms";
	public static String BU_SIGS_URL = HOST_URL + "bu/sigs";
	public static String BU_ABMMSCS_URL = HOST_URL + "bu/abmMscs";
	public static String BU_SIGMSCS_URL = HOST_URL + "bu/sigMscs";
	public static String RINGSTONE_SEARCH_URL = HOST_URL + "bu/search";
	public static String RINGSTONE_FEEDBACK_URL = HOST_URL + "bu/feedback";

	/** 连接超时与读取超时（毫秒） */
	public static int timeout = 30 * 1000;
	public static int soTimeout = 30 * 1000;

	/** 数据库目录，接在初始化数据目录之后 */
	public static final String DIR_DB = "/db/";

	/**
	 * 终端信息，随每个命令发送
	 */
	public static HashMap<String, String> phoneStatus = new HashMap<String, String>();

	/**
	 * 读取终端信息：运营商、版本、机型与Wap代理
	 */
	public static HashMap<String, String> loadPhoneStatus(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getSimOperator();
		phoneStatus.put("operator", operator);
		phoneStatus.put("operatorType", operatorType(operator));
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			phoneStatus.put("versionCode", info.versionCode + "");
			phoneStatus.put("versionName", info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		phoneStatus.put("model", Build.MODEL);
		phoneStatus.put("sdk", Build.VERSION.SDK_INT + "");
		APNUtil.getWapAgentInfo(context);
		return phoneStatus;
	}

	/**
	 * 46001、46006、46009为联通，46003、46005、46011为电信，其余按移动处理
	 */
	static String operatorType(String operator) {
		if (operator == null) {
			return "CM";
		}
		if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
			return "CU";
		}
		if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
			return "CT";
		}
		return "CM";
	}

	/**
	 * 记录用户操作（202）
	 */
	public static void addLog(String mscId, String actionType, String message, String tel) {
		sendLog(LoadData.CMD_PAY_LOG, mscId, actionType, message, tel);
	}

	/**
	 * 记录订购结果（203）
	 */
	public static void addBookLog(String mscId, String actionType, String message, String tel) {
		sendLog(LoadData.CMD_BOOK_LOG, mscId, actionType, message, tel);
	}

	private static void sendLog(int cmdType, String mscId, String actionType, String message, String tel) {
		CMDParameter param = new CMDParameter();
		param.getMap().put(LoadData.CMD_LOAD_KEY, cmdType + "");
		param.getMap().put("mscId", mscId);
		param.getMap().put("actionType", actionType);
		param.getMap().put("msg", message);
		param.getMap().put("tel", tel);
		new LoadData().load(null, param);
	}
}
