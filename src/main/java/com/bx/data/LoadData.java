package com.bx.data;

import android.os.Handler;
import android.os.Message;

import com.bx.config.Config;
import com.bx.config.Env;
import com.bx.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends SDK commands as POST requests, caches each JSON reply in a file named after its command,
 * and reports the cached content to the caller.
 */
public class LoadData {

    private static final String TAG = HttpConnectionUtils.class.getSimpleName();


    /**
     * Message codes are negative; HTTP_DOWNING carries an Integer percent, and HTTP_FILE_SAVE
     * carries a path String or, for images, a byte array.
     */
    public static final int LOAD_DATA_ERROR = -1;// 加载错误
    public static final int LOAD_DATA_SUCCESS = -2;// 加载成功
    public static final int HTTP_ERROR = -102;// 网络请求失败
    public static final int HTTP_SUCCESS = -103;// 网络请求成功正在解析json，还没存到文件
    public static final int HTTP_COMPLETE_LOAD_DB = -105; // 下载完成，并解析oK，存到了jsonfile文件


    public static final String CMD_LOAD_KEY = "cmdType";// 命令关键字
    public static final String CMD_LOAD_ERROR_KEY = "httpError";
    public static final String CMD_LOAD_PARAMETER_KEY = "cmdParamter";

    public static final String CMD_LOAD_DBFILE_KEY = "dbFile";// 命令文件名的关键字（一般为table名称_放在初始化目录）

    public static final String CMD_LOAD_TABLE_KEY = "tableName";

    // SDK
    public static final int CMD_LOAD_SDK = 199;
    public static final int CMD_LOAD_SKD_RINGSTONE = 200;
    public static final int CMD_LOAD_VERSION = 201;
    public static final int CMD_PAY_LOG = 202;
    public static final int CMD_BOOK_LOG = 203;
    // 服务城市
    public static final String DB_CITY_FILE_NAME = "citys.db";

    // 记录点数据
    public static final String DB_SCENIC_FILE_NAME = "_scenic.db";

    Handler loadHandler;

    /**
     * Results go to the handler from the latest call, since each call replaces loadHandler.
     */
    public void load(Handler handler, CMDParameter cmdParameter) {
        this.loadHandler = handler;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.clear();
        // Every map value must be a String, or the cast throws.
        for (Object key : cmdParameter.getMap().keySet().toArray()) {
            nameValuePairs.add(new BasicNameValuePair(key.toString(), (String) cmdParameter.getMap().get(key.toString())));
        }
        // Phone status entries are sent with every command; null values are skipped.
        for (Object key : Env.phoneStatus.keySet().toArray()) {
            if (Env.phoneStatus.get(key) != null)
                nameValuePairs.add(new BasicNameValuePair(key.toString(), Env.phoneStatus.get(key).toString()));
        }
        // 根据命令来请求数据
        int cmdType = Integer.parseInt((String) cmdParameter.getMap().get(CMD_LOAD_KEY));
        // cmdType travels in the form data as well, which is how httpHandler finds the cache file
        // from the echoed parameters; an unknown code sends nothing, and the caller gets no reply.
        switch (cmdType) {

            case CMD_LOAD_VERSION:
                // 获取版本命令
                new HttpConnectionUtils(httpHandler).post(Env.SDK_VERSION_URL, nameValuePairs);
                break;
            case CMD_PAY_LOG:
                new HttpConnectionUtils(httpHandler).post(Env.SDK_PAY_LOG_URL, nameValuePairs);
                break;

            case CMD_BOOK_LOG:
                new HttpConnectionUtils(httpHandler).post(Env.SDK_BOOK_LOG_URL, nameValuePairs);
                break;
            default:
                break;
        }
    }


    /**
     * Created on the thread that constructs LoadData, so replies are handled on that thread's
     * Looper.
     */
    private Handler httpHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            JSONObject jObject;
            switch (msg.what) {
                case HTTP_ERROR:
                    // Failures still complete normally, so the caller receives the last cached
                    // reply, or an empty object if none exists.
                    httpHandler.sendMessage(Message.obtain(httpHandler, HTTP_COMPLETE_LOAD_DB, msg.obj));
                    break;
                case HTTP_SUCCESS:
                    jObject = (JSONObject) msg.obj;
                    try {
                        // The parameter was sent as a String such as "201"; getInt accepts numeric
                        // strings and gives 201.
                        int cmdType = jObject.getJSONObject(CMD_LOAD_PARAMETER_KEY).getInt((CMD_LOAD_KEY));
                        // 解析数据完成，写入到文件
                        FileUtils.writeTextFile(new File(Config.getInitDataDir(), cmdType + ""), jObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // 下载完成
                        httpHandler.sendMessage(Message.obtain(httpHandler, HTTP_COMPLETE_LOAD_DB, jObject));

                    }
                    break;
                case HTTP_COMPLETE_LOAD_DB:
                    // 现在有三种结果：1.下载成功，并且解析成功2。下载成功 解析失败 3.下载失败
                    try {
                        jObject = (JSONObject) msg.obj;// 返回json
                        int cmdType = jObject.getJSONObject(CMD_LOAD_PARAMETER_KEY).getInt((CMD_LOAD_KEY));
                        // 先到缓存目录去读服务器的数据
                        String result = FileUtils.readTextFile(new File(Config.getInitDataDir(), cmdType + ""));
                        // A null read is treated as an empty object, so the caller gets {} rather
                        // than no message.
                        result = result == null ? "{}" : result.trim();
                        JSONObject jObjFromFile = new JSONObject(result);
                        if (loadHandler != null)
                            loadHandler.sendMessage(Message.obtain(loadHandler, LOAD_DATA_SUCCESS, jObjFromFile));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    public static final int DID_FILE_SAVE = -4;
    public static final int DID_FILE_VERIFY = -3;
    public static final int DID_DOWNING = -7;
    public static final int DID_FORM_FILE = -5;
    public static final int DID_FORM_CACHE = -6;
    // ----------------以下为下载资源使用--------------------------------------------------
    public static final int HTTP_START = -101;

    public static final int HTTP_DOWNING = -104;
    public static final int HTTP_FILE_SAVE = -106;


}
