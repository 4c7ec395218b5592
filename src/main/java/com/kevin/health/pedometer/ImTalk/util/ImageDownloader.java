/*
 * Loads images for ImageView widgets and other callers from three tiers: a memory cache held by
 * NativeImageLoader, files in a fixed external-storage directory named by MD5.MD5Encode of the
 * URL, and HTTP GET. Network requests go as messages to one HandlerThread, whose callback hands
 * each URL to one of 20 reusable worker threads. A worker downloads the bytes, then starts an
 * InitImgTask whose onPostExecute fills the waiting view, tells any listener, writes the bytes to
 * disk and drops the URL from mUrlQueue. Requests and completions share imgViewMap,
 * imgViewListenerMap and mUrlQueue, all keyed by the URL after spaces become %20. downloadDatu and
 * downloadLoacalDatu use their own AsyncTasks and skip the queue.
 */
package com.kevin.health.pedometer.ImTalk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.kevin.health.pedometer.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageDownloader {
	/**
	 * URLs with a download pending, used only for duplicate checks. Its capacity is 100, and add
	 * on a full queue throws, which checkDupliUrl catches.
	 */
	private BlockingQueue<String> mUrlQueue = new ArrayBlockingQueue<String>(100);
	private Context context;
	private static ImageDownloader imageDownloader = null;
	/**
	 * Maps each URL to the view waiting for it. download(Context,String,ImageView) and
	 * fetchLocalImg fill it, and InitImgTask reads and empties it.
	 */
	private ConcurrentHashMap<String, ImageView> imgViewMap = new ConcurrentHashMap<String, ImageView>();
	/**
	 * Worker slots keyed "0" to "19". A Thread can be started only once, so getWorker reuses a NEW
	 * thread or swaps in a fresh one for a TERMINATED thread.
	 */
	private ConcurrentHashMap<String, FetchImgThread> imgMap = new ConcurrentHashMap<String, FetchImgThread>();
	/**
	 * Holds one listener per URL, so a second request for the same URL replaces the first
	 * listener.
	 */
	private ConcurrentHashMap<String, RequestListener> imgViewListenerMap = new ConcurrentHashMap<String, RequestListener>();
	/**
	 * Only InitImgTask touches this map, reading and then removing entries.
	 */
	private ConcurrentHashMap<String, BaseAdapter> imgViewAdapterMap = new ConcurrentHashMap<String, BaseAdapter>();
	private static final int POOL_SIZE = 20;

	private ImgHandlerThread mTask = null;
	private Handler taskHandler = null;
	/**
	 * getLooper waits until the started thread has its Looper, so taskHandler is bound to the
	 * imgtask thread and handleMessage runs there, not on the caller's thread.
	 */
	private ImageDownloader(Context c) {
		context = c;
		for (int i = 0; i < POOL_SIZE; i++) {
			imgMap.put(String.valueOf(i), new FetchImgThread());
		}
		if (mTask == null) {
			mTask = new ImgHandlerThread("imgtask");
			mTask.setDaemon(true);
			mTask.start();
			taskHandler = new Handler(mTask.getLooper(), mTask);
		}
	}

	/**
	 * 图片下载后,处理逻辑
	 * 
	 * @param url
	 * @param img
	 */
	private void initImg(String url, byte[] img) {
		// InitImgTask does no background work; it is used so that onPostExecute runs the view and
		// listener updates on the main thread. FetchImgThread workers call this.
		InitImgTask task = new InitImgTask(url, img);
		task.execute("");
	}

	/**
	 * 获取下载图片的单例
	 * 
	 * @param c
	 * @return
	 */
	public static synchronized ImageDownloader getInstance(Context c) {
		// The Context from the first call is kept and later contexts are ignored, until destroy
		// resets the instance.
		if (imageDownloader == null) {
			imageDownloader = new ImageDownloader(c);
		}
		return imageDownloader;
	}

	/**
	 * 退出程序
	 */
	public void destroy() {
		// Quitting the task looper means messages still queued are never handled. Nulling the
		// singleton makes the next getInstance build a new instance with a fresh pool. The
		// listener and adapter maps are not cleared.
		if (!imgViewMap.isEmpty()) {
			imgViewMap.clear();
		}
		if (!imgMap.isEmpty()) {
			imgMap.clear();
		}
		if (!mUrlQueue.isEmpty()) {
			mUrlQueue.clear();
		}
		if (mTask != null) {
			mTask.getLooper().quit();
			mTask = null;
		}
		imageDownloader = null;
		System.gc();
	}

	/**
	 * 添加图片到SD卡缓存
	 * 
	 * @param url
	 * @param data
	 */
	public void addBitmapToCache(String url, byte[] data) {
		// Null or empty data is skipped. A save failure, including a null url inside SaveIMG2, is
		// printed and swallowed.
		if (data != null && data.length > 0) {
			try {
				SaveIMG2(data, url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从SD卡缓存中获取图片，并放入内存缓存
	 * 
	 * @param url
	 * @return
	 */
	private byte[] getBitmapFromCache(String url) {
		byte[] data = null;
		// Reads the disk copy and, if it is non-empty, also decodes it into NativeImageLoader's
		// memory cache. An empty file returns null, the same as a missing one, and an
		// OutOfMemoryError during decode still returns the bytes.
		if (!TextUtils.isEmpty(url)) {
			data = GetIMG(url);
			if (data != null && data.length > 0) {
				try {
					NativeImageLoader.getInstance().addBitmapToMemoryCache(url, BitmapFactory.decodeByteArray(data, 0,
							data.length));
				} catch (OutOfMemoryError e) {
					System.gc();
				}
			} else {
				data = null;
			}
		}

		return data;

	}

	/**
	 * 同步下载图片
	 * 
	 * @param url
	 * @return
	 */
	public byte[] download(Context c, String url) {
		// Runs on the caller's thread with a blocking network read. Spaces become %20, so "a
		// b.png" becomes "a%20b.png" and the cache and the request use the same key.
		if (!TextUtils.isEmpty(url)) {
			if (url.contains(" ")) {
				url = url.replace(" ", "%20");
			}
		}
		byte[] data = getBitmapFromCache(url); // 从缓存中获取，如果获取不到，就重新下载
		if (data == null) {
			data = downloadBitmap(url); // 从网上获取图片
		}
		// Writes back even on a cache hit, rewriting the same file. A null result from a failed
		// download is skipped by addBitmapToCache.
		addBitmapToCache(url, data); // 添加获取到的图片到SD卡缓存
		return data;
	}

	/**
	 * Returns true when the URL is already pending; otherwise it enqueues the URL and returns
	 * false, so callers proceed only on false. If the queue is full, add throws, poll drops the
	 * oldest pending URL, and false is returned without the new URL being enqueued.
	 */
	private boolean checkDupliUrl(String url) {
		boolean du = false;
		try {
			if (mUrlQueue.contains(url)) {
				du = true;
			} else {
				mUrlQueue.add(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mUrlQueue.poll();
		}
		return du;
	}

	/**
	 * 获取图片
	 * 
	 * @param path
	 * @param imageView
	 */
	@SuppressLint("NewApi")
	public void fetchLocalImg(Context c, String path, ImageView imageView) {
		// The order is memory cache, then disk cache, then a queued download. On a download the
		// view changes only when InitImgTask finds it through imgViewMap.
		if (TextUtils.isEmpty(path)) {
			imageView.setImageResource(R.drawable.default_avatar);
		} else {
			try {
				Bitmap bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(path); // 从内存缓存获取图片
				if (bitmap == null) {
					byte[] data = getBitmapFromCache(path); // 从缓存中获取，如果获取不到，就重新下载
					if (data == null) {
						// The && short-circuits, so the URL joins mUrlQueue only when no view is
						// already waiting for it. Because imgViewMap holds one view per path, a
						// second view asking for the same path is not recorded.
						if (!imgViewMap.containsKey(path) && !checkDupliUrl(path)) {
							imgViewMap.put(path, imageView);
							if (mTask != null) {
								Message msg = taskHandler.obtainMessage();
								msg.what = 1001;
								msg.obj = path;
								taskHandler.sendMessage(msg);
							}
						}
					} else {
						imageView.setScaleType(ScaleType.FIT_XY);
						try {
							imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
						} catch (OutOfMemoryError e) {
							System.gc();
						}
					}
				} else {
					imageView.setScaleType(ScaleType.FIT_XY);
					imageView.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取图片
	 * 
	 * @param path
	 * @return
	 */
	@SuppressLint("NewApi")
	public Bitmap fetchLocalPho(Context c, String path) {
		// Returns a bitmap only on a memory or disk hit. On a miss it queues a download with code
		// 1001 and returns null, so the caller must ask again once the file is written. No view is
		// registered, so InitImgTask only caches the bytes.
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(path)) {
			bitmap = null;
		} else {
			try {
				bitmap = NativeImageLoader.getInstance().getBitmapFromMemCache(path); // 从内存缓存获取图片
				if (bitmap != null)
					return bitmap;
				byte[] data = getBitmapFromCache(path); // 从缓存中获取，如果获取不到，就重新下载
				if (data == null) {
					if (imgViewMap.containsKey(path))
						return null;
					else if (checkDupliUrl(path))
						return null;
					else {
						if (mTask != null) {
							Message msg = taskHandler.obtainMessage();
							msg.what = 1001;
							msg.obj = path;
							taskHandler.sendMessage(msg);
						}
					}
				} else {
					try {
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					} catch (OutOfMemoryError e) {
						System.gc();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * A string counts as valid when java.net.URL accepts it with a known protocol such as http. A
	 * plain path like "/sdcard/a.jpg", or null, throws and gives false.
	 */
	private boolean isURL(String url) {
		boolean isurl = false;
		try {
			URL u = new URL(url);
			u.toString();
			isurl = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isurl;
	}

	/**
	 * 获取图片
	 * 
	 * @param url
	 * @param listener
	 */
	public void download(Context c, String url, RequestListener listener) {
		// The listener is stored before the disk check. On a hit it is called at once with code 0
		// and a null second argument, then removed. On a miss it stays until InitImgTask reports 0
		// or -1.
		if (isURL(url)) {
			if (!TextUtils.isEmpty(url)) {
				if (url.contains(" ")) {
					url = url.replace(" ", "%20");
				}
			}
			try {
				imgViewListenerMap.put(url, listener);
				byte[] data = getSDFromCache(url); // 从SD卡缓存中获取，如果获取不到，就重新下载
				if (data != null) {
					if (imgViewListenerMap.containsKey(url)) {
						imgViewListenerMap.get(url).onResult(0, null);
						imgViewListenerMap.remove(url);
					}
				} else {
					// A duplicate request sends nothing, but its listener has already replaced the
					// earlier one in the map, so only the newest listener hears the result.
					if (!checkDupliUrl(url)) {
						if (mTask != null) {
							Message msg = taskHandler.obtainMessage();
							msg.what = 1000;
							msg.obj = url;
							taskHandler.sendMessage(msg);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从SD卡缓存中获取图片
	 * 
	 * @param url
	 * @return
	 */
	private byte[] getSDFromCache(String url) {
		// Unlike getBitmapFromCache, this leaves the memory cache untouched; an empty file counts
		// as missing.
		byte[] data = null;
		if (!TextUtils.isEmpty(url)) {
			data = GetIMG(url); // 从SD卡缓存中获取
			if (data != null && data.length > 0) {

			} else {
				data = null;
			}
		}
		return data;
	}

	/**
	 * 获取图片
	 * 
	 */
	public void download(Context c, String url, ImageView imageView) {
		// Non-URLs and empty strings show default_avatar. Unlike fetchLocalImg, the memory cache
		// is not checked first; getBitmapFromCache reads the disk and refills the memory cache on
		// each call.
		if (!isURL(url)) {
			imageView.setImageResource(R.drawable.default_avatar);
		} else {
			if (TextUtils.isEmpty(url)) {
				imageView.setImageResource(R.drawable.default_avatar);
			} else {
				if (url.contains(" ")) {
					url = url.replace(" ", "%20");
				}
				try {
					byte[] data = getBitmapFromCache(url); // 从缓存中获取，如果获取不到，就重新下载
					// On a miss the view waits in imgViewMap and a code 1000 message is sent. If
					// the URL is already waited on or queued, this view is not recorded.
					if (data == null) {
						if (imgViewMap.containsKey(url))
							return;
						else if (checkDupliUrl(url))
							return;
						else {
							imgViewMap.put(url, imageView);
							if (mTask != null) {
								Message msg = taskHandler.obtainMessage();
								msg.what = 1000;
								msg.obj = url;
								taskHandler.sendMessage(msg);
							}

						}
					} else {
						imageView.setScaleType(ScaleType.FIT_XY);
						try {
							imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
						} catch (OutOfMemoryError e) {
							System.gc();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Bypasses the worker pool and mUrlQueue, so each cache miss starts its own FetchDatuTask,
	 * even for a URL already being fetched. A null url does nothing.
	 */
	public void downloadDatu(Context c, String url, ImageView itemView) {
		if (url != null) {
			if (url.contains(" ")) {
				url = url.replace(" ", "%20");
			}
			try {
				byte[] data = getBitmapFromCache(url);
				if (data == null) {
					FetchDatuTask task = new FetchDatuTask(c, itemView);
					task.execute(url);
				} else {
					try {
						itemView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
					} catch (OutOfMemoryError e) {
						System.gc();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				System.gc();
			}
		}
	}

	/**
	 * 下载大图
	 * 
	 * @param c
	 * @param url
	 * @param itemView
	 */
	public void downloadLoacalDatu(Context c, String url, ImageView itemView) {
		// Here url is a local file path, not a web address; BitmapTask does the decoding and the
		// EXIF rotation.
		BitmapTask task = new BitmapTask(c, url, itemView);
		task.execute("");
	}

	/**
	 * 从服务器获取图片
	 * 
	 * @param url
	 * @return
	 */
	private byte[] downloadBitmap(String url) {
		// Returns the whole response body, or null on a non-200 status, a missing entity or any
		// exception. The read blocks, so callers run it on workers or FetchDatuTask, except the
		// synchronous download.
		HttpClient client = new DefaultHttpClient();
		HttpGet getRequest = null;
		HttpEntity entity = null;
		InputStream is = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			getRequest = new HttpGet(url);
			// Sets a socket read timeout of 20000 ms, which is 20 s.
			client.getParams().setParameter("http.socket.timeout", 20000);
			HttpResponse response = client.execute(getRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				// The finally block still runs on this early return and aborts the request.
				return null;
			}
			entity = response.getEntity();
			if (entity != null) {
				byte[] buff = new byte[1024];
				int ch = -1;
				is = entity.getContent();
				// Copies in 1024-byte chunks, so a 2500-byte body takes three reads of 1024, 1024
				// and 452 bytes.
				while ((ch = is.read(buff)) != -1) {
					os.write(buff, 0, ch);
				}
				return os.toByteArray();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Consuming the entity and aborting the request release the connection; each call
			// creates its own DefaultHttpClient.
			try {
				if (entity != null) {
					entity.consumeContent();
				}
				if (is != null) {
					is.close();
				}
				if (getRequest != null) {
					getRequest.abort();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取大图时，在对图片进行旋转
	 * 
	 * @param path
	 * @return
	 */
	private int getBitmapDegree(String path) {
		// Maps EXIF orientations 90, 180 and 270 to degrees. Normal, mirrored or missing
		// orientations, and unreadable files, all give 0, so the bitmap is shown as decoded.
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照某个角度进行旋转
	 * 
	 * @param bm
	 *            需要旋转的图片
	 * @param degree
	 *            旋转角度
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		// Returns a new bitmap; for example, a 90-degree turn of a 400x300 image gives 300x400. If
		// memory runs out, the unrotated input is returned, so the result is never null for a
		// non-null bm.
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {

		}
		if (returnBm == null) {
			returnBm = bm;
		}
		return returnBm;
	}

	/**
	 * 将图片存储到SD卡目录下
	 * 
	 * @param data
	 * @param fileName
	 */
	public static void SaveIMG2(byte[] data, String fileName) {
		// An empty name writes nothing, and a null name throws on equals. The file name is
		// MD5.MD5Encode of the URL plus ".r", matching GetIMG, and an existing file is
		// overwritten.
		if (!fileName.equals("")) { // 文件名不为空
			fileName = MD5.MD5Encode(fileName);
			String sdPath = Environment.getExternalStorageDirectory().getPath() + "/tencent/imdemo/resource/";
			File file = new File(sdPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			File picFile = new File(sdPath + fileName + ".r");
			BufferedOutputStream bus = null;
			try {
				bus = new BufferedOutputStream(new FileOutputStream(picFile), 1024);
				bus.write(data);
				bus.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bus != null) {
					try {
						bus.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 获取SD卡中的图片
	 * 
	 * @param fileName
	 * @return
	 */
	public static byte[] GetIMG(String fileName) {
		byte[] data = null;
		// The path must be built exactly as in SaveIMG2, or saved files are never found. A missing
		// file or an OutOfMemoryError returns null.
		fileName = MD5.MD5Encode(fileName);
		String sdPath = Environment.getExternalStorageDirectory().getPath() + "/tencent/imdemo/resource/"
				+ fileName + ".r";
		File file = new File(sdPath);
		FileInputStream fis = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			if (file.exists()) {
				final byte[] buffer = new byte[1024];
				int len = -1;
				fis = new FileInputStream(file);
				while ((len = fis.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				data = os.toByteArray();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	// 下载大图的异步线程
	private class FetchDatuTask extends AsyncTask<String, Void, byte[]> {
		private String url;
		private Context context;
		private ImageView view;

		public FetchDatuTask(Context c, ImageView imageView) {
			context = c;
			view = imageView;
		}

		@Override
		protected byte[] doInBackground(String... params) {
			url = params[0];
			// 根据url从网络下载图片
			return url == null ? null : downloadBitmap(url);
		}

		@Override
		protected void onPostExecute(byte[] result) {
			if (result != null && result.length > 0) {
				addBitmapToCache(url, result);
				try {
					view.setImageBitmap(BitmapFactory.decodeByteArray(result, 0, result.length));
				} catch (OutOfMemoryError e) {
					System.gc();
				}
			} else {
				// A failed or empty download shows default_avatar; a successful one is also saved
				// to disk.
				view.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_avatar));
			}
		}
	}

	/**
	 * Built with the worker's download result; the background step does nothing.
	 */
	class InitImgTask extends AsyncTask<String, String, byte[]> {
		String url = "";
		byte[] data;

		
		public InitImgTask(String url, byte[] data) {
			this.url = url;
			this.data = data;
		}	

		@Override
		protected byte[] doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(byte[] params) {
			if (!TextUtils.isEmpty(url)) {
				if (imgViewMap.containsKey(url)) {
					ImageView iv = imgViewMap.get(url);
					if (iv != null) {
						iv.setScaleType(ScaleType.FIT_XY);
						if (data == null || data.length == 0) {
							iv.setImageResource(R.drawable.default_avatar);
						} else {
							try {
								iv.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
							} catch (OutOfMemoryError e) {
								System.gc();
							}
						}
					}
					// 检验是否有监听事件
					if (imgViewListenerMap.containsKey(url)) {
						// Passes code -1 for no data and 0 otherwise. The listener is then
						// removed, so the check below cannot call it a second time.
						imgViewListenerMap.get(url).onResult(data == null || data.length == 0 ? -1 : 0, null);
						imgViewListenerMap.remove(url);
					}
					if (imgViewAdapterMap.containsKey(url)) {
						imgViewAdapterMap.get(url).notifyDataSetChanged();
						imgViewAdapterMap.remove(url);
					}
					imgViewMap.remove(url);
				}
				// Listeners whose URL has no waiting view, such as those from download with a
				// listener, are told here. The bytes go to disk only when they are non-empty.
				if (data != null && data.length > 0) {
					if (imgViewListenerMap.containsKey(url)) {
						imgViewListenerMap.get(url).onResult(0, null);
						imgViewListenerMap.remove(url);
					}
					addBitmapToCache(url, data);
				} else {
					if (imgViewListenerMap.containsKey(url)) {
						imgViewListenerMap.get(url).onResult(-1, null);
						imgViewListenerMap.remove(url);
					}
				}
				// Done either way, so a later request for the URL is fetched again.
				mUrlQueue.remove(url);
			}
		}
	}

	class BitmapTask extends AsyncTask<String, Void, Bitmap> {
		String url = "";
		ImageView itemView;
		Context c;

		public BitmapTask(Context c, String url, ImageView imageview) {
			this.url = url;
			itemView = imageview;
			this.c = c;
		}

		@SuppressLint("NewApi")
		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;// 只请求图片边框
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				// With inJustDecodeBounds set, this pass returns null and only fills opts with the
				// image size. The second pass decodes the full image at RGB_565, because
				// inSampleSize keeps its default.
				Bitmap bitmap = BitmapFactory.decodeFile(url, opts);
				SoftReference<Bitmap> mReference = new SoftReference<Bitmap>(bitmap);
				opts.inJustDecodeBounds = false;// 加载图片
				bitmap = mReference.get();
				bitmap = BitmapFactory.decodeFile(url, opts);
				return bitmap;
			} catch (OutOfMemoryError e) {
				System.gc();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (itemView != null && result != null) {
				// 根据url获取图片的旋转角度
				int degree = getBitmapDegree(url);
				if (degree != 0) {
					// 旋转图片
					itemView.setImageBitmap(rotateBitmapByDegree(result, degree));
				} else {
					itemView.setImageBitmap(result);
				}
			}
		}
	}

	/**
	 * Runs exactly one download. Since a Thread starts only once, getWorker replaces it after it
	 * ends.
	 */
	private class FetchImgThread extends Thread {
		private String url = "";

		public FetchImgThread() {
			super();
			this.setDaemon(true);
		}

		public void setUrl(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			// An empty url ends the thread without calling initImg, so nothing is reported.
			if (!TextUtils.isEmpty(url)) {
				byte[] result = downloadBitmap(url);
				// 由于异步执行，该操作在主线程中进行
				if (result != null && result.length > 0) {
					initImg(url, result);
				} else {
					initImg(url, null);
				}
			}
		}
		
	}
	
	/**
	 * 使用handlerthread取图
	 *
	 */
	private class ImgHandlerThread extends HandlerThread implements Handler.Callback{
		public ImgHandlerThread(String name) {
			super(name);
		}
		

		/**
		 * Returns true only if the looper exists. destroy does not call this; it quits the looper
		 * directly.
		 */
		@Override
		public boolean quit() {
			boolean del = false;
			Looper l = getLooper();
			if (l != null) {
				l.quit();
				del = true;
			}
			return del;
		}

		/**
		 * Scans the slots in the map's iteration order: a NEW thread is reused, a TERMINATED one
		 * is replaced under the same key, and a running one is skipped. Returns null when all 20
		 * are running, or when destroy has emptied imgMap.
		 */
		public FetchImgThread getWorker() {
			FetchImgThread t = null;
			Set<String> keys = imgMap.keySet();
			for (String s : keys) {
				FetchImgThread tt = imgMap.get(s);
				Thread.State state = tt.getState();
				if (Thread.State.NEW == state) {
					t = imgMap.get(s);
					t.setName("FetchImgThread-" + s);
					break;
				} else if (Thread.State.TERMINATED == state) {
					t = new FetchImgThread();
					t.setName("FetchImgThread-" + s);
					imgMap.put(s, t);
					break;
				}
			}
			return t;
		}

		@Override
		public boolean handleMessage(Message msg) {
			// Codes 1000 and 1001 (sent by fetchLocalImg and fetchLocalPho) start a download of a
			// path the cache does not hold.
			if (msg.what == 1000 || msg.what == 1001) {
				String url = (String) msg.obj;
				if (!TextUtils.isEmpty(url)) {
					FetchImgThread f = getWorker();
					// With every worker busy, the request is asked again a little later. The URL
					// stays in mUrlQueue until InitImgTask clears it, so repeat requests for it
					// are refused meanwhile.
					if (f == null) {
						taskHandler.sendMessageDelayed(taskHandler.obtainMessage(msg.what, url), 100);
						return true;
					}
					f.setUrl(url);
					f.start();
				}
			}
			return true;
		}

	}
	
	
	/**
	 * Returning false from handleMessage lets a Handler using this callback fall through to its
	 * own handleMessage.
	 */
	class ImgFetchThread extends HandlerThread implements Handler.Callback {

		
		public ImgFetchThread(String name) {
			super(name);
		}
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
		
	}

}
