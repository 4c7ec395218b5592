/*
 * Uploads one media file on a worker thread and reports the outcome on the main thread. upload
 * starts a thread that reads the first path through read, which recompresses pictures to JPEG and
 * takes raw bytes otherwise. post then sends those bytes to the media URL plus "/upload", carrying
 * the routing fields as headers, and the parsed JSON or any exception is posted to mainHandler.
 * Each call opens its own connection; the instance holds only the fixed header values.
 */
package com.tencent.android.talk.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.tencent.android.talk.AppInfo;
import com.tencent.android.talk.IMCloudCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Posts a picture (as JPEG at the given quality) or a voice file to the media server with the
 * publish that carries it (base64). The server keeps the file and sends the publish with the
 * file's URL; the callback gets the server's JSON answer (url, msgId, msgTime) on the main thread.
 */
public class MediaUploader {
	public static final int CONTENT_IMAGE = 0;
	/**
	 * read treats any contentType other than CONTENT_IMAGE as a raw file, and post labels any such
	 * type as audio/amr.
	 */
	public static final int CONTENT_VOICE = 2;

	private final Context context;
	private final String appKey;
	private final String index;
	private final String toId;
	private final String publish;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public MediaUploader(Context context, String appKey, String index, String toId, String publish) {
		this.context = context.getApplicationContext();
		this.appKey = appKey;
		this.index = index;
		this.toId = toId;
		this.publish = publish;
	}

	/**
	 * Only paths.get(0) is sent; an empty list throws inside the thread and reaches onFail with
	 * code -1.
	 */
	public void upload(final List<String> paths, final IMCloudCallback callback, final int contentType,
			final int compressPercent, final int duration) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject answer = post(read(paths.get(0), contentType, compressPercent), contentType, duration);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// A missing code counts as -1, so an answer without one goes to
							// onFail.
							if (answer.optInt("code", -1) == 0) {
								callback.onSuccess(answer, 0);
							} else {
								callback.onFail(answer, answer.optInt("code", -1), answer.optString("msg"));
							}
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFail(null, -1, e.toString());
						}
					});
				}
			}
		}, "im-upload").start();
	}

	private static byte[] read(String path, int contentType, int compressPercent) throws Exception {
		if (contentType == CONTENT_IMAGE) {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap == null) {
				throw new IllegalArgumentException("not a picture: " + path);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A quality of 0 or below becomes 100; for example, 80 stays 80.
			bitmap.compress(Bitmap.CompressFormat.JPEG, compressPercent > 0 ? compressPercent : 100, out);
			return out.toByteArray();
		}
		InputStream in = new FileInputStream(path);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// The loop stops on the first read that returns 0 or less, which includes -1 at the end of
		// the stream.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private JSONObject post(byte[] body, int contentType, int duration) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AppInfo.getMediaUrl(context) + "/upload").openConnection();
		c.setDoOutput(true);
		c.setConnectTimeout(10000);
		c.setReadTimeout(20000);
		c.setRequestProperty("Content-Type", contentType == CONTENT_IMAGE ? "image/jpeg" : "audio/amr");
		c.setRequestProperty("X-App-Key", appKey);
		c.setRequestProperty("X-App-Index", index);
		c.setRequestProperty("X-To", toId);
		// Line breaks are removed because the publish text travels in a single header line.
		c.setRequestProperty("X-Publish", publish.replace("\n", ""));
		c.setRequestProperty("X-Duration", String.valueOf(duration));
		OutputStream out = c.getOutputStream();
		out.write(body);
		out.close();
		// For codes of 400 and up the body comes from the error stream, so the server's JSON error
		// still reaches the callback.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		try {
			return new JSONObject(new String(readAll(in), "UTF-8"));
		} finally {
			// The stream is closed and the connection dropped even when the body does not parse as
			// JSON.
			in.close();
			c.disconnect();
		}
	}
}
