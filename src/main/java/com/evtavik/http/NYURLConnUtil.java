/*
 * Static helpers that send an HTTP request with HttpURLConnection and return the answer as text, a
 * raw stream, bytes or a decoded Bitmap, plus an instance method that uploads a file as multipart
 * form data. getHttpURLConnection is the shared path for the static helpers: it applies the static
 * timeouts, headers and form-encoded parameters, checks for a 200 response, and keeps the open
 * connection in a per-thread slot. Each helper reads from that connection and then calls
 * disconnect(), which closes whatever the calling thread stored last. The timeout, charset and
 * method fields are static and shared by every call on every thread.
 */
package com.evtavik.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

/**HttpURLConnection封装*/
public class NYURLConnUtil {


	/**
	 * Both timeouts are in milliseconds, so 60 * 1000 is 60 seconds. They are read at each
	 * request, so a change applies to every later request on all threads.
	 */
	public static int connection_timeout = 60 * 1000;
	public static int read_timeout = 60 * 1000;
	/**
	 * Used to URL-encode parameters, to encode the request body and to decode the answer.
	 * uploadFile also sends it in its Charset header.
	 */
	public static String charsetName = "UTF-8";
	/**
	 * Applied only when a parameter map is given, or in uploadFile. Without parameters the
	 * connection keeps HttpURLConnection's default GET.
	 */
	public static String method = "POST";
	/**
	 * Each thread's request keeps its connection here, so disconnect() closes the connection that
	 * the calling thread opened last, and never another thread's.
	 */
	private static final ThreadLocal<HttpURLConnection> threadConn = new ThreadLocal<HttpURLConnection>();

	/**
	 * Does nothing when this thread holds no connection, so callers can run it unconditionally
	 * from finally, even after getHttpURLConnection has already cleared the slot.
	 */
	public static void disconnect() {
		HttpURLConnection conn = threadConn.get();
		if (conn != null) {
			conn.disconnect();
			threadConn.remove();
		}
	}

