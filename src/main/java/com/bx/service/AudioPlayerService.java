/*
 * Downloads and plays audio clips as a background service that other code drives by broadcasts and
 * that reports back by broadcasts. CommandReceiver turns play, pause and call-pause commands into
 * calls on the shared static player. playMusic plays a local copy if one exists; otherwise
 * netMusic streams the HTTP body on a worker thread into a .dat file and posts message 111 to
 * httpHandler after every chunk. On the main thread httpHandler copies the growing file into
 * numbered snapshots, starts playback once enough is buffered, and reloads a larger snapshot as
 * playback nears the buffered end. sendProgress reposts itself every second to broadcast position
 * and formatted times until onDestroy clears its handler.
 */
package com.bx.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bx.config.Config;
import com.bx.config.Env;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * @ClassName: AudioPlayerService
 * 
 * @Description: 下载和播放音频文件服务
 * 
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnCompletionListener {
	/** 服务接收广播from identity */
	public static String AUDIO_PLAY_SERVICE_NAME = "com.bx.service.AudioPlayerService";
	/** 服务发送广播from identity */
	public static String AUDIO_PLAY_SERVICE_SEND_BROAD_NAME = "com.bx.service.send.AudioPlayerService";
	/**
	 * Shared static player: released and recreated in onCreate, released and set to null in
	 * onDestroy.
	 */
	public static MediaPlayer mMediaPlayer = null;
	/**
	 * Code of the current track. The receiver compares incoming codes against it to choose between
	 * a fresh download and a resume; error handlers reset it to "" so the same code triggers
	 * playMusic again.
	 */
	public static String AUDIO_MUSIC_CODE = "";
	/**
	 * Used only for the one-second progress loop, so onDestroy can cancel everything on it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Compared with totalKbRead, which counts 1000-byte units, so playback starts after about
	 * 120000 downloaded bytes.
	 */
	private static final int INITIAL_KB_BUFFER = 120;// 开始播放长度
	private long mediaLengthInKb;
	/**
	 * Written by the download thread after each chunk and read by httpHandler on the main thread.
	 */
	private int totalKbRead = 0;
	/**
	 * netStart is true from the start of a download until the first snapshot is playing. playMusic
	 * sets isInterrupted before launching a download, which stops any loop still running for an
	 * earlier one; each download clears it once it gets a 200 response.
	 */
	private boolean netStart, isInterrupted;
	/**
	 * User pause: blocks snapshot swaps in message 111 and makes every reload pause again after
	 * preparing.
	 */
	private boolean pause = false;
	/**
	 * Suffix for snapshot files, reset to 0 per download; for song.dat the snapshots are
	 * song-0.dat, song-1.dat and so on, so the file the player is reading is never overwritten.
	 */
	private int counter = 0;
	private File downloadingMediaFile;
	CommandReceiver cmdReceiver;
	private PhoneListener phoneListener;

	/**
	 * Created with no explicit looper during service construction, so it runs on the main thread;
	 * the worker's messages are handled there in order.
	 */
	private Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent myIntent = new Intent();
			String sFileName;
			switch (msg.what) {
			case 111:
				try {
					sFileName = downloadingMediaFile.getName();
					// downloadingMediaFile is always named base plus ".dat", so a dot is present
					// and this yields the base name.
					sFileName = sFileName.substring(0, sFileName.indexOf("."));
					if (!pause) {
						// start playing once the initial buffer is downloaded;
						// afterwards swap in the grown file when playback nears
						// the end of the buffered part
						if (netStart) {
							// Example: each read returns at most 16384 bytes, so after eight full
							// chunks totalBytesRead is 131072, totalKbRead is 131, and playback
							// begins.
							if (totalKbRead >= INITIAL_KB_BUFFER) {
								netStart = false;
								try {
									// moveFile copies rather than moves, so the .dat file stays in
									// place and the download keeps appending to it.
									File tm = new File(downloadingMediaFile.getParentFile(), sFileName + "-" + counter++ + ".dat");
									moveFile(downloadingMediaFile, tm);
									startMediaPlayer(tm);
								} catch (Exception e) {
									Log.e(getClass().getName(), "Error copying buffered conent.", e);
								}
							}
						} else if (mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition() <= 1000) {
							// Reached only when a chunk arrives while the playing snapshot has at
							// most one second left; the player is then reloaded from a fresh,
							// longer copy.
							File tm = new File(downloadingMediaFile.getParentFile(), sFileName + "-" + counter++ + ".dat");
							moveFile(downloadingMediaFile, tm);
							transferBufferToMediaPlayer(tm);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure in the swap is reported like a download error.
					httpHandler.sendEmptyMessage(-2);
				}
				break;
			// Used for I/O failures, non-200 responses and failed swaps; -1 below is for protocol
			// errors but broadcasts the same ERROR state.
			case -2:
				myIntent.setAction(AUDIO_PLAY_SERVICE_SEND_BROAD_NAME);
				myIntent.putExtra("AUDIO_PLAY_STATE", false);
				myIntent.putExtra("AUDIO_MSG", "ERROR");
				myIntent.putExtra("AUDIO_MUSIC_CODE", AUDIO_MUSIC_CODE);
				getApplicationContext().sendBroadcast(myIntent);
				AUDIO_MUSIC_CODE = "";// 忘掉失败的歌曲，下次试听重新下载，而不是对没准备好的播放器start
				break;

			case -1:
				myIntent.setAction(AUDIO_PLAY_SERVICE_SEND_BROAD_NAME);
				myIntent.putExtra("AUDIO_PLAY_STATE", false);
				myIntent.putExtra("AUDIO_MSG", "ERROR");
				myIntent.putExtra("AUDIO_MUSIC_CODE", AUDIO_MUSIC_CODE);
				getApplicationContext().sendBroadcast(myIntent);
				AUDIO_MUSIC_CODE = "";// 忘掉失败的歌曲，下次试听重新下载，而不是对没准备好的播放器start
				break;
			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is controlled only through broadcasts.
		return null;
	}

	@Override
	public void onCreate() {
		cmdReceiver = new CommandReceiver();
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneListener = new PhoneListener(this.getApplicationContext()), PhoneStateListener.LISTEN_CALL_STATE);// 一个播放音乐的时候如果有来电电话则暂停
		super.onCreate();
		// A player left over from an earlier instance is released before a new one is built, so
		// only one exists.
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(AudioPlayerService.AUDIO_PLAY_SERVICE_NAME);// 音频服务
		registerReceiver(cmdReceiver, filter);
		// Starts the progress loop, which keeps reposting itself until onDestroy clears the
		// handler.
		sendProgress();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		unregisterReceiver(cmdReceiver);
		((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		handler.removeCallbacksAndMessages(null);// 停止每秒一次的进度上报（sendProgress）
		System.out.println("service onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	public void playMusic(String audioUrl) {
		try {
			mMediaPlayer.reset();
			String audioPath = audioUrl;
			System.out.println("<<=" + audioUrl);
			if (audioPath.startsWith("http://")) {
				String[] s = audioPath.split("/");
				audioPath = "/tmp/" + s[s.length - 1];
				if (audioPath.indexOf("?") > 0)
					audioPath = audioPath.substring(0, audioPath.indexOf("?"));
			}
			// Rejects any path with a ".." segment before it is joined to a base directory; the
			// IOException ends up in the error broadcast below.
			if (hasParentSegment(audioPath)) {
				throw new IOException("Invalid audio path: " + audioPath);
			}
			File audioFile = new File(Config.getInitDataDir(), audioPath);// 语音
			File sdcardAudioFile = new File(Config.getSdcardPath(), audioPath);
			// A copy in the init data directory wins over one on the sdcard; zero-length files are
			// skipped and trigger a new download instead.
			if (audioFile.exists() && audioFile.length() != 0) {
				mMediaPlayer.setDataSource(audioFile.getAbsolutePath());
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} else if (sdcardAudioFile.exists() && sdcardAudioFile.length() != 0) {
				mMediaPlayer.setDataSource(sdcardAudioFile.getAbsolutePath());
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} else {
				// Downloads go to the sdcard when Config gives a non-empty sdcard path, otherwise
				// to the init data directory.
				File downFile = new File(Config.getInitDataDir(), audioPath);
				if (Config.getSdcardPath() != null && !"".equals(Config.getSdcardPath())) {
					downFile = new File(Config.getSdcardPath(), audioPath);
				}
				downFile.getParentFile().mkdirs();
				if (downFile.exists()) {
					downFile.delete();
				}
				// Makes the loop of any earlier download break at its next chunk.
				isInterrupted = true;
				if (audioUrl.startsWith("http://")) {
					netMusic(audioUrl, downFile);
				} else {
					// Relative paths are fetched from Env.HOST_URL.
					netMusic(Env.HOST_URL + audioUrl, downFile);
				}
			}
		} catch (Exception e) {
			// Unlike the handler's error cases, this path leaves AUDIO_MUSIC_CODE unchanged.
			Intent myIntent = new Intent();
			myIntent.setAction(AUDIO_PLAY_SERVICE_SEND_BROAD_NAME);
			myIntent.putExtra("AUDIO_PLAY_STATE", false);
			myIntent.putExtra("AUDIO_MSG", "ERROR");
			myIntent.putExtra("AUDIO_MUSIC_CODE", AUDIO_MUSIC_CODE);
			getApplicationContext().sendBroadcast(myIntent);
		}
	}

	private static boolean hasParentSegment(String path) {
		// Splits on both forward and back slashes, so either separator is checked.
		for (String part : path.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return true;
			}
		}
		return false;
	}

	public void sendProgress() {
		try {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				int c = mMediaPlayer.getCurrentPosition();// 当前已经播放时间
				int t = mMediaPlayer.getDuration();// 音频总时间
				// Example: t = 185000 and c = 65000 give cTime "03:05", sTime "01:05" and progress
				// 65000*100/185000 = 35. When t is 0, c can only pass this test as 0, which takes
				// the c == t branch, so the division never divides by zero.
				if (c <= t) {
					Intent myIntent = new Intent();

					int totalTime = t / 1000;
					int currentPositionTime = c / 1000;
					int cTimem = totalTime / 60;
					int cTimes = totalTime % 60;
					int sTimem = currentPositionTime / 60;
					int sTimes = currentPositionTime % 60;
					String cTime = (cTimem >= 10 ? cTimem : "0" + cTimem) + ":" + (cTimes >= 10 ? cTimes : "0" + cTimes);
					String sTime = (sTimem >= 10 ? sTimem : "0" + sTimem) + ":" + (sTimes >= 10 ? sTimes : "0" + sTimes);
					myIntent.setAction(AUDIO_PLAY_SERVICE_SEND_BROAD_NAME);
					myIntent.putExtra("AUDIO_CURRENT_POSITION", c);
					myIntent.putExtra("AUDIO_TOTAL", t);
					myIntent.putExtra("AUDIO_PLAY_STATE", mMediaPlayer.isPlaying());
					myIntent.putExtra("AUDIO_MUSIC_CODE", AUDIO_MUSIC_CODE);
					myIntent.putExtra("sTime", sTime);
					myIntent.putExtra("cTime", cTime);
					if (c == t) {
						myIntent.putExtra("AUDIO_PLAY_PROGRESS", 100);
					} else {
						myIntent.putExtra("AUDIO_PLAY_PROGRESS", c * 100 / t);
					}
					getApplicationContext().sendBroadcast(myIntent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Rescheduled in finally so the loop keeps running when nothing is playing or a player
			// call throws.
			Runnable notification = new Runnable() {
				public void run() {
					sendProgress();
				}
			};
			handler.postDelayed(notification, 1000);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Intent myIntent = new Intent();
		myIntent.setAction(AUDIO_PLAY_SERVICE_SEND_BROAD_NAME);
		myIntent.putExtra("AUDIO_CURRENT_POSITION", 100);
		myIntent.putExtra("AUDIO_TOTAL", 100);
		myIntent.putExtra("AUDIO_PLAY_STATE", mMediaPlayer.isPlaying());
		myIntent.putExtra("end", "end");
		myIntent.putExtra("AUDIO_MUSIC_CODE", AUDIO_MUSIC_CODE);
		myIntent.putExtra("AUDIO_PLAY_PROGRESS", 100);
		getApplicationContext().sendBroadcast(myIntent);
	}

	private void netMusic(final String url, final File saveFile) throws Exception {
		Runnable r = new Runnable() {
			public void run() {
				try {
					BasicHttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, Env.timeout);
					HttpConnectionParams.setSoTimeout(httpParams, Env.soTimeout);
					HttpClient httpClient = new DefaultHttpClient(httpParams);
					// Set on the worker thread before any chunk is posted, so the first 111
					// message already sees it.
					netStart = true;
					counter = 0;
					System.out.println("设置proxy:" + url);
					// When Env.phoneStatus has a non-empty "proxy" entry, the request goes through
					// one of two fixed proxy hosts chosen by operatorType.
					if (Env.phoneStatus.containsKey("proxy") && !"".equals(Env.phoneStatus.get("proxy").toString())) {
						String operatorType = Env.phoneStatus.get("operatorType");
						if (operatorType != null && operatorType.equals("CT")) {
							HttpHost proxy = new HttpHost("10.0.0.200", 80);
							httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
						} else {
							HttpHost proxy = new HttpHost("10.0.0.172", 80);
							httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
						}
					}

					HttpResponse response = httpClient.execute(new HttpGet(url));
					System.out.println("进入下载流程:" + url);
					if (response.getStatusLine().getStatusCode() == 200) {
						isInterrupted = false;
						if (!saveFile.getParentFile().exists()) {
							saveFile.getParentFile().mkdirs();
						}
						if (saveFile.exists()) {
							saveFile.delete();
						}
						String sFileName = saveFile.getName();
						if (sFileName.indexOf(".") >= 0)
							sFileName = sFileName.substring(0, sFileName.indexOf("."));
						System.out.println("saveFile:" + saveFile);
						// Data is written to a .dat file beside saveFile; saveFile only gets its
						// real name after the loop ends.
						downloadingMediaFile = new File(saveFile.getParentFile(), sFileName + ".dat");

						FileOutputStream out = new FileOutputStream(downloadingMediaFile);
						InputStream is = response.getEntity().getContent();
						// HttpEntity reports -1 when the length is unknown, so the comparison
						// after the loop then never matches.
						long netFileSize = response.getEntity().getContentLength();
						try {
							byte buf[] = new byte[16384];
							int totalBytesRead = 0, incrementalBytesRead = 0;
							do {
								int numread = is.read(buf);
								if (numread <= 0)
									break;
								out.write(buf, 0, numread);
								totalBytesRead += numread;
								incrementalBytesRead += numread;
								// Integer division: 999 bytes still count as 0.
								totalKbRead = totalBytesRead / 1000;
								httpHandler.sendEmptyMessage(111);
								// Checked after the write, so the chunk in hand is saved before an
								// interrupted loop stops.
								if (isInterrupted)
									break;
							} while (validateNotInterrupted());
						} finally {
							out.close();
							is.close();
						}
						System.out.println("下载结束");
						// The method returns early only when the size differs and a newer request
						// set isInterrupted; otherwise the file is swapped in even if it is short.
						if (netFileSize != downloadingMediaFile.length()) {
							// incomplete download because another track was requested
							if (isInterrupted) {
								return;
							}
						}
						// 在主线程换上完整文件；还没开始播放（文件不足120K，或整首在111处理前就下完）时从完整文件开始播放
						final File dat = downloadingMediaFile;
						httpHandler.post(new Runnable() {
							public void run() {
								// After the rename a later playMusic for the same path finds a
								// non-empty local file and plays it directly.
								dat.renameTo(saveFile);
								System.out.println("下载结束,播放");
								if (netStart) {
									netStart = false;
									startMediaPlayer(saveFile);
								} else {
									transferBufferToMediaPlayer(saveFile);
								}
							}
						});
					} else {
						httpHandler.sendEmptyMessage(-2);// 服务器没有这个文件（非200）也报错，不让界面一直"同步中"
					}
				} catch (ClientProtocolException e) {
					httpHandler.sendEmptyMessage(-1);
					e.printStackTrace();
				} catch (IOException e) {
					httpHandler.sendEmptyMessage(-2);
					e.printStackTrace();
				}

			}
		};
		new Thread(r).start();

	}

	private boolean validateNotInterrupted() {
		if (isInterrupted) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Copies bytes and leaves the source in place; an existing target is truncated and
	 * overwritten.
	 */
	public void moveFile(File oldLocation, File newLocation) throws IOException {
		if (!oldLocation.exists()) {
			throw new IOException("Old location does not exist when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
		}
		BufferedInputStream reader = new BufferedInputStream(new FileInputStream(oldLocation));
		BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(newLocation, false));
		try {
			byte[] buff = new byte[8192];
			int numChars;
			while ((numChars = reader.read(buff, 0, buff.length)) != -1) {
				writer.write(buff, 0, numChars);
			}
		} catch (IOException ex) {
			// The original exception is not attached, only the paths.
			throw new IOException("IOException when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
		} finally {
			if (reader != null) {
				try {
					writer.close();
					reader.close();
				} catch (IOException ex) {
					Log.e(getClass().getName(), "Error closing files when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
				}
			}
		}
	}

	private void startMediaPlayer(File bufferedFile) {// 第一段试听
		try {
			// Pausing before reset stops the current output before the data source changes.
			mMediaPlayer.pause();
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(bufferedFile.getAbsolutePath());
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			System.out.println("第一段播放:" + bufferedFile.getAbsolutePath());
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			// Playback is prepared and started even while paused, then paused again, so a later
			// resume can start at once.
			if (pause)
				mMediaPlayer.pause();
		} catch (Exception e) {
			Log.e(getClass().getName(), "Error updating to newly loaded content.", e);
		}
	}

	private void transferBufferToMediaPlayer(File bufferedFile) {
		try {
			// reload the player with the grown file and resume at the same position
			boolean wasPlaying = mMediaPlayer.isPlaying();
			// Read before reset, because reset discards the state and position.
			int curPosition = mMediaPlayer.getCurrentPosition();

			mMediaPlayer.pause();
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(bufferedFile.getAbsolutePath());
			System.out.println("播放:" + bufferedFile.getAbsolutePath());
			mMediaPlayer.prepare();
			mMediaPlayer.seekTo(curPosition);
			// After a player finishes the previous snapshot, isPlaying is false; this check still
			// restarts it when the seek lands within a second of the new end.
			boolean atEndOfFile = mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition() <= 1000;
			if (wasPlaying || atEndOfFile) {
				mMediaPlayer.start();
			}
			// A user pause set during the reload takes priority over the restart above.
			if (pause)
				mMediaPlayer.pause();
		} catch (Exception e) {
			Log.e(getClass().getName(), "Error updating to newly loaded content.", e);
		}
	}

	private class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing AUDIO_CMD counts as play. PhoneListener's resume sends no code, so sc
			// falls back to the current code and takes the resume branch.
			int msg = intent.getIntExtra("AUDIO_CMD", 1);
			String sc = intent.getStringExtra("AUDIO_MUSIC_CODE");
			String url = intent.getStringExtra("AUDIO_REAL_PATH");
			if (sc == null || sc.equals(""))
				sc = AUDIO_MUSIC_CODE;
			System.out.println("==播放service收到请求=" + msg);
			if (msg == 1) {// 播放
				// A different code starts a new track from scratch; the same code only resumes the
				// prepared player.
				if (!AUDIO_MUSIC_CODE.equals(sc)) {
					AUDIO_MUSIC_CODE = sc;
					pause = false;
					playMusic(url);
				} else {
					if (!mMediaPlayer.isPlaying()) {
						mMediaPlayer.start();
						pause = false;
					}
				}
			} else if (msg == 2) {// 暂停
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					pause = true;
				}
			} else if (msg == 3) {// 来电暂停
				// Only a pause that actually stopped playback marks PhoneListener.isPause, so an
				// idle call state resumes only music this pause interrupted.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					pause = true;
					PhoneListener.isPause = true;
				}
			}
		}
	}
}
