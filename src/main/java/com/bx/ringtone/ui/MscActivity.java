/*
 * Shows the details of one Msc item and turns its buttons into preview, ringtone, gift and order
 * actions. onResume reads mscCode from the intent and, when it has changed, posts a load request
 * to loadDataHandler. flushView then stores the resulting Msc, fills the labels and attaches the
 * click listeners. Preview clicks broadcast play commands for AudioPlayerService, and broadcasts
 * with the service's send action come back through CommandReceiver and changeAudioState to drive
 * the audio bar. The ringtone button reuses a cached file or downloads one, then hands the path to
 * audioDownHandler. Gift and order clicks post the shared para map to payHandler as message 601,
 * whose other cases log results, request a URL or open ViewActivity.
 */
package com.bx.ringtone.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bx.config.Config;
import com.bx.config.Env;
import com.bx.data.CMDParameter;
import com.bx.data.HttpConnectionUtils;
import com.bx.data.LoadData;
import com.bx.pay.ActionFee;
import com.bx.ringtone.R;
import com.bx.ringtone.adapter.MscsAdapter;
import com.bx.ringtone.data.SubLoadData;
import com.bx.ringtone.mo.Msc;
import com.bx.service.AudioPlayerService;
import com.bx.ui.BaseActivity;
import com.bx.ui.dialog.AlertDialog;
import com.bx.ui.dialog.BookDialog;
import com.bx.ui.dialog.SelectDialog;
import com.bx.ui.view.AudioBarView;
import com.bx.utils.AsyncImageLoader;
import com.bx.utils.ServiceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MscActivity extends BaseActivity {
	ListView mscsListView;
	MscsAdapter mscAdapter;
	/**
	 * Code of the item last loaded. onResume compares the intent's mscCode against it and reloads
	 * only when the two differ.
	 */
	String mscCode;
	String mscName;
	Msc msc;
	/**
	 * Holds the first phone number of the contact picked in onActivityResult. If the contact has
	 * no number, the previous value stays.
	 */
	String numPhone = "";
	public AudioBarView audioBarView;
	public TextView zengsongNumberTv;
	public int currentAction = 0;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * Alternates on each preview click while a song is loaded. When true, the click sends
	 * AUDIO_CMD 1; when false, it sends AUDIO_CMD 2.
	 */
	private boolean isPlay = true;
	/**
	 * Set in onResume after each new load and after a playback error. The next preview click then
	 * clears the audio bar, shows the syncing text and forces isPlay back to true.
	 */
	private boolean newPlay = true;
	// 接收广播消息
	public CommandReceiver cmdAudioReceiver;
	/**
	 * Reused for every load. onResume overwrites its mscCode, id, cartonId and cmdType keys rather
	 * than building a new parameter object.
	 */
	CMDParameter cMDParameter = new CMDParameter();

	/**
	 * Applies a local or downloaded file as the ringtone. For HTTP_FILE_SAVE, msg.obj must be the
	 * absolute file path.
	 */
	private Handler audioDownHandler = new Handler() {

		// Runs on the UI thread, so it can build dialogs directly. Both cases close the progress
		// bar only when the user dismisses the alert, not when the message arrives.
		public void handleMessage(Message msg) {
			String alertmessage;

			switch (msg.what) {
			// 下载
			case LoadData.HTTP_FILE_SAVE:
				String fileName = (String) msg.obj;
				Log.i("tempFile.getAbsolutePath()", fileName);
				// Passes mscName, which flushView sets from msc.getName(), so the title used here
				// matches the name shown in the alert.
				ServiceUtils.setVoice(MscActivity.this, fileName, mscName, ServiceUtils.RINGTONE);

				alertmessage = "成功\"" + msc.getName() + "\"歌曲设置为振铃!";
				final AlertDialog alertAd = new AlertDialog(MscActivity.this,R.style.dialog);
				OnClickListener buttonYesListener = new OnClickListener() {
					public void onClick(View v) {
						// The progress bar was shown by buttonFindListener before the cache check
						// or download, so it is closed here.
						MscActivity.this.closeProgressBar();
						alertAd.dismiss();
					}
				};
				alertAd.setButtonYesListener(buttonYesListener);
				alertAd.setMessage(alertmessage);
				alertAd.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertAd.show();

				break;

			case LoadData.HTTP_ERROR:
				alertmessage = "\"" + msc.getName() + "\"歌曲设置为振铃失败，请稍后再试!";
				final AlertDialog alertAd1 = new AlertDialog(MscActivity.this,R.style.dialog);
				OnClickListener buttonYesListener1 = new OnClickListener() {
					public void onClick(View v) {
						MscActivity.this.closeProgressBar();
						alertAd1.dismiss();
					}
				};
				alertAd1.setButtonYesListener(buttonYesListener1);
				alertAd1.setMessage(alertmessage);
				alertAd1.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertAd1.show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Asks for confirmation first. smsMessage is sent to smsNumber only from the yes button.
	 */
	public OnClickListener ktClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final SelectDialog ed = new SelectDialog(MscActivity.this,R.style.dialog);
			String message = openRingShowText + "请确定开通" + ringToneText
					+ "业务！";
			OnClickListener buttonYesListener = new OnClickListener() {
				public void onClick(View v) {
					ActionFee ac = new ActionFee(getBaseContext(), null);
					
					ac.sendSms(smsNumber, smsMessage);
					ed.dismiss();
				}
			};
			ed.setButtonYesListener(buttonYesListener);
			ed.setMessage(message);
			ed.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ed.show();

		}
	};
	/**
	 * Shared by every click of buttonFindListener. Entries are overwritten but never removed, so a
	 * key such as ACTION_MSG set by an earlier click stays for later ones. The same map instance
	 * is also the object posted to payHandler.
	 */
	Map<String, String> para = new HashMap<String, String>();

	/**
	 * One listener serves four buttons and branches on the view id. The ringtone and preview
	 * branches return early. Only the gift and order branches fall through to the 601 message at
	 * the end.
	 */
	private OnClickListener buttonFindListener = new OnClickListener() {

		public void onClick(View v) {
			// Every path that follows must close this bar: directly, through a dialog's yes
			// button, or through a later payHandler case.
			showProgressBar();

			para.put("mscId", msc.getCode());
			para.put("mscName", msc.getName());
			para.put("mscSinger", msc.getAuthor());
			if (v.getId() == R.id.msc_bnt_audio_zengsong) {
				// 赠送彩铃
				para.put("actionType", "24");
				para.put("actionName", "赠送");
				para.put("actionTypeHT", "3");
				para.put("url", msc.getZengSongUrl());
				Env.addLog(msc.getCode(), "3", "", "");
				para.put("ACTION_MSG", "赠送彩铃需要2元");

			} else if (v.getId() == R.id.msc_bnt_audio_book) {
				// 订购彩铃
				para.put("actionType", "22");
				para.put("actionName", "订购");
				para.put("url", msc.getBookUrl());
				para.put("actionTypeHT", "4");
				Env.addLog(msc.getCode(), "4", "", "");

				para.put("ACTION_MSG", "订购彩铃需要2元");

			} else if (v.getId() == R.id.msc_bnt_audio_down) {

				Env.addLog(msc.getCode(), "2", "", "");
				if (msc.getTestUrl() != null && !msc.getTestUrl().equals("")) {
					
					// The cache names come from the last path segment of testUrl. For example, a
					// testUrl ending in a/b/song.mp3 gives tmp/song.mp3 and tmp/vb_song.mp3 under
					// Config.getDataDir(). The plain name is checked before the vb_ name.
					String[] s = msc.getTestUrl().split("/");
					
					String mp3audioPath = "/tmp/"+s[s.length-1];
					String vibaudioPath = "/tmp/vb_"+s[s.length-1];
					File mp3audioFile = new File(Config.getDataDir(),mp3audioPath);
					File vibaudioFile = new File(Config.getDataDir(),vibaudioPath);
					
					if(mp3audioFile.exists()){
						// Posts the same HTTP_FILE_SAVE message that a finished download uses,
						// with the absolute path as msg.obj, so a cached file skips the network.
						MscActivity.this.audioDownHandler.sendMessage(Message.obtain(MscActivity.this.audioDownHandler, LoadData.HTTP_FILE_SAVE, mp3audioFile.getAbsolutePath()));
						return;
					}else if (vibaudioFile.exists()){
						MscActivity.this.audioDownHandler.sendMessage(Message.obtain(MscActivity.this.audioDownHandler, LoadData.HTTP_FILE_SAVE, vibaudioFile.getAbsolutePath()));
						return;
					}


					// New downloads always target the vb_ file. audioDownHandler is passed in, and
					// its HTTP_FILE_SAVE and HTTP_ERROR cases apply the ringtone or report a
					// failure.
					new HttpConnectionUtils(audioDownHandler,vibaudioFile).down(msc.getTestUrl());
				} else {
					String alertmessage = "\"" + msc.getName() + "\"歌曲暂不提供振铃功能";
					final AlertDialog alertAd = new AlertDialog(MscActivity.this,R.style.dialog);
					OnClickListener buttonYesListener = new OnClickListener() {
						public void onClick(View v) {
							MscActivity.this.closeProgressBar();
							alertAd.dismiss();
						}
					};
					alertAd.setButtonYesListener(buttonYesListener);
					alertAd.setMessage(alertmessage);
					alertAd.requestWindowFeature(Window.FEATURE_NO_TITLE);
					alertAd.show();
				}
				return;
			} else if (v.getId() == R.id.msc_bnt_audio_test) {

				ImageView testdowning = (ImageView) findViewById(R.id.msc_bnt_audio_test);
				// Closes the bar opened at the top of the listener. A fresh play then reopens it
				// until CommandReceiver sees a broadcast for this song.
				MscActivity.this.closeProgressBar();
				if (newPlay) {
					MscActivity.this.showProgressBar();
					audioBarView.msc_audio_s.setText("");
					audioBarView.msc_audio_c.setText("");
					audioBarView.msc_audio_info.setText("同步中请稍后");
					audioBarView.mProgress.setProgress(0);
					newPlay = false;
					isPlay = true;
				} else {
					audioBarView.msc_audio_info.setText("");
				}

				// isPlay is flipped before the empty-URL check. If testUrl is missing, the next
				// click therefore takes the stop branch even though nothing was played.
				if (isPlay) {
					isPlay = !isPlay;
					para.put("actionType", "20");
					para.put("actionName", "试听");
					para.put("url", msc.getTestUrl());
					para.put("actionTypeHT", "1");
					Env.addLog(msc.getCode(), "1", "", "");
					if (msc.getTestUrl() == null	|| msc.getTestUrl().equals("")) {
						String alertmessage = "\"" + msc.getName() + "\"歌曲暂不提供试听功能";
						final AlertDialog alertAd = new AlertDialog(MscActivity.this,R.style.dialog);
						OnClickListener buttonYesListener = new OnClickListener() {
							public void onClick(View v) {
								MscActivity.this.closeProgressBar();
								alertAd.dismiss();
							}
						};
						alertAd.setButtonYesListener(buttonYesListener);
						alertAd.setMessage(alertmessage);
						alertAd.requestWindowFeature(Window.FEATURE_NO_TITLE);
						alertAd.show();

						return;
					} else {

						testdowning.setImageResource(R.drawable.bnt_test_start);
						// 播放歌曲
						Intent myIntent = new Intent();
						myIntent.setAction(AudioPlayerService.AUDIO_PLAY_SERVICE_NAME);
						myIntent.putExtra("AUDIO_CMD", 1);
						myIntent.putExtra("AUDIO_MUSIC_CODE", msc.getCode());
						myIntent.putExtra("AUDIO_REAL_PATH", msc.getTestUrl());
						myIntent.putExtra("mscName", msc.getName());
						myIntent.putExtra("mscSinger", msc.getAuthor());
						System.out.print("<<发送听请求");
						MscActivity.this.getApplicationContext().sendBroadcast(myIntent);
						audioBarView.setVisibility(View.VISIBLE);

						System.out.println(">>>");
						audioBarView.msc_audio_info.setVisibility(View.VISIBLE);
						return;
					}
				} else {
					System.out.println("==Activity===播放service收到请求=");
					Intent myIntent = new Intent();
					myIntent.setAction(AudioPlayerService.AUDIO_PLAY_SERVICE_NAME);
					myIntent.putExtra("AUDIO_CMD", 2);
					myIntent.putExtra("AUDIO_MUSIC_CODE", msc.getCode());
					myIntent.putExtra("AUDIO_REAL_PATH", msc.getTestUrl());
					myIntent.putExtra("mscName", msc.getName());
					myIntent.putExtra("mscSinger", msc.getAuthor());
					isPlay = !isPlay;
					testdowning.setImageResource(R.drawable.bnt_test_stop);
					MscActivity.this.getApplicationContext().sendBroadcast(myIntent);
					return;
				}
			}
			
			// Only the gift (actionType 24) and order (actionType 22) branches reach this point.
			// They post para as message 601.
			payHandler.sendMessage(Message.obtain(payHandler, 601,	para));

		}
	};

	/**
	 * A new ActionFee is created for each message, with payHandler passed to it. Message 601 shows
	 * a confirmation, and cases 602 to 604 handle later steps.
	 */
	private Handler payHandler = new Handler() {

		public void handleMessage(Message msg) {
			ActionFee ac = new ActionFee(getBaseContext(), payHandler);
			switch (msg.what) {
			case 601: {
				MscActivity.this.closeProgressBar();
				Map<String, String> resultInfo = (Map<String, String>) msg.obj;

				// A missing, null or empty url stops the action. The alert then names the action
				// from the map's actionName.
				if (!resultInfo.containsKey("url")
						|| resultInfo.get("url") == null
						|| resultInfo.get("url").equals("")) {
					String alertmessage = "\""
							+ resultInfo.get("mscName")
							+ "\"歌曲暂不提供"
							+ resultInfo.get("actionName")
							+ "功能";
					final AlertDialog alertAd = new AlertDialog(
							MscActivity.this, R.style.dialog);
					OnClickListener buttonYesListener = new OnClickListener() {
						public void onClick(View v) {
							alertAd.dismiss();
						}
					};
					alertAd.setButtonYesListener(buttonYesListener);
					alertAd.setMessage(alertmessage);
					alertAd.requestWindowFeature(Window.FEATURE_NO_TITLE);
					alertAd.show();
					return;
				}

				String actionType = resultInfo.get("actionType");
				String s = resultInfo.get("ACTION_MSG");
				String mese = "资费由" + ringOperationTypeText + "收取";
				// The checks use the map's actionType. Gift (24) offers an SMS share. Order (22)
				// falls to the last branch, which calls sendRingSton after confirmation. Preview
				// (20) does nothing here.
				if (actionType.equals("20")) {
					// 试听不需要处理

				} else if (actionType.equals("24")) {
					// 赠送
					String alertmessage = "\""
							+ msc.getName()
							+ "\"歌曲可以通过短信分享给朋友。";
					final AlertDialog alertAd = new AlertDialog(
							MscActivity.this, R.style.dialog);
					OnClickListener buttonYesListener = new OnClickListener() {
						public void onClick(View v) {
							alertAd.dismiss();
							// The smsto: URI carries no recipient, so the user picks one in the
							// SMS app. The body holds the song name and testUrl.
							Uri smsToUri = Uri.parse("smsto:");
							v.getContext().getResources().getString(R.string.app_name);
							Intent intent = new Intent(Intent.ACTION_SENDTO,
									smsToUri);
							intent.putExtra("sms_body", "\"" + msc.getName()
									+ "\",下载地址为:" + msc.getTestUrl());
							v.getContext().startActivity(intent);
						}
					};
					alertAd.setButtonYesListener(buttonYesListener);
					alertAd.setMessage(alertmessage);
					alertAd.requestWindowFeature(Window.FEATURE_NO_TITLE);
					alertAd.show();

				} else if (actionType.equals("21")) {
					final BookDialog ed = new BookDialog(MscActivity.this,R.style.dialog);
					OnClickListener buttonYesListener = new OnClickListener() {
						public void onClick(View v) {
							ed.dismiss();
							MscActivity.this.showProgressBar();

						}
					};
					ed.setButtonYesListener(buttonYesListener);
					ed.setMessage("完全免费提供用户使用");
					ed.requestWindowFeature(Window.FEATURE_NO_TITLE);
					ed.show();
				} else {
					final BookDialog ed = new BookDialog(MscActivity.this,R.style.dialog);
					OnClickListener buttonYesListener = new OnClickListener() {
						public void onClick(View v) {

							ac.sendRingSton(resultInfo);
							ed.dismiss();

							// Cases 602 and 604 begin with closeProgressBar, so they can end this
							// bar.
							MscActivity.this.showProgressBar();

						}
					};
					ed.setButtonYesListener(buttonYesListener);
					ed.setMese("订购彩铃需2元");
					ed.setMessage(mese);
					ed.requestWindowFeature(Window.FEATURE_NO_TITLE);
					ed.show();

				}
				return;

			}
			// Logs the outcome through Env.addBookLog, using the map's mscId, actionTypeHT and
			// ACTION_MSG. It then shows ACTION_MSG to the user.
			case 602: {
				MscActivity.this.closeProgressBar();
				Map<String, String> resultInfo = (Map<String, String>) msg.obj;
				String alertmessage = resultInfo.get("ACTION_MSG");
				// 记录log
				String mscId = resultInfo.get("mscId");
				String actionTypeHT = resultInfo.get("actionTypeHT");
				String giveTel = "";
				// giveTel defaults to an empty string when the map has no giveTel key, so the log
				// call always gets a non-null value for it.
				if (!resultInfo.containsKey("giveTel")) {
					giveTel = "";
				} else {
					giveTel = resultInfo.get("giveTel");
				}

				Env.addBookLog(mscId, actionTypeHT, alertmessage, giveTel);

				final AlertDialog alertAd = new AlertDialog(MscActivity.this,R.style.dialog);
				OnClickListener buttonYesListener = new OnClickListener() {
					public void onClick(View v) {
						alertAd.dismiss();
					}
				};
				alertAd.setButtonYesListener(buttonYesListener);
				alertAd.setMessage(alertmessage);
				alertAd.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertAd.show();

				break;
			}
			// Passes the map to ac.findUrl without changing the progress bar.
			case 603: {
				Map<String, String> resultInfo = (Map<String, String>) msg.obj;
				ac.findUrl(resultInfo);
				break;
			}

			case 604: {
				MscActivity.this.closeProgressBar();
				Map<String, String> resultInfo = (Map<String, String>) msg.obj;
				String alertmessage = "";
				if (resultInfo.containsKey("wap")
						&& resultInfo.get("wap").equals("no")) {
					alertmessage = "\"wap连接不可用，请检查wap设置";
				}

				// This check runs after the wap check and overwrites its message. For example,
				// with wap set to no and url empty, only the song-unavailable text is shown.
				if (!resultInfo.containsKey("url")
						|| resultInfo.get("url").equals("")) {
					alertmessage = "\"" + resultInfo.get("mscName")
							+ "\"歌曲,运营商暂不提供";
				}

				if (!alertmessage.equals("")) {
					final AlertDialog alertAd = new AlertDialog(
							MscActivity.this, R.style.dialog);
					OnClickListener buttonYesListener = new OnClickListener() {
						public void onClick(View v) {
							alertAd.dismiss();

						}
					};
					alertAd.setButtonYesListener(buttonYesListener);
					alertAd.setMessage(alertmessage);
					alertAd.requestWindowFeature(Window.FEATURE_NO_TITLE);
					alertAd.show();

					return;

				}else{
					
					// Only reached when neither check produced a message. REORDER_TO_FRONT brings
					// an existing ViewActivity forward instead of stacking another one.
					Intent intent = new Intent(MscActivity.this,ViewActivity.class);
					intent.putExtra("url", resultInfo.get("url"));
					intent.putExtra("showTitle",msc.getName() + " - " + msc.getAuthor());
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					MscActivity.this.startActivity(intent);
				}
				break;

			}
			default:
				break;

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msc_msc);

		// Starts AudioPlayerService only when ServiceUtils reports it is not running, so
		// recreating the activity does not start the service again.
		if (!ServiceUtils.isServiceRunning(this,	AudioPlayerService.class.getName())) {
			// 启动播放歌曲的服务
			Intent serviceIntent = new Intent(this,	AudioPlayerService.class);
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startService(serviceIntent);
		}

		if (msgReceiver == null) {
			msgReceiver = new MsgReceiver();
		}
		// 播放广播接收器
		if (cmdAudioReceiver == null) {
			cmdAudioReceiver = new CommandReceiver();
		}

		IntentFilter filter = new IntentFilter();

		// 注册广播接收器
		registerReceiver(msgReceiver, filter);
		// 注册广播接收器cmdAudioReceiver

		IntentFilter audioFilter = new IntentFilter();
		audioFilter.addAction(AudioPlayerService.AUDIO_PLAY_SERVICE_SEND_BROAD_NAME);
		// cmdAudioReceiver hears only the service's send action. Both receivers are unregistered
		// in onDestroy, which pairs with this registration in onCreate.
		registerReceiver(cmdAudioReceiver, audioFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(cmdAudioReceiver);
		unregisterReceiver(msgReceiver);
	}

	// Brought to the front for another song: onResume reads the new intent.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	// 歌曲编号变化时重新加载数据
	@Override
	protected void onResume() {
		super.onResume();
		String mscCode = getIntent().getStringExtra("mscCode");
		String mscName = getIntent().getStringExtra("mscName");

		// Reload happens only on a code change. Returning to the same intent, for example back
		// from ViewActivity, keeps the loaded msc and the player state. An intent from onNewIntent
		// with a different mscCode triggers a new load.
		if (this.mscCode == null || !this.mscCode.equals(mscCode)) {

			this.mscCode = mscCode;
			this.mscName = mscName;
			TextView mTitleView = (TextView) findViewById(R.id.title);
			mTitleView.setText(mscName);

			// The same code is stored under three keys of the command map.
			cMDParameter.getMap().put("mscCode", mscCode);
			cMDParameter.getMap().put("id", mscCode);
			cMDParameter.getMap().put("cartonId", mscCode);
			cMDParameter.getMap().put("cmdType", SubLoadData.CMD_LOAD_MSC + "");

			loadDataHandler.sendMessage(Message.obtain(loadDataHandler, ACT_START,cMDParameter));
			newPlay = true;
		}

		// Looked up and initialised on every resume, even without a reload. CommandReceiver and
		// the preview listener both use this field.
		audioBarView = (AudioBarView) findViewById(R.id.audio_vw);
		audioBarView.init(getWindow());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void flushView(Object data) {
		if (data != null) {
			msc = (Msc) data;
			mscName = msc.getName();

			TextView mTitleView = (TextView) findViewById(R.id.title);
			mTitleView.setText(mscName);
			TextView filmInfoView = (TextView) findViewById(R.id.film_info);
			filmInfoView.setText(msc.getName() + " - " + msc.getAuthor());
			TextView msc_sig_name = (TextView) findViewById(R.id.msc_sig_name);
			msc_sig_name.setText("歌手:" + msc.getAuthor());

			TextView msc_composer_name = (TextView) findViewById(R.id.msc_composer_name);
			msc_composer_name.setText("专辑:" + msc.getAlbum());

			TextView msc_album_name = (TextView) findViewById(R.id.msc_album_name);
			msc_album_name.setText("作曲:" + msc.getComposer());

			TextView msc_author_name = (TextView) findViewById(R.id.msc_author_name);
			msc_author_name.setText("作词:" + msc.getLyrics());

			Button booking = (Button) findViewById(R.id.msc_bnt_audio_book);
			Button downing = (Button) findViewById(R.id.msc_bnt_audio_down);
			ImageView testdowning = (ImageView) findViewById(R.id.msc_bnt_audio_test);

			Button zengsong = (Button) findViewById(R.id.msc_bnt_audio_zengsong);

			Button ringtoneOn = (Button) findViewById(R.id.msc_bnt_ringtone_on);

			// The ringtone-on button uses the confirmation-and-SMS listener. The other four
			// buttons share buttonFindListener.
			ringtoneOn.setOnClickListener(ktClickListener);
			zengsong.setOnClickListener(buttonFindListener);
			booking.setOnClickListener(buttonFindListener);
			downing.setOnClickListener(buttonFindListener);
			testdowning.setOnClickListener(buttonFindListener);
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);

		if (null != data) {

			switch (reqCode) {
			// Request code 1 handles a contact pick. It reads the display name and _ID from the
			// returned URI, then queries the phone table by CONTACT_ID.
			case 1:
				Uri uriRet = data.getData();
				if (uriRet != null) {
					try {
						Cursor c = managedQuery(uriRet, null, null, null, null);
						c.moveToFirst();
						// 取得联系人名字
						int nameFieldColumnIndex = c	.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
						String strName = c.getString(nameFieldColumnIndex);
						int contactId = c.getInt(c	.getColumnIndex(ContactsContract.Contacts._ID));

						Cursor phones = getContentResolver().query(
												ContactsContract.CommonDataKinds.Phone.CONTENT_URI,	null,
												ContactsContract.CommonDataKinds.Phone.CONTACT_ID	+ " = " + contactId, null, null);

						StringBuffer sb = new StringBuffer();
						if (phones.getCount() > 0) {
							// Only the first phone row is used. The result is written to numPhone
							// and shown as name<number> when zengsongNumberTv is set.
							phones.moveToFirst();
							int typePhone = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
							numPhone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(typePhone);
						} else {
							sb.append("no Phone number found");
						}
						phones.close();
						if (zengsongNumberTv != null) {
							zengsongNumberTv.setText(strName + "<" + numPhone
									+ ">");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;

			default:
				break;
			}
		}
	}

	private class CommandReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String sc = intent.getStringExtra("AUDIO_MUSIC_CODE");

			String end = intent.getStringExtra("end");
			boolean play = intent.getBooleanExtra("AUDIO_PLAY_STATE", true);

			if (end != null && end.equals("end")) {
				audioBarView.mProgress.setMax(100);
				audioBarView.mProgress.setProgress(0);
				((ImageView) findViewById(R.id.msc_bnt_audio_test)).setImageResource(R.drawable.bnt_test_stop);
			} else {
				changeAudioState(intent);
			}

			// 如果code是同一个首歌曲显示界面区域
			if (msc == null || msc.getCode() == null) {
				audioBarView.setVisibility(View.INVISIBLE);
				return;
			}
			System.out.println("sc=" + sc + ",msc.getCode()=" + msc.getCode());
			// A match means the broadcast concerns this song, so the progress bar from the preview
			// click is closed and the audio bar is shown.
			if (sc.equals(msc.getCode())) {
				MscActivity.this.closeProgressBar();
				audioBarView.setVisibility(View.VISIBLE);

				if (play) {
					((ImageView) findViewById(R.id.msc_bnt_audio_test))
							.setImageResource(R.drawable.bnt_test_start);
				} else {

					AudioBarView.audio_bnt_play_flag = true;
				}

			} else {
				audioBarView.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Copies the service's times and progress into the audio bar. A non-playing state whose
	 * AUDIO_MSG is ERROR shows a network message and sets newPlay to true. The next preview click
	 * then resets isPlay to true and sends command 1 again.
	 */
	public void changeAudioState(Intent intent) {
		boolean play = intent.getBooleanExtra("AUDIO_PLAY_STATE", true);
		int mProgress = intent.getIntExtra("AUDIO_PLAY_PROGRESS", 0);
		String sTime = intent.getStringExtra("sTime");
		String cTime = intent.getStringExtra("cTime");
		audioBarView.msc_audio_s.setText(sTime);
		audioBarView.msc_audio_c.setText(cTime);
		audioBarView.msc_audio_info.setVisibility(View.INVISIBLE);
		if (play) {

			AudioBarView.audio_bnt_play_flag = true;
		} else {

			AudioBarView.audio_bnt_play_flag = true;
			String error = intent.getStringExtra("AUDIO_MSG");
			if (error != null && error.equals("ERROR")) {
				audioBarView.msc_audio_info.setText("网路出现问题请等会重试!");
				audioBarView.msc_audio_info.setVisibility(View.VISIBLE);
				newPlay = true;
				((ImageView) findViewById(R.id.msc_bnt_audio_test)).setImageResource(R.drawable.bnt_test_stop);
			}
		}
		// set the progress as current progress

		audioBarView.mProgress.setProgress(mProgress);
	}

}
