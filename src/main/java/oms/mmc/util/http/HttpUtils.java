/*
 * Builds URL-encoded query strings and runs blocking HTTP GET and POST calls over
 * HttpURLConnection, filling a SimpleHttpResponse with body, headers and status code. It also
 * downloads an image, decodes it to a Bitmap and stores it as a JPEG in a folder under the app
 * cache. executeGet and executePost share configureConnection for headers and timeouts, and
 * readResponse for gzip-aware body reading. execute runs a request on an AsyncTask in POST mode
 * and passes the result to a callback on the main thread. IO failures are logged, and the partly
 * filled response is returned.
 */
package oms.mmc.util.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import oms.mmc.pay.util.PayLog;
import oms.mmc.util.Logger;

public class HttpUtils {
	/**
	 * Map参数转String 支持UTF-8编码模式
	 */
	public static String buildQueryString(Map<String, String> params) {
		// A null or empty map yields "". Keys are appended as they are and only values are
		// encoded, so {q:"a b"} becomes "q=a+b". If encoding throws, the loop stops and the pairs
		// built so far are returned.
		StringBuilder sb = new StringBuilder("");
		if (params != null && params.size() > 0) {
			Iterator<Entry<String, String>> it = params.entrySet().iterator();
			try {
				while (it.hasNext()) {
					Entry<String, String> entry = it.next();
					sb.append(entry.getKey());
					sb.append("=");
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					// Appends the separator only when another pair follows, so there is never a
					// trailing "&".
					if (it.hasNext()) {
						sb.append("&");
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * 下载图片并缓存到本地,结果中带有缓存文件路径
	 */
	public static SimpleHttpResponse fetchCachedImage(Context context,
			SimpleHttpRequest request) {
		SimpleHttpResponse response = new SimpleHttpResponse();
		if (request == null) {
			return response;
		}
		HttpURLConnection conn = null;
		try {
			String url = request.url;
			String params = request.getEncodedParams();
			if (!TextUtils.isEmpty(params)) {
				if (!url.endsWith("?")) {
					url = url + "?" + params;
				} else {
					url = url + params;
				}
			}
			URL realUrl = new URL(url);
			response.url = url;

			conn = (HttpURLConnection) realUrl.openConnection();
			configureConnection(request, conn);
			conn.setDoInput(true);
			// No request method is set, so HttpURLConnection uses its default, GET.
			InputStream inputStream = conn.getInputStream();

			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			if (bitmap != null) {
				// Uses the base request.url without params as the cache key. Requests that differ
				// only in params therefore share one cached file.
				response.imagePath = cacheBitmap(context, request.url, bitmap);
			}
			inputStream.close();
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			// Error statuses and lost connectivity land here. The response keeps its url but has
			// no imagePath.
			PayLog.error("PayHttpUtils", "没有网络", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return response;
	}

	/**
	 * get请求
	 */
	public static SimpleHttpResponse executeGet(SimpleHttpRequest request) {
		SimpleHttpResponse response = new SimpleHttpResponse();

		if (request == null) {
			return response;
		}
		HttpURLConnection conn = null;
		try {
			String url = request.url;
			String params = request.getEncodedParams();
			if (!TextUtils.isEmpty(params)) {
				if (!url.endsWith("?")) {
					url = url + "?" + params;
				} else {
					url = url + params;
				}
			}
			URL realUrl = new URL(url);
			response.url = url;

			conn = (HttpURLConnection) realUrl.openConnection();
			configureConnection(request, conn);
			conn.setRequestMethod("GET");
			readResponse(conn, response);
		} catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			PayLog.error("PayHttpUtils", "没有网络", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return response;
	}

	/**
	 * 读取网络请求的响应结果
	 */
	private static void readResponse(HttpURLConnection conn,
			SimpleHttpResponse response) {
		if (response == null || conn == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		InputStream is = null;
		BufferedReader br = null;
		try {
			is = conn.getInputStream();

			// 使用Gzip解压缩
			String gzip = conn.getHeaderField("Content-Encoding");
			// Wraps the stream in GZIPInputStream only when the Content-Encoding header mentions
			// gzip. Otherwise it reads plain text in the platform default charset.
			if (!TextUtils.isEmpty(gzip) && gzip.contains("gzip")) {
				br = new BufferedReader(new InputStreamReader(
						new GZIPInputStream(is)));
			} else {
				br = new BufferedReader(new InputStreamReader(is));
			}
			String line = null;
			// readLine drops line terminators, so a body of "a\nb" is stored as "ab".
			while ((line = br.readLine()) != null) {
				sb.append(line);

			}

			response.content = sb.toString();
			// Headers and status are read only after the body is read. When getInputStream throws,
			// as it does for error statuses, the catch stores "" and -1 instead of the real code.
			response.headers = conn.getHeaderFields();
			response.responseCode = conn.getResponseCode();
		} catch (IOException e) {
			response.content = "";
			response.responseCode = -1;
		} finally {
			// Close errors are swallowed so that one failed close does not skip the other.
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public static void setRequestHeaders(Map<String, String> mRequestHeaders,
			HttpURLConnection conn) {
		if (mRequestHeaders != null && mRequestHeaders.size() > 0
				&& conn != null) {
			for (Iterator<Entry<String, String>> iter = mRequestHeaders
					.entrySet().iterator(); iter.hasNext();) {
				Entry<String, String> entry = iter.next();
				// Entries with a null or empty key are skipped. A null value is still passed to
				// setRequestProperty.
				if (!TextUtils.isEmpty(entry.getKey())) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
		}
	}

	/**
	 * 配置请求头以及连接超时和读取超时
	 */
	private static void configureConnection(SimpleHttpRequest request,
			HttpURLConnection conn) {
		if (request == null || conn == null) {
			return;
		}
		setRequestHeaders(request.headers, conn);
		// A negative timeout keeps the connection default. Zero is passed on, which
		// HttpURLConnection treats as no timeout.
		if (request.connectTimeout >= 0) {
			conn.setConnectTimeout(request.connectTimeout);
		}
		if (request.readTimeout >= 0) {
			conn.setReadTimeout(request.readTimeout);
		}
	}

	/**
	 * 执行异步请求
	 */
	public static void execute(SimpleHttpRequest request,
			ResponseCallback callback) {
		// Mode 2 makes fetch call executePost, so every request sent through execute is a POST.
		RequestTask task = new RequestTask(2, callback);

		task.execute(request);
	}

	/**
	 * Called on the main thread from onPostExecute. The response may be null if the task was given
	 * no request.
	 */
	public static abstract class ResponseCallback {
		protected void onResponse(SimpleHttpResponse response) {

		}
	}

	private static class RequestTask extends
			AsyncTask<SimpleHttpRequest, Integer, SimpleHttpResponse> {

		private int mode;
		private ResponseCallback callback;
		private Context context;

		public RequestTask(int mode, ResponseCallback callback) {
			this.mode = mode;
			this.callback = callback;
		}

		@Override
		protected SimpleHttpResponse doInBackground(SimpleHttpRequest... params) {
			return fetch(params);
		}

		protected SimpleHttpResponse fetch(SimpleHttpRequest... params) {
			SimpleHttpResponse response = null;
			if (params != null && params.length > 0) {
				// Only the first request is used. Mode 3 needs a non-null context; without one,
				// fetch falls through to GET.
				if (mode == 2) {
					response = HttpUtils.executePost(params[0]);
				} else if (mode == 3 && context != null) {
					// Trims the cache before the download, so the new image is never deleted by
					// this same call.
					HttpUtils.trimImageCache(context);
					response = HttpUtils.fetchCachedImage(context, params[0]);
				} else {
					response = HttpUtils.executeGet(params[0]);
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(SimpleHttpResponse result) {
			deliver(result);
		}

		protected void deliver(SimpleHttpResponse result) {
			if (callback != null) {
				callback.onResponse(result);
			}
		}
	}

	public static SimpleHttpResponse executePost(SimpleHttpRequest request) {
		SimpleHttpResponse response = new SimpleHttpResponse();
		if (request == null) {
			return response;
		}

		HttpURLConnection conn = null;
		try {
			// For POST, the params go in the request body, not the URL.
			URL url = new URL(request.url);
			response.url = request.url;

			conn = (HttpURLConnection) url.openConnection();
			configureConnection(request, conn);
			conn.setRequestMethod("POST");
			// Output must be enabled before getOutputStream is called, which also commits the
			// request as having a body.
			conn.setDoOutput(true);
			String params = request.getEncodedParams();
			if (!TextUtils.isEmpty(params)) {
				OutputStream os = conn.getOutputStream();
				// getBytes uses the default charset. The params are already URL-encoded, so they
				// are plain ASCII.
				os.write(params.getBytes());
			}

			readResponse(conn, response);
		} catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			PayLog.error("PayHttpUtils", "没有网络", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return response;
	}

	// 图片缓存大小限制
	private final static int CACHE_LIMIT_SIZE_B = 10 << 20;

	/**
	 * Synchronized on the class, so parallel tasks do not trim at the same time. The cache is all
	 * or nothing: sizes of the direct entries are summed, and if the total exceeds the limit, for
	 * example 11 MB, every entry is deleted rather than only the oldest.
	 */
	private synchronized static void trimImageCache(Context context) {
		File cacheDir = getImageCacheDir(context);
		if (cacheDir != null) {
			if (cacheDir.isDirectory()) {
				long cacheSize = 0;
				String[] child = cacheDir.list();
				for (int i = 0; i < child.length; i++) {
					File file = new File(cacheDir, child[i]);
					cacheSize += file.length();
				}
				if (cacheSize > CACHE_LIMIT_SIZE_B) {
					// 删除缓存文件
					for (int i = 0; i < child.length; i++) {
						File file = new File(cacheDir, child[i]);
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * 获取图片缓存目录
	 */
	private static File getImageCacheDir(Context context) {
		// Creates the "mmc-ad-imgs" folder under the app cache directory on first use, on every
		// call that finds it missing.
		String cachePath = context.getCacheDir().getPath();
		File tempFile = new File(cachePath + File.separator + "mmc-ad-imgs");
		if (!tempFile.exists()) {
			tempFile.mkdirs();
		}
		return tempFile;
	}

	/**
	 * 将图片缓存到本地文件,返回文件路径
	 */
	public static String cacheBitmap(Context context, String key, Bitmap bitmap) {
		String filePath = null;
		key = key.replace("/", "_")
				.replace(":", "&");
		File file = new File(getImageCacheDir(context), key);
		// An existing file is a cache hit: its path is returned and the given bitmap is not
		// written.
		if (!file.exists()) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				// 按85%质量保存为JPEG
				if (bitmap.compress(CompressFormat.JPEG, 85, fos)) {
					filePath = file.getAbsolutePath();
				}

			} catch (FileNotFoundException e) {
				// filePath stays null here and also when compress fails, so callers get null for
				// any unsaved image.
				Logger.log("PayHttpUtils", "缓存图片的文件夹路径不存在");
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						Logger.log("PayHttpUtils", "写入缓存图片的文件输出流关闭错误");
						e.printStackTrace();
					}
				}
			}
		} else {
			filePath = file.getAbsolutePath();
		}
		return filePath;
	}
}
