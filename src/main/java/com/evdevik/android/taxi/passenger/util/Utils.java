/*
 * Static helpers shared by screens and tasks: reading a private file as URL-encoded Base64, a
 * network check, form POSTs answered with JSON, toasts, QR-code images, image download and saving
 * to the gallery. The file, HTTP and image helpers log failures and turn them into a return value
 * (null, false or a {"Result":...} object) or a toast instead of throwing. formPost throws on a
 * URL it cannot split.
 */
package com.evdevik.android.taxi.passenger.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.evdevik.android.taxi.passenger.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片上传、网络状态、提示、二维码与相册
 */
public class Utils {

	private static final String LOGTAG = LogUtil.makeLogTag(Utils.class);

	/**
	 * 读取应用私有目录中的文件（openFileOutput写入的文件名），Base64编码后再URL编码
	 */
	public static String File2StrByBase64AfterEncoded(Context context, String fileName) {
		try {
			InputStream in = context.openFileInput(fileName);
			// Base64.DEFAULT breaks its output into lines with newlines. URL encoding then escapes
			// those along with '+', '/' and '=', so the text can travel as a form value.
			String base64 = Base64.encodeToString(StreamUtil.read(in), Base64.DEFAULT);
			return URLEncoder.encode(base64, "utf-8");
		} catch (IOException e) {
			Log.w(LOGTAG, "read " + fileName + " failed: " + e);
			return null;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no active network, and that counts as
		// unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 无网络时的结果：{"Result":"network_error"}
	 */
	public static JSONObject getNetworkErrorJson() {
		return resultJson("network_error");
	}

	/**
	 * 以表单方式POST参数，应答正文按JSON解析；
	 * 网络失败、HTTP状态不是200或正文不是JSON时返回{"Result":"server_error"}
	 */
	public static JSONObject doHttpPost(Context context, String url, List<NameValuePair> pairs) {
		// A LinkedHashMap keeps the pairs' order; a repeated name keeps only its last value.
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (NameValuePair pair : pairs) {
			params.put(pair.getName(), pair.getValue());
		}
		try {
			// Any text that does not parse as a JSON object, including an empty answer, lands in
			// the JSONException branch.
			return new JSONObject(StreamUtil.sendHttpClientPOSTRequestString(url, params, "utf-8").trim());
		} catch (IOException e) {
			Log.w(LOGTAG, "POST " + url + " failed: " + e);
			return resultJson("server_error");
		} catch (JSONException e) {
			Log.w(LOGTAG, "POST " + url + " answer is not JSON: " + e);
			return resultJson("server_error");
		}
	}

	/**
	 * 把url的查询串改作表单正文POST：密码等参数不进请求行，也就不进服务器、代理的日志；服务器读到的参数不变
	 */
	public static HttpPost formPost(String url) {
		// 非ASCII字符如GET时一样按UTF-8编码
		String ascii = URI.create(url).toASCIIString();
		int query = ascii.indexOf('?');
		HttpPost post = new HttpPost(ascii.substring(0, query));
		// After toASCIIString every character is ASCII, so the US-ASCII bytes match the text
		// exactly.
		ByteArrayEntity form = new ByteArrayEntity(ascii.substring(query + 1).getBytes(Charset.forName("US-ASCII")));
		form.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		post.setEntity(form);
		return post;
	}

	/**
	 * 注册只收本应用广播的接收器（Android 13起），别的应用发不来伪造的广播
	 */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// Level 33 is Android 13, the first level with RECEIVER_NOT_EXPORTED; older levels take
		// the two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	public static void toast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void toastServerError(Context context) {
		toast(context, "服务器无响应，请稍后再试", Toast.LENGTH_SHORT);
	}

	public static void toastNetworkError(Context context) {
		toast(context, "网络不可用，请检查网络", Toast.LENGTH_SHORT);
	}

	/**
	 * 生成二维码PNG保存到filePath；logo不为null时画在中央（边长为二维码的1/5）
	 */
	public static boolean createQRImage(String content, int width, int height, Bitmap logo, String filePath) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// The highest correction level keeps the code readable under the logo.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			// A quiet zone of one module instead of the wider default.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major order: the pixel at (x, y) sits at y * width + x. Set modules
					// become opaque black, all others opaque white.
					pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			if (logo != null) {
				// The logo is a square of side width / 5, centred on the bitmap. For example, 500
				// x 500 gives a 100-pixel logo from (200, 200) to (300, 300).
				int size = width / 5;
				int left = (width - size) / 2;
				int top = (height - size) / 2;
				new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
			}
			FileOutputStream out = new FileOutputStream(filePath);
			try {
				// The result is compress's own success flag; PNG is lossless, so the quality of
				// 100 has no effect.
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (WriterException e) {
			Log.w(LOGTAG, "QR encode failed: " + e);
			return false;
		} catch (IOException e) {
			Log.w(LOGTAG, "QR write " + filePath + " failed: " + e);
			return false;
		}
	}

	/**
	 * 下载网络图片；失败返回null
	 */
	public static Bitmap returnBitmap(String url) {
		try {
			byte[] data = StreamUtil.get(url);
			// decodeByteArray returns null for bytes that are not an image, so callers also see
			// null in that case.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			Log.w(LOGTAG, "image " + url + " failed: " + e);
			return null;
		}
	}

	/**
	 * 把图片存为JPEG到相册目录（Pictures/应用名），并通知媒体库扫描
	 */
	public static void saveImageToGallery(Context context, Bitmap bitmap) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				context.getString(R.string.app_name));
		// Named by the current time in milliseconds, so each save makes a new file.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
			// The media scan lets gallery apps list the new picture.
			MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
			toast(context, "图片已保存到相册", Toast.LENGTH_SHORT);
		} catch (IOException e) {
			Log.w(LOGTAG, "save " + file + " failed: " + e);
			toast(context, "图片保存失败", Toast.LENGTH_SHORT);
		}
	}

	private static JSONObject resultJson(String result) {
		JSONObject json = new JSONObject();
		try {
			json.put("Result", result);
		} catch (JSONException e) {
			// put with a non-null key and a string value does not fail here, so the checked
			// exception is wrapped instead of declared.
			throw new IllegalStateException(e);
		}
		return json;
	}
}
