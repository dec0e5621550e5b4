/*
 * Splash screen that starts AudioPlayerService if it is not running. On each onResume it records
 * the screen size, shows the version, and runs two chained loads before opening MainActivity. The
 * first load goes through loadVersionDataHandler and SubLoadData; whatever its outcome, flushView
 * then starts PreloadThread, which posts a version check to loadDataHandler. If the server reports
 * no update, or a step fails, MainActivity starts and the launcher finishes. Otherwise a dialog
 * offers to download the APK, and apkDownHandler receives its progress and saved file, then opens
 * the system installer.
 */
package com.bx.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bx.config.Config;
import com.bx.config.Env;
import com.bx.data.CMDParameter;
import com.bx.data.HttpConnectionUtils;
import com.bx.data.LoadData;
import com.bx.ringtone.R;
import com.bx.ringtone.data.SubLoadData;
import com.bx.ringtone.ui.MainActivity;
import com.bx.service.AudioPlayerService;
import com.bx.ui.dialog.SelectDialog;
import com.bx.utils.ServiceUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends Activity {

	static final private String TAG = Env.logTagPrefix
			+ LauncherActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(com.bx.ringtone.R.layout.launcher);
		if (!ServiceUtils.isServiceRunning(LauncherActivity.this,
				AudioPlayerService.class.getName())) {
			Intent intent = new Intent(LauncherActivity.this,
					AudioPlayerService.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startService(intent);
		}

	}

	/**
	 * Common exit for every path that skips or fails the update; finish() removes the launcher
	 * from the back stack.
	 */
	private void startMainActivity() {
		Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so returning to the launcher repeats both
		// loads.
		HashMap<String, String> confMap = Env.loadPhoneStatus(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size is stored as decimal strings; for example, a display 1920 pixels high stores
		// "1920" under heigth.
		confMap.put("heigth", dm.heightPixels + "");
		confMap.put("width", dm.widthPixels + "");

		TextView v = (TextView) this
				.findViewById(com.bx.ringtone.R.id.launcher_version_text);
		// Shows "vnull" if the map has no versionName entry.
		v.setText("v" + confMap.get("versionName"));
		
		CMDParameter cmdParam = new CMDParameter();
		cmdParam.getMap().put("cmdType", SubLoadData.CMD_LOAD_BIG_CLASSIFY + "");
		// Posting instead of calling load directly lets onResume return first; the load then
		// starts on a later turn of the main loop.
		loadVersionDataHandler.sendMessage(Message.obtain(
				loadVersionDataHandler, BaseActivity.ACT_START, cmdParam));
	}

	public Handler loadVersionDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 初始化加载数据
			case BaseActivity.ACT_START: {
				CMDParameter param = (CMDParameter) msg.obj;
				// Config.init() runs before each load started from this handler.
				Config.init();

				(new SubLoadData()).load(loadVersionDataHandler, param);
				break;
			}

			// 加载数据失败
			case LoadData.LOAD_DATA_ERROR: {
				// Error and success both go to flushView, so the version check runs whatever the
				// first load returned.
				flushView(msg.obj);
				break;
			}
			// 加载数据成功
			case LoadData.LOAD_DATA_SUCCESS: {
				flushView(msg.obj);
				break;
			}

			}
		}
	};

	/**
	 * Only builds the version-check command and posts it; the load itself starts when
	 * loadDataHandler receives ACT_START on the thread that created that handler.
	 */
	private class PreloadThread extends Thread {

		private Handler handler;

		public PreloadThread(Handler handler) {
			super();
			this.handler = handler;
		}

		public void run() {
			try {
				CMDParameter cmdParam = new CMDParameter();
				cmdParam.getMap().put("cmdType", LoadData.CMD_LOAD_VERSION + "");
				handler.sendMessage(Message.obtain(handler, BaseActivity.ACT_START, cmdParam));
			} catch (Exception e) {
				// Any exception while posting falls back to HTTP_ERROR, which opens MainActivity.
				handler.sendMessage(Message.obtain(handler, LoadData.HTTP_ERROR));
			}
		}

	}

	public Handler loadDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 启动获取数据
			case BaseActivity.ACT_START: {
				// Uses LoadData, not SubLoadData, and passes this handler so its replies come back
				// here.
				CMDParameter p = (CMDParameter) msg.obj;
				(new LoadData()).load(loadDataHandler, p);
				break;
			}

			// 切换到MainActivity
			case LoadData.HTTP_ERROR: {
				startMainActivity();
				break;
			}
			// 加载数据成功
			case LoadData.LOAD_DATA_SUCCESS: {
				JSONObject jObject = null;
				try {
					jObject = (JSONObject) msg.obj;
					// getBoolean throws when update is missing, which lands in the catch below.
					// For example, {"update":false} opens MainActivity and returns before the
					// dialog is built.
					boolean updateApp = jObject.getBoolean("update");
					if (!updateApp) {
						startMainActivity();
						return;
					}

					final SelectDialog selectDialog = new SelectDialog(
							LauncherActivity.this, com.bx.webpay.R.style.dialog);
					// downUrl, msg and versionCode are all required; a missing key jumps to the
					// catch and opens MainActivity without asking.
					final String apkDownUrl = jObject.getString("downUrl");
					String message = jObject.getString("msg");
					final String versionCode = jObject.getString("versionCode");

					OnClickListener buttonYesListener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Swaps the launcher spinner for the seek bar that apkDownHandler
							// fills.
							findViewById(R.id.launcher_pb).setVisibility(View.GONE);
							findViewById(R.id.apk_down_skb).setVisibility(View.VISIBLE);

							// Example: versionCode "12" saves to apa12.apk in the directory from
							// Config.getSdcardPath().
							File apk = new File(Config.getSdcardPath(), "apa"
									+ versionCode + ".apk");
							HttpConnectionUtils httpConnectionUtils = new HttpConnectionUtils(
									apkDownHandler, apk);
							httpConnectionUtils.down(apkDownUrl);
							selectDialog.dismiss();
						}
					};

					OnClickListener buttonNoListener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							selectDialog.dismiss();
							startMainActivity();
						}
					};

					selectDialog.setButtonYesListener(buttonYesListener);
					selectDialog.setButtonNoListener(buttonNoListener);
					selectDialog.setMessage(message);
					selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					selectDialog.show();
				} catch (JSONException e) {
					startMainActivity();
				}
				break;
			}
			}

		}
	};

	/**
	 * Receives download events from HttpConnectionUtils. HTTP_DOWNING carries an Integer progress
	 * for the seek bar, HTTP_FILE_SAVE carries the saved path, and HTTP_ERROR falls back to
	 * MainActivity.
	 */
	private Handler apkDownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 加载数据失败
			case LoadData.HTTP_ERROR: {
				startMainActivity();
				break;
			}
			case LoadData.HTTP_DOWNING: {
				int progress = (Integer) msg.obj;
				SeekBar mProgress = (SeekBar) LauncherActivity.this
						.findViewById(R.id.apk_down_skb);
				mProgress.setProgress(progress);
				break;
			}
			// 启动安装
			case LoadData.HTTP_FILE_SAVE: {
				String filePath = (String) msg.obj;
				// ACTION_VIEW with the package-archive MIME type asks the system to install the
				// file, and NEW_TASK starts that screen in its own task; the launcher finishes
				// right after.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Log.i("tempFile.getAbsolutePath()", filePath);
				i.setDataAndType(Uri.fromFile(new File(filePath)),
						"application/vnd.android.package-archive");
				startActivity(i);
				finish();
			}
			}
		}
	};

	/**
	 * Each call starts a new PreloadThread, so every resume runs its own version check.
	 */
	public void flushView(Object obj) {
		(new PreloadThread(loadDataHandler)).start();
	}

}
