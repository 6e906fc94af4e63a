/*
 * Uploads a file to the server as a Base64 form field on a worker thread and reports the outcome
 * to the home screen's handler. run reads the file at filePath, Base64-encodes it, URL-encodes
 * that text, and posts it together with fixed module and action fields. A Result of SM0014 maps to
 * its own code; a Result path containing .amr hands the file's base name to the activity before
 * success is reported. The two static helpers read a file from the app's private storage into
 * Base64, one adding URL encoding on top.
 */
package com.evdevik.android.taxi.passenger.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.HomeActivity;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileTask implements Runnable, Constant {

	Context mContext;
	MyApp myApp;
	/**
	 * The context must be a HomeActivity, because it is cast here and both its handler and
	 * setAudioFileID are used in run.
	 */
	HomeActivity activity;
	String filePath;

	public UploadFileTask(Context context,String filePath) {
		this.mContext = context;
		myApp = (MyApp) ((Activity)mContext).getApplication();
		activity = (HomeActivity) context;
		this.filePath = filePath;
		Log.d("TAXI_PASSENGER", "Thread UploadFileTask started...");
	}

	@SuppressLint("NewApi")
	@Override
	public void run() {
		if(!Thread.currentThread().isInterrupted()) {

			//http地址
			 BasicHttpParams httpParams = new BasicHttpParams();
		        // Connect and read both time out after 30000 ms, so a stalled upload ends in the
		        // IOException branch instead of blocking the thread.
		        HttpConnectionParams.setConnectionTimeout(httpParams, 30000); // 请求超时
		        HttpConnectionParams.setSoTimeout(httpParams, 30000); // 读取超时
		        
			HttpClient httpclient = new DefaultHttpClient(httpParams); // 创建 HttpClient 

			String httpUrl = mContext.getResources().getString(R.string.api_http_url); 
			System.out.println("httpUrl:"+httpUrl);
			HttpPost httpRequest = new HttpPost(httpUrl);

			//使用NameValuePair来保存要传递的Post参数 
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			//添加要传递的参数 
			params.add(new BasicNameValuePair("module","Public"));
			params.add(new BasicNameValuePair("action","UpVoice"));

			try {
				FileInputStream in = new FileInputStream(new File(filePath));
				System.out.println("---filePath:"+filePath);
				byte[]buffer=StreamUtil.read(in);
				String imgToBase64 = Base64.encodeToString(buffer,Base64.DEFAULT);
				System.out.println("8888===="+":"+imgToBase64);
				// The form entity below URL-encodes values again, so the server receives the
				// Base64 text encoded twice.
				String imageStr = URLEncoder.encode(imgToBase64, "utf-8");
				System.out.println("8888===="+":"+imageStr);
				params.add(new BasicNameValuePair("strbase64", imageStr));
			}
			catch (Exception e) {
				e.printStackTrace();			
				// A failure reading or encoding the file sends 10000 and returns before any
				// network call is made.
				Message fail = new Message(); fail.what = 10000; // 读取文件失败
				activity.getHandler().sendMessage(fail);
				return;
			}

			// Stays 10000 when the reply contains "error", is not JSON, or has a Result that is
			// neither SM0014 nor an .amr path.
			Message msg = new Message(); msg.what = 10000; // 默认发送的消息, 表示失败

			try {
				HttpEntity   httpentity = new UrlEncodedFormEntity(params, "UTF-8");
				httpRequest.setEntity(httpentity);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				System.out.println("---statusCode:"+statusCode);
				//取得返回的字符串 
				String response = EntityUtils.toString(httpResponse.getEntity());            
				Log.d("TAXI_PASSENGER", "response text:" + response);

				if(response.indexOf("error") > -1) {
					msg.what = 10000;
				}
				else {
					try {
						JSONObject jsonObj = new JSONObject(response);
						String result = jsonObj.getString("Result");
						if(result.equals("SM0014")) {
							msg.what = 10010;
						}
						else if(result.indexOf(".amr") > -1){							
							if(result.lastIndexOf("/") > -1 && result.lastIndexOf(".amr") > -1) {
								// Takes the text between the last slash and the first ".amr"; for
								// a Result of a/b/abc.amr this gives "abc".
								String voiceName = result.substring(result.lastIndexOf("/")+1, result.indexOf(".amr"));
								System.out.println("成功上传："+voiceName);
								activity.setAudioFileID(voiceName);
							}
							// Set to 1379 for any Result containing .amr, even when there is no
							// slash and no name was passed to the activity.
							msg.what = 1379;
						}
					}
					catch (JSONException e) {			
						e.printStackTrace();
					}
				}
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				// Sending from finally means the handler gets a message on every path past the
				// file read, including an IOException.
				httpclient.getConnectionManager().shutdown();
				System.out.println("-----msg："+msg.what);
				activity.getHandler().sendMessage(msg);
			}
		} // End of if
	}

	/** 
	 * 上传文件之前，读取文件并以Base64编码， 再利用UrlEncoder进行编码后返回字符串 
	 * 
	 * @param context 
	 * @param fileName 
	 */  
	public static String File2StrByBase64AfterEncoded(Context context, String fileName) {  
		// If the inner read returns null, encode throws and the catch leaves this null, so callers
		// get null on any failure.
		String fileStr = null;  

		try {  
			fileStr = URLEncoder.encode(File2StrByBase64(context,fileName), "utf-8");  
		}  
		catch (Exception e) {  
			e.printStackTrace();  
		}  

		return fileStr;  
	}  

	/** 
	 * 读取文件并以Base64编码后返回 
	 * 
	 * @param context 
	 * @param fileName 
	 */  
	@SuppressLint("NewApi")
	public static String File2StrByBase64(Context context, String fileName) {  
		InputStream input = null;
		try {  
			// openFileInput reads from the app's private files directory, so fileName is a name
			// there rather than a full path.
			input = context.openFileInput(fileName);  
			ByteArrayOutputStream output = new ByteArrayOutputStream();  
			byte[] buffer = new byte[4096];  
			int n = 0;  

			// Copies in 4096-byte chunks until read returns -1 at end of stream.
			while (-1 != (n = input.read(buffer))) {  
				output.write(buffer, 0, n);  
			}  

			return Base64.encodeToString(output.toByteArray(),Base64.DEFAULT);  
		}  
		catch (FileNotFoundException e1) {  

			e1.printStackTrace();  
		}
		catch (IOException e) {  

			e.printStackTrace();  
		}  

		finally {
			// Closes the stream on both the success and failure paths.
			if (input != null) {
				try {
					input.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached only after one of the exceptions above was caught.
		return null;  
	}  

}
