/*
 * Base class for the app's screens. It keeps a static list of live activities for kill(), sets
 * operator-specific SMS number and texts in onCreate, and shares one lazily built progress dialog.
 * A subclass starts a load by sending ACT_START with a CMDParameter to loadDataHandler. The
 * handler shows the progress dialog and passes itself to SubLoadData; on LOAD_DATA_SUCCESS it
 * hides the dialog and hands the result to flushView, which subclasses override. MsgReceiver shows
 * broadcast messages as alerts, and initTab wires the shared bottom tab bar.
 */
package com.bx.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bx.config.Env;
import com.bx.data.CMDParameter;
import com.bx.data.LoadData;
import com.bx.ringtone.data.SubLoadData;
import com.bx.ringtone.ui.CategoryActivity;
import com.bx.ringtone.ui.LastMscListActivity;
import com.bx.ringtone.ui.MainActivity;
import com.bx.ringtone.ui.SearchActivity;
import com.bx.ui.dialog.AlertDialog;
import com.bx.ui.dialog.MenuDialog;
import com.bx.ui.dialog.ProgressDialog;
import com.bx.ui.dialog.SelectDialog;
import com.bx.ui.view.AudioBarView;
import com.bx.webpay.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {

	static final public String TAG = Env.logTagPrefix
			+ BaseActivity.class.getSimpleName();

	/**
	 * Defaults used when operatorType is missing or is neither CU nor CT; onCreate overwrites
	 * these five fields per instance before subclasses read them.
	 */
	public String smsNumber = "10086";
	public String smsMessage = "KTCL";
	public String ringToneText = "彩铃";
	public String ringOperationTypeText = "中国移动";
	public String openRingShowText = "开通彩铃功能需5元/每月功能费，具体费用请参照各地移动，由中国移动收取.";

	/**
	 * Static and shared by every screen: each BaseActivity adds itself in onCreate and removes
	 * itself in onDestroy, so the list holds the screens not yet destroyed, which kill() walks.
	 */
	public static List<BaseActivity> activityList = new ArrayList<BaseActivity>();
	/**
	 * Stays null until the first showProgressBar call, then is reused; closeProgressBar checks for
	 * the null case.
	 */
	private ProgressDialog progressDialog = null;

	public TextView zengsongNumberTv = null;// 赠送号码

	private View menuview = null;

	protected PopupWindow pop;

	/**
	 * 系统消息接收
	 */
	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Hides the shared progress dialog before showing the message; it does nothing when no
			// dialog was ever created.
			closeProgressBar();
			String message = intent.getStringExtra("ACTION_MSG");

			AlertDialog alertDialog = null;
			String actionName = intent.getStringExtra("actionName");
			alertDialog = new AlertDialog(BaseActivity.this, R.style.dialog);
			// Only broadcasts carrying actionName are logged through Env.addBookLog, with musicId
			// and toTel read from the same intent; the alert is shown in both cases.
			if (actionName != null) {
				String toTel = intent.getStringExtra("toTel");
				String mscId = intent.getStringExtra("musicId");

				Env.addBookLog(mscId, actionName, message, toTel);
			}

			alertDialog.setMessage(message);
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog.show();
		}
	}

	public MsgReceiver msgReceiver;

	/**
	 * Created while the activity is constructed, normally on the main thread, so its cases run
	 * there and may touch views.
	 */
	public Handler loadDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 启动获取数据
			case ACT_START: {
				// The spinner stays up until an error or success message comes back to this same
				// handler.
				showProgressBar();

				// msg.obj must be a CMDParameter, or the cast throws; this handler is passed to
				// SubLoadData so its replies arrive here.
				CMDParameter p = (CMDParameter) msg.obj;
				(new SubLoadData()).load(loadDataHandler, p);
				break;
			}

			// 加载数据失败
			case LoadData.LOAD_DATA_ERROR: {
				System.out.println("-------------------------");
				JSONObject o = (JSONObject) msg.obj;
				String err = "";
				try {
					// If the JSON has no string under error, the exception is caught and err stays
					// empty, so the alert still opens with an empty message.
					err = o.getString("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				AlertDialog alertDialog = new AlertDialog(BaseActivity.this,
						R.style.dialog);
				alertDialog.setMessage(err);
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertDialog.show();

				closeProgressBar();
				break;
			}
			// 加载数据成功
			case LoadData.LOAD_DATA_SUCCESS: {
				closeProgressBar();
				// Hands the raw result object to the subclass hook; the base flushView does
				// nothing, so a screen that does not override it shows no data.
				flushView(msg.obj);
				break;
			}

			}
		}
	};

	/**
	 * 获取数据完成
	 * 
	 * @param obj
	 */
	public void flushView(Object obj) {
	}

	/**
	 * Message codes read by the handlers' switches; LauncherActivity reuses ACT_START for its own
	 * handlers.
	 */
	public static final int ACT_START = 0;
	public static final int ACT_LOADING_DATA = 0x65;// 开始加载的显示图层
	public static final int ACT_PBAR_SHOW = 0x3fd;
	public static final int ACT_PBAR_CLOSE = 0x3fe;

	public static final int ACT_CONTENY_SHOW = 0x407;// 默认加载的显示图层
	public static final int ACT_CONTENY_SHOW_L = 0x408;// 左边的显示
	public static final int ACT_CONTENY_SHOW_R = 0x409;// 右边的显示


	


	/**
	 * ******************************************************* 地图加载
	 * ********************************************
	 */

	public static final int MAP_INIT = ACT_CONTENY_SHOW;
	/**
	 * MAP_INIT, MAP_START and MAP_DOWNING share the values 0x407 to 0x409 with the
	 * ACT_CONTENY_SHOW codes, so one switch cannot use a MAP code and its twin as separate case
	 * labels.
	 */
	public static final int MAP_START = ACT_CONTENY_SHOW_L;
	public static final int MAP_DOWNING = ACT_CONTENY_SHOW_R;
	public static final int MAP_START_DRAW = 0x40a;
	public static final int MAP_ACTION_LARGE = 0x40b;
	public static final int MAP_ACTION_SMALL = 0x40c;
	public static final int MAP_ACTION_MAXSMALL = 0x40d;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before content is set, so subclasses have to call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 按运营商切换业务号码及文案
		String operatorType = Env.phoneStatus.get("operatorType");
		// Example: operatorType "CT" sets smsNumber to 10000 along with the CT texts; a null or
		// unknown value keeps the defaults above.
		if (operatorType != null) {
			if (operatorType.equals("CU")) {
				smsNumber = "10010";
				smsMessage = "KTCL";
				ringToneText = "炫铃";
				ringOperationTypeText = "中国联通";
				openRingShowText = "开通彩铃功能需5元/每月功能费，具体费用请参照各地移动，由中国联通收取.";
			} else if (operatorType.equals("CT")) {
				smsNumber = "10000";
				smsMessage = "KTCL";
				ringToneText = "七彩铃音";
				ringOperationTypeText = "中国电信";
				openRingShowText = "开通彩铃功能需5元/每月功能费，具体费用请参照各地移动，由中国电信收取.";
			}
		}

		// The activity registers itself last, after its fields are set; this pairs with the
		// removal in onDestroy.
		activityList.add(this);
	}

	@Override
	protected void onDestroy() {
		activityList.remove(this);
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.i(this.getClass().getSimpleName(), "onKeyDown is called");
		return true;
	}

	public void onBackPressed() {
		Log.i(getClass().getName(), "back pressed");
		// Only the root screen of the task asks for confirmation, and its yes button kills the
		// whole process. Returning without calling super keeps the activity open if the user
		// declines.
		if (isTaskRoot()) {
			String strMsg = "确认退出吗？";
			OnClickListener ocl = new OnClickListener() {
				public void onClick(View v) {
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
			};

			SelectDialog selectDialog = new SelectDialog(this, R.style.dialog);
			selectDialog.setButtonYesListener(ocl);
			selectDialog.setMessage(strMsg);
			selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			selectDialog.show();
			return;
		} else {
			super.onBackPressed();
			return;
		}
	}

	/**
	 * Hides rather than dismisses, so showProgressBar can show the same dialog instance again.
	 */
	public void closeProgressBar() {
		if (progressDialog != null) {
			progressDialog.hide();
		}

	}

	/**
	 * Builds the dialog once, with the title feature removed before its first show, then reuses
	 * it.
	 */
	public void showProgressBar() {

		if (progressDialog == null) {

			progressDialog = new ProgressDialog(this, R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		progressDialog.show();

	}

	public void showProgressBar(String showMsg) {
		if (progressDialog != null) {

			progressDialog.show();
		} else {
			progressDialog = new ProgressDialog(this, R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
		}

	}

	/**
	 * 杀死程序，退出
	 */
	public void kill() {
		// The size is read once. Null entries and this activity are skipped, so this one is
		// finished last, just before the process is killed.
		int siz = activityList.size();
		for (int i = 0; i < siz; i++) {
			if (activityList.get(i) == null)
				continue;
			if (activityList.get(i) == this)
				continue;
			activityList.get(i).finish();
		}

		this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * Precondition: the current content view must contain all five ids used below, because
	 * findViewById returns null otherwise and the setOnClickListener calls throw.
	 */
	public void initTab() {
		ImageView homeView = (ImageView) this.findViewById(R.id.linearLayout);
		homeView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(BaseActivity.this, MainActivity.class);
				// REORDER_TO_FRONT brings an existing MainActivity instance forward instead of
				// stacking a new one; the category and search buttons below do not set this flag.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		ImageView lastMscView = (ImageView) this.findViewById(R.id.WebView);
		lastMscView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(BaseActivity.this,
						LastMscListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		ImageView more = (ImageView) this.findViewById(com.bx.ringtone.R.id.more);
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap builds a new MenuDialog.
				MenuDialog menuDialog = new MenuDialog(BaseActivity.this,
						R.style.dialog);
				menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				menuDialog.show();
			}
		});

		ImageView categoryView = (ImageView) this.findViewById(R.id.mapload_prog);
		categoryView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(BaseActivity.this,
						CategoryActivity.class);
				startActivity(intent);
			}
		});

		
		ImageView search = (ImageView) this.findViewById(com.bx.ringtone.R.id.search);
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseActivity.this,
						SearchActivity.class);
				startActivity(intent);

			}
		});
	}

    public AudioBarView audioBarView =null;
	
	/**
	 * closeMoreBar and showMoreBar toggle a list footer made of the spinner more_load_prog and the
	 * label more_tv; both need those ids in the current layout.
	 */
	public void closeMoreBar(){

		findViewById(com.bx.ringtone.R.id.more_load_prog).setVisibility(View.INVISIBLE);
		((TextView) findViewById(com.bx.ringtone.R.id.more_tv)).setText("显示更多");
	}
	
	public void showMoreBar(){

		findViewById(com.bx.ringtone.R.id.more_load_prog).setVisibility(View.VISIBLE);
		((TextView) findViewById(com.bx.ringtone.R.id.more_tv)).setText("加载中.....");
	}
   


}