	/**
	 * Returns the stored, connected connection only after a 200 response. For any other status or
	 * any exception it disconnects and returns null. On success the caller must finish with
	 * disconnect() on the same thread.
	 */
	public static HttpURLConnection getHttpURLConnection(String urlStr, HashMap<String, String> paramMap,
			HashMap<String, String> headMap) {

		try {

			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Stored before any setup so that disconnect() in the catch also closes a connection
			// that fails partway through.
			threadConn.set(conn);
			if (conn != null) {
				conn.setConnectTimeout(connection_timeout);
				conn.setReadTimeout(read_timeout);

				// Collects the headers as "key:value," pairs, only for the log line below.
				StringBuffer logHead = new StringBuffer();

				if (headMap != null) {
					Set<Entry<String, String>> map = headMap.entrySet();
					for (Entry<String, String> en : map) {
						conn.setRequestProperty(en.getKey(), en.getValue());
						logHead.append(en.getKey());
						logHead.append(":");
						logHead.append(en.getValue());
						logHead.append(",");
					}
				}

				// Any non-null map, even an empty one, gives a request with the configured method
				// and no caching. An empty map writes no body bytes.
				if (paramMap != null) {
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod(method);
					StringBuffer sb = new StringBuffer();
					Set<Entry<String, String>> map = paramMap.entrySet();
					for (Entry<String, String> param : map) {
						sb.append(URLEncoder.encode(param.getKey(), charsetName));
						sb.append("=");
						sb.append(URLEncoder.encode(param.getValue(), charsetName));
						sb.append("&");
					}
					Log.i("params", "request:" + url);
					Log.i("params", "request_params:" + sb);
					Log.i("params", "request_heads:" + logHead);
					if (sb.length() > 0) {
						// Drops the trailing "&": {a=1, b=2} builds "a=1&b=2&" and sends
						// "a=1&b=2". Keys and values are form-encoded, in HashMap order.
						String s = sb.substring(0, sb.length() - 1);
						byte[] b = s.getBytes(charsetName);
						conn.getOutputStream().write(b);
					}
				}
				// If a body was written, getOutputStream has already connected, and this call adds
				// nothing further.
				conn.connect();
				// getResponseCode waits for the server's answer. Only exactly 200 passes, so a 201
				// or 204 also gives null.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					disconnect();
					return null;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			disconnect();
		}
		// After an exception disconnect() has already removed the connection, so null is returned.
		return threadConn.get();
	}

	/**
	 * Reads the whole body as text in charsetName. Returns "" for a null connection (non-200 or
	 * failure) or when reading throws. The return inside try still runs the finally, which closes
	 * the stream and disconnects.
	 */
	public static String requestStr(String urlStr, HashMap<String, String> paramMap, HashMap<String, String> headMap) {
		InputStream inputStream = null;
		StringBuffer result = null;
		try {
			HttpURLConnection conn = getHttpURLConnection(urlStr, paramMap, headMap);
			if (conn != null) {
				char[] buffer = new char[4 * 1024];
				result = new StringBuffer("");
				inputStream = conn.getInputStream();
				// One reader over the whole answer, so a character split between reads stays whole.
				InputStreamReader reader = new InputStreamReader(inputStream, charsetName);
				int num;
				while ((num = reader.read(buffer)) != -1) {
					result.append(buffer, 0, num);
				}

			}
			Log.i("params", "response:" + urlStr);
			Log.i("params", "response_params:" + result);
			return result == null ? "" : result.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			disconnect();
		}
		return result == null ? "" : result.toString();
	}

	/**
	 * Hands the open body stream to the caller without disconnecting. The connection stays in this
	 * thread's slot until the caller calls disconnect() from the same thread. Returns null on a
	 * non-200 status or on failure.
	 */
	public static InputStream requestInputStream(String urlStr, HashMap<String, String> paramMap,
			HashMap<String, String> headMap) {
		InputStream inputStream = null;
		try {
			HttpURLConnection conn = getHttpURLConnection(urlStr, paramMap, headMap);
			if (conn != null) {
				inputStream = conn.getInputStream();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			inputStream = null;
		}
		return inputStream;
	}

	/**
	 * Returns null, not an empty array, when the status is not 200 or reading fails.
	 */
	public static byte[] requestBytes(String urlStr, HashMap<String, String> paramMap, HashMap<String, String> headMap) {
		InputStream inputStream = null;
		byte[] imageBytes = null;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			HttpURLConnection conn = getHttpURLConnection(urlStr, paramMap, headMap);
			if (conn != null) {
				// The length only sizes the read buffer: 10000 gives one 10000-byte buffer. The
				// loop still reads to end of stream, so the length only changes how many reads are
				// needed.
				int length = conn.getContentLength();
				inputStream = conn.getInputStream();
				// Content-Length may be unknown (-1) or 0
				byte[] buffer = new byte[length > 0 ? length : 4 * 1024];
				int num;
				while ((num = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, num);
				}
				imageBytes = outputStream.toByteArray();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			disconnect();

		}
		return imageBytes;
	}

	/**
	 * BitmapFactory.decodeStream returns null for data it cannot decode, so null covers a non-200
	 * status, a failure or undecodable bytes. Decoding completes before finally disconnects.
	 */
	public static Bitmap requestBitmap(String urlStr, HashMap<String, String> paramMap,
			HashMap<String, String> headMap) {
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = getHttpURLConnection(urlStr, paramMap, headMap);
			if (conn != null) {
				InputStream inputStream = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStream);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			disconnect();
		}
		return bitmap;
	}

	public interface IUploadProgressCallBack {
		void progress(int progress);
	}

	/**
	 * Unlike the other helpers, this is an instance method and opens its own connection without a
	 * status check. tag is a byte offset into the file: the bytes before it are skipped, and it
	 * counts toward progress. Returns the response's first line, "" after an exception, or null
	 * for an empty response.
	 */
	public String uploadFile(String urlStr, HashMap<String, String> paramMap, HashMap<String, String> headMap,
			String fileName, String path, int tag, IUploadProgressCallBack proCallBack) {
		String uel = "\r\n";
		String pre = "--";
		String boundary = "---------------------------7da2137580612";
		String CONTENTTYPE = "application/octet-stream";
		FileInputStream fis = null;
		DataOutputStream dos = null;
		String result = "";
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			threadConn.set(conn);
			conn.setConnectTimeout(connection_timeout);
			conn.setReadTimeout(read_timeout);
			conn.setDoInput(true);// 允许输入流
			conn.setDoOutput(true);// 允许输出流
			conn.setUseCaches(false);// 不允许使用缓存
			conn.setRequestMethod(method);// 请求方式
			conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
			conn.setRequestProperty("Charset", charsetName);
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			StringBuffer logHead = new StringBuffer();
			if (headMap != null) {
				Set<Entry<String, String>> map = headMap.entrySet();
				for (Entry<String, String> en : map) {
					conn.setRequestProperty(en.getKey(), en.getValue());
					logHead.append(en.getKey());
					logHead.append(":");
					logHead.append(en.getValue());
					logHead.append(",");
				}
			}

			// sb is only logged. The multipart parts below write keys and values without encoding.
			StringBuffer sb = new StringBuffer();
			Set<Entry<String, String>> map = paramMap.entrySet();
			for (Entry<String, String> param : map) {
				sb.append(param.getKey());
				sb.append("=");
				sb.append(param.getValue());
				sb.append("&");
			}
			Log.i("params", "request:" + url);
			Log.i("params", "request_params:" + sb);
			Log.i("params", "request_heads:" + logHead);

			// Body order: one part per parameter, then the file part, then the closing boundary,
			// which is the boundary wrapped in "--".
			dos = new DataOutputStream(conn.getOutputStream());
			// Each parameter is a form-data part of its own, ahead of the file's part.
			for (Entry<String, String> param : map) {
				dos.write((pre + boundary + uel + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + uel + uel
						+ param.getValue() + uel).getBytes(charsetName));
			}

			File file = new File(path);
			long length = file.length();
			fis = new FileInputStream(file);
			
			long skipBytes = tag;
			fis.skip(skipBytes);

			if (proCallBack != null) {
				// Progress is a percent of the whole file, counting skipped bytes. With length
				// 40000 and tag 8000 it is 20. After one full 8192-byte read, tag is 16192 and
				// progress is 40. The 100L keeps the product in long range.
				proCallBack.progress((int) ((tag * 100L) / length));
			}

			StringBuffer sb1 = new StringBuffer();
			sb1.append(pre);
			sb1.append(boundary);
			sb1.append(uel);
			// The filename sent is the path string exactly as given, not just its last segment.
			sb1.append("Content-Disposition: form-data; name=\"" + fileName + "\"; filename=\"" + path + "\"" + uel);
			sb1.append("Content-Type:" + CONTENTTYPE + ";charset=" + charsetName + uel);
			sb1.append(uel);
			dos.write(sb1.toString().getBytes(charsetName));
			byte[] buffer = new byte[8 * 1024];
			int num;
			while ((num = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, num);
				tag += num;
				if (proCallBack != null) {
					proCallBack.progress((int) ((tag * 100L) / length));
				}
			}
			// Ends the file data with CRLF before the closing boundary.
			dos.writeBytes(uel);
			StringBuffer sb2 = new StringBuffer();
			sb2.append(pre);
			sb2.append(boundary);
			sb2.append(pre);
			sb2.append(uel);
			dos.writeBytes(sb2.toString());
			dos.flush();

			// Reading the response completes the exchange; only the first line is kept.
			result = new BufferedReader(new InputStreamReader(conn.getInputStream(), charsetName)).readLine();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			disconnect();
		}
		return result;
	}

}
