package com.bx.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bx.config.Env;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class HttpConnectionUtils implements Runnable {

    private static final String TAG = HttpConnectionUtils.class.getSimpleName();

    private int method = 0;

    private static final int GET = 0;
    private static final int POST = 1;
    private static final int PUT = 2;
    private static final int DELETE = 3;
    private static final int DOWN = 4;
    private static final int BITMAP = 5;
    private static final int TEXT = 6;
    private static final int GODOWN = 7;

    private HttpClient httpClient;

    private String url;
    private List<NameValuePair> data; // 如果是post,put命令的话，则会有数据参数
    private File saveFile; // 保存文件名

    // 返回命令
    private Handler handler;
    private int cmdType; // 返回命令


    /**
     * new Handler() binds to the calling thread's Looper, so this form needs a thread that has
     * one.
     */
    public HttpConnectionUtils() {
        this(new Handler());
    }

    public HttpConnectionUtils(Handler handler) {
        this.handler = handler;
    }

    public HttpConnectionUtils(Handler handler, int cmdType) {
        this.cmdType = cmdType;
        this.handler = handler;
    }

    /**
     * Required by down and goDown; without a saveFile those downloads throw and are reported as
     * HTTP_ERROR.
     */
    public HttpConnectionUtils(Handler handler, File saveFile) {
        this.handler = handler;
        this.saveFile = saveFile;
    }

    /**
     * 创建一个请求
     *
     * @param method  http方法（0=get,1=post,2=put.3=delete）
     * @param url     提交的url地址
     * @param datalst post,put的数据参数 为null时为get,delete参数
     */

    public void create(int method, String url, List<NameValuePair> datalst) {
        Log.d(TAG, "method:" + method + " ,url:" + url + " ,data:" + datalst);
        this.method = method;
        this.url = url;
        this.data = datalst;
        // Fields are only read later in run, so they must be set before this instance is queued.
        ConnectionManager.getInstance().push(this);
    }

    /**
     * 下载文本
     *
     * @param url 提交的url地址
     */
    public void text(String url) {
        create(TEXT, url, null);
    }

    /**
     * 发送下载文件
     *
     * @param url 提交的url地址
     */
    public void down(String url) {
        create(DOWN, url, null);
    }
    /**
     * 发送下载文件
     *
     * @param url 提交的url地址
     */
    public void goDown(String url) {
        create(GODOWN, url, null);
    }

    /**
     * 发送get请求
     *
     * @param url 提交的url地址
     */
    public void get(String url) {
        create(GET, url, null);
    }

    /**
     * 发送post请求
     *
     * @param url 提交的url地址
     */
    public void post(String url, List<NameValuePair> datalst) {
        create(POST, url, datalst);
    }

    /**
     * 发送put请求
     *
     * @param url 提交的url地址
     */
    public void put(String url, List<NameValuePair> datalst) {
        create(PUT, url, datalst);
    }

    /**
     * 发送delete请求
     *
     * @param url 提交的url地址
     */
    public void delete(String url) {
        create(DELETE, url, null);
    }

    public void bitmap(String url) {
        create(BITMAP, url, null);
    }

    @Override
    public void run() {
        // Each run builds its own client, shut down when the run ends, with a 30 second connect
        // timeout unless a proxy is configured.
        httpClient = new DefaultHttpClient();
        HttpResponse response;
        JSONObject errorJObject;
        try {
            // 设置连接超时
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), Env.timeout);
            // The proxy branch applies only when phoneStatus holds a non-empty "proxy" entry; it
            // shortens both connect and read timeouts to 10 seconds.
            if (Env.phoneStatus.containsKey("proxy")
                    && (!"".equals(Env.phoneStatus.get("proxy").toString()))) {
                String operatorType = Env.phoneStatus.get("operatorType");

                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
                // Only operatorType "CT" selects the first proxy host; any other value, including
                // null, selects the second.
                if (operatorType != null && operatorType.equals("CT")) {
                    HttpHost proxy = new HttpHost("10.0.0.200", 80);
                    httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                } else {
                    HttpHost proxy = new HttpHost("10.0.0.172", 80);
                    httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
            }
            System.out.println("url:" + url);
            switch (method) {
                case GET: // get请求
                    HttpGet httpGet = new HttpGet(url);
                    response = httpClient.execute(httpGet);
                    break;
                case POST: // post请求
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));
                    response = httpClient.execute(httpPost);
                    break;
                case PUT: // put请求
                    HttpPut httpPut = new HttpPut(url);
                    httpPut.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));
                    response = httpClient.execute(httpPut);
                    break;
                case DELETE: // delete 请求
                    HttpDelete httpDelete = new HttpDelete(url);
                    response = httpClient.execute(httpDelete);
                    break;
                case BITMAP:
                    HttpGet httpGetBitmap = new HttpGet(url);
                    response = httpClient.execute(httpGetBitmap);
                    break;
                case DOWN:
                    HttpGet httpGetDown = new HttpGet(url);
                    response = httpClient.execute(httpGetDown);
                    break;
                case TEXT:
                    HttpGet httpGetText = new HttpGet(url);
                    response = httpClient.execute(httpGetText);
                    break;
                case GODOWN:
                    HttpGet httpGetGODown = new HttpGet(url);
                    response = httpClient.execute(httpGetGODown);
                    break;
                default:
                    // An unknown method leaves response null, so the status check throws and the
                    // catch reports HTTP_ERROR.
                    response = null;
                    break;
            }

            // Only status 200 counts as success; any other code, including other 2xx, is sent as
            // HTTP_ERROR with the code and the request parameters.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                if (method == BITMAP) {// 如果是显示图片
                    processBitmapEntity(response.getEntity());
                } else if (method == DOWN) {// 如果是下载文件
                    processEntityForSave(response.getEntity());
                }else if (method == GODOWN) {// 如果是下载文件
                    processEntityForGoDown(response.getEntity());
                } else if (method == TEXT) {// 如果是下载文本文件
                    processEntityText(response.getEntity());
                }else {// 不是显示图片
                    processEntity(response.getEntity());
                }
            } else {
                errorJObject = new JSONObject();
                try {
                    errorJObject.put(LoadData.CMD_LOAD_ERROR_KEY, response.getStatusLine().getStatusCode());
                    errorJObject.put(LoadData.CMD_LOAD_PARAMETER_KEY, getParameter());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.sendMessage(Message.obtain(handler, LoadData.HTTP_ERROR, errorJObject));
                System.out.println("no Exception =-1");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions carry the exception text instead of a status code, plus a user-facing
            // message under "error".
            errorJObject = new JSONObject();
            try {
                errorJObject.put(LoadData.CMD_LOAD_ERROR_KEY, e.toString());
                errorJObject.put(LoadData.CMD_LOAD_PARAMETER_KEY, getParameter());
                errorJObject.put("error", "网络发生错误,请检查网络是否可用！");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            System.out.println("1111 Exception =-1" + e.getLocalizedMessage());
            handler.sendMessage(Message.obtain(handler, LoadData.HTTP_ERROR, errorJObject));
        } finally {
            httpClient.getConnectionManager().shutdown();// 关闭本次请求的连接（含未读完的错误响应）
            // Runs on every outcome, so a failed request still lets the queue move on.
            ConnectionManager.getInstance().didComplete(this);// 调用完毕。恢复队列。
        }
    }

    /**
     * 处理返回流
     *
     * @param entity
     * @throws Exception
     * @throws IOException
     */
    private void processEntity(HttpEntity entity) throws Exception, IOException {
        // Lines are joined without separators, and the whole body must parse as one JSON object;
        // anything else throws and is reported as HTTP_ERROR.
        BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
        String line = null;
        String result = "";
        while ((line = br.readLine()) != null) {
            result += line;
        }
        result = result == null ? "" : result.trim();
        JSONObject jObject = new JSONObject(result);
        // Echoing the request parameters lets the receiver tell which command this reply belongs
        // to.
        jObject.put(LoadData.CMD_LOAD_PARAMETER_KEY, getParameter());// 将初始参数加入到返回JSON
        handler.sendMessage(Message.obtain(handler, LoadData.HTTP_SUCCESS, jObject));
    }

    /**
     * 处理返回流
     *
     * @param entity
     * @throws Exception
     * @throws IOException
     */
    private void processEntityText(HttpEntity entity) throws Exception, IOException {
        // Unlike processEntity, newlines are kept and a plain String is sent under HTTP_SUCCESS,
        // so receivers must check the object type.
        BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
        String line = null;
        StringBuilder sb = new StringBuilder();
        while ((line = br.readLine()) != null) {
            sb.append(line + "\n");
        }
        handler.sendMessage(Message.obtain(handler, LoadData.HTTP_SUCCESS, sb.toString()));
    }

    /**
     * Returns null when there is no form data, as for GET and DELETE; a repeated name keeps only
     * its last value.
     */
    private JSONObject getParameter() {
        JSONObject jObject = null;
        if (data == null)
            return jObject;
        jObject = new JSONObject();
        for (NameValuePair nameValuePair : data) {
            try {
                jObject.put(nameValuePair.getName(), nameValuePair.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jObject;
    }

    /**
     * 启动下载
     *
     * @param entity
     * @throws IOException
     */
    private void processEntityForSave(HttpEntity entity) throws IOException {
        if (!saveFile.getParentFile().exists()) {
            saveFile.getParentFile().mkdirs();
        }
        // Any existing file is removed before downloading, so a failed download leaves no file at
        // saveFile, only the .tmp.
        if (saveFile.exists()) {
            saveFile.delete();
        }
        File tmp = new File(saveFile.getParentFile(), saveFile.getName() + ".tmp");
        FileOutputStream fileOutputStream = new FileOutputStream(tmp);
        // -1 when the server sends no length; then no progress messages are sent.
        int length = (int) entity.getContentLength();
        InputStream is = entity.getContent();
        try {
            byte[] buffer = new byte[8192];
            int readLen;
            int destPos = 0;
            while ((readLen = is.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, readLen);
                destPos += readLen;
                if (length > 0) {
                    // Widened to long so large files do not overflow: 30,000,000 bytes * 100 exceeds
                    // int range. Example: 4096 of 16384 bytes gives 25.
                    int m = (int) (destPos * 100L / length);
                    // One progress message per chunk read, up to 8192 bytes each.
                    handler.sendMessage(Message.obtain(handler, LoadData.HTTP_DOWNING, Integer.valueOf(m)));
                }
            }
            fileOutputStream.flush();
        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
        // Data goes to the .tmp file first, so saveFile appears only after the whole body is
        // written.
        tmp.renameTo(saveFile);
        handler.sendMessage(Message.obtain(handler, LoadData.HTTP_FILE_SAVE, saveFile.getAbsolutePath()));
    }
    /**
     * 启动下载
     *
     * @param entity
     * @throws IOException
     */
    private void processEntityForGoDown(HttpEntity entity) throws IOException {
        if (!saveFile.getParentFile().exists()) {
            saveFile.getParentFile().mkdirs();
        }
        if (saveFile.exists()) {
            saveFile.delete();
        }
        File tmp = new File(saveFile.getParentFile(), saveFile.getName() + ".tmp");
        FileOutputStream fileOutputStream = new FileOutputStream(tmp);
        InputStream is = entity.getContent();
        byte[] buffer = new byte[8192];
        int readLen;
        System.out.println("saveFile.getAbsolutePath() ="+saveFile.getAbsolutePath());
        try {
            while ( (readLen = is.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, readLen);
                System.out.println("readLen="+readLen);
            }
        } finally {
            fileOutputStream.close();
        }

       System.out.println("saveFile.getAbsolutePath() ="+saveFile.getAbsolutePath());
       System.out.println("tmp.getAbsolutePath() ="+tmp.getAbsolutePath());
        is.close();
        tmp.renameTo(saveFile);
        System.out.println("end ="+readLen);
        handler.sendMessage(Message.obtain(handler, LoadData.HTTP_FILE_SAVE, saveFile.getAbsolutePath()));
    }

    /**
     * Sends two messages: HTTP_SUCCESS with the decoded Bitmap, which is null if the bytes cannot
     * be decoded, and HTTP_FILE_SAVE with the raw bytes rather than a path.
     */
    private void processBitmapEntity(HttpEntity entity) throws IOException {

        InputStream is = entity.getContent();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int readLen;
        while ((readLen = is.read(buffer)) > 0) {
            bos.write(buffer, 0, readLen);
        }
        byte[] data = bos.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        handler.sendMessage(Message.obtain(handler, LoadData.HTTP_SUCCESS, bitmap));
        handler.sendMessage(Message.obtain(handler, LoadData.HTTP_FILE_SAVE, data));
    }

}
