/*
 * Loads bitmaps in three tiers: a static map of soft references, then files under the init data
 * dir or the sd card path, then an HTTP download through HttpConnectionUtils. Results come back
 * through a Handler built per call, which calls the ImageCallback and caches the bitmap; on
 * HTTP_FILE_SAVE it writes the raw bytes to disk under the cache key. Because the map is static,
 * each constructor call replaces it for all instances. Since new Handler() binds to the calling
 * thread's Looper, loadBitmap must run on a thread that has one.
 */
package com.bx.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.bx.config.Config;
import com.bx.config.Env;
import com.bx.data.HttpConnectionUtils;
import com.bx.data.LoadData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AsyncImageLoader {
	/**
	 * Soft references let the garbage collector drop bitmaps under memory pressure, so a present
	 * key can still yield null.
	 */
	private static HashMap<String, SoftReference<Bitmap>> imageCache;

	public static HashMap<String, SoftReference<Bitmap>> getImageCache() {
		return imageCache;
	}

	public void setImageCache(HashMap<String, SoftReference<Bitmap>> imageCache) {
		AsyncImageLoader.imageCache = imageCache;
	}

	public AsyncImageLoader() {
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
	}

	public Bitmap loadBitmapFromCache(String imageUrl) {
		Bitmap bitmap = null;
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			bitmap = softReference.get();
		}
		return bitmap;
	}

	public void saveData(byte[] value, File file) throws IOException {
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fOut = new FileOutputStream(file);
		try {
			fOut.write(value);
			fOut.flush();
		} finally {
			fOut.close();
		}
	}

	public Bitmap loadBitmap(final boolean saveAppDirFlag,
			final String imageUrl, final ImageCallback imageCallback) {
		if (imageUrl == null) {
			return null;
		}
		final String realPicUrl;
		if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://") || imageUrl.startsWith("ftp://")) {
			realPicUrl = imageUrl;
		} else {
			realPicUrl = Env.HOST_URL + imageUrl;
		}
		// 远程地址以文件名作为缓存键，相对路径直接作为缓存键
		final String key;
		if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://") || imageUrl.startsWith("ftp://")) {
			// Remote URLs that end in the same file name, such as ".../x/a.png" and ".../y/a.png",
			// share one cache entry and one file on disk.
			key = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		} else {
			key = imageUrl;
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LoadData.HTTP_COMPLETE_LOAD_DB:
					imageCallback.imageLoaded((Bitmap) msg.obj, key);
					imageCache.put(key,
							new SoftReference<Bitmap>((Bitmap) msg.obj));
					break;
				// Both success codes behave the same. The callback receives the cache key, not the
				// URL, as its second argument.
				case LoadData.HTTP_SUCCESS:
					imageCallback.imageLoaded((Bitmap) msg.obj, key);
					imageCache.put(key,
							new SoftReference<Bitmap>((Bitmap) msg.obj));
					break;
				case LoadData.HTTP_FILE_SAVE:
					byte[] value = (byte[]) msg.obj;

					File file;
					File baseDir;
					// Saving prefers the sd card path whenever it is non-empty, while the lookup
					// below checks the init data dir first.
					if (Config.getSdcardPath() != null
							&& !"".equals(Config.getSdcardPath())) {
						file = new File(Config.getSdcardPath(), key);
						baseDir = new File(Config.getSdcardPath(), "");
					} else {
						file = new File(Config.getInitDataDir(), key);
						baseDir = new File(Config.getInitDataDir(), "");
					}
					// A key that resolves outside the base directory, such as a relative path
					// "../x.png", is never written.
					if (!isWithin(file, baseDir)) {
						break;
					}
					if (file.exists()) {
						file.delete();
					}
					try {
						saveData(value, file);
					} catch (IOException e) {
						// The file is deleted on write failure so that a partial file is not
						// served from disk later.
						file.delete();
					}
					break;

				default:
					break;
				}
			}
		};
		if (imageCache.containsKey(key)) {
			SoftReference<Bitmap> softReference = imageCache.get(key);

			Bitmap d = softReference.get();
			if (d != null) {
				// On a live memory hit, the bitmap is returned at once and the callback also fires
				// later through the handler.
				handler.sendMessage(Message.obtain(handler, LoadData.HTTP_COMPLETE_LOAD_DB, d));
				return d;
			}
		}
		File file = new File(Config.getInitDataDir(), key);
		boolean inDir = isWithin(file, new File(Config.getInitDataDir(), ""));
		// file的大小为0
		if (inDir && file.exists() && file.length() == 0 && file.isFile()) {
			file.delete();
		}

		if (!file.exists()) {
			if (Config.getSdcardPath() != null
					&& !"".equals(Config.getSdcardPath())) {
				file = new File(Config.getSdcardPath(), key);
				inDir = isWithin(file, new File(Config.getSdcardPath(), ""));
			}
		}

		// file的大小为0
		if (inDir && file.exists() && file.length() == 0) {
			file.delete();
		}

		if (inDir && file.exists() && file.isFile()) {
			// decodeFile returns null for an unreadable image; the handler then passes null to the
			// callback and caches a cleared reference, so the next call tries again.
			handler.sendMessage(Message.obtain(handler, LoadData.HTTP_COMPLETE_LOAD_DB,
					BitmapFactory.decodeFile(file.getAbsolutePath())));
		} else {

			HttpConnectionUtils httpConnectionUtils = new HttpConnectionUtils(handler);
			httpConnectionUtils.bitmap(realPicUrl);
		}
		return null;
	}

	private static boolean isWithin(File file, File baseDir) {
		try {
			String basePath = baseDir.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			// The trailing separator keeps "/data/app2/x" from passing as inside "/data/app". If
			// canonical paths cannot be resolved, the file counts as outside.
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}
}
