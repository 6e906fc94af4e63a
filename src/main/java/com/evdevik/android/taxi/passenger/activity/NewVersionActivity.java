/*
 * Shows an available update passed in as a serialized Version extra and downloads it on request.
 * Tapping update swaps the buttons for the progress layout and starts a plain thread running
 * downloadFile. downloadFile streams the URL into a file in the external storage root and records
 * that path in MyApp. It reports only through sendMsg, and handleMessage turns each message into
 * progress, an alert or the install step. The cancel button sets a flag that the read loop polls
 * between chunks, and a cancelled file is deleted.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Version;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class NewVersionActivity extends Activity implements Constant,Handler.Callback { 
	private MyApp myApp;
	private TextView versionText;  //新版本版本号
	private TextView sizeText;           
	private TextView updateMsgText;
	private LinearLayout notUpdateLayout;
	private LinearLayout updateLayout; 
	private LinearLayout btnLayout;
	private LinearLayout downloadingLayout;
	private Button cancelBtn;
	
	private ProgressBar downloadProgressBar;
	private TextView percentText;
	/**
	 * Bytes written so far and the Content-Length; both are set on the download thread and read on
	 * the UI thread for each DOWNLOADING message.
	 */
	private int downLoadFileSize;
    private int fileSize;
    private Handler handler;
 
    private String filename;
    /**
     * Set on the UI thread and polled by the read loop, so a cancel takes effect only after the
     * current read returns.
     */
    private boolean cancelDownload = false;
    private Version version;
    
    private final static int READY_TO_DOWNLOAD = 1230;//现在开始下载
    private final static int DOWNLOADING = 1231;//正在下载(含已下载大小消息)
    private final static int DOWNLOAD_DONE = 1232;//下载完成
    private final static int TIME_OUT = -1232;
    private final static int DOWNLOAD_ERROR = -1231;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_version);
        myApp = (MyApp) this.getApplication();
		handler = new Handler(this);
		// the back key, like "not now", lets ActivityLoad go on
		setResult(Activity.RESULT_OK);
        findViews();
        setListeners();
    }
    
    private void findViews(){
    	versionText = (TextView) this.findViewById(R.id.versionText);
    	sizeText = (TextView) this.findViewById(R.id.sizeText);
    	updateMsgText = (TextView) this.findViewById(R.id.updateMsgText);
    	notUpdateLayout = (LinearLayout) this.findViewById(R.id.notUpdateLayout);
    	updateLayout = (LinearLayout) this.findViewById(R.id.updateLayout);
    	btnLayout = (LinearLayout) this.findViewById(R.id.btnLayout);
    	downloadingLayout = (LinearLayout) this.findViewById(R.id.downloadingLayout);
    	cancelBtn = (Button)this.findViewById(R.id.cancelBtn);
    	downloadProgressBar = (ProgressBar) this.findViewById(R.id.downloadProgressBar);
    	percentText = (TextView) this.findViewById(R.id.percentText);
    	// The version comes from the launching intent; when it is absent the three texts keep the
    	// layout's defaults.
    	version = (Version) this.getIntent().getSerializableExtra("version");
    	if(version!=null){
    		versionText.setText(version.getVersionNo());
        	updateMsgText.setText(version.getIntroductions());
        	sizeText.setText(version.getFileSize());
    	}
    	
    	
    }
    
    private void setListeners(){
    	notUpdateLayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				NewVersionActivity.this.setResult(Activity.RESULT_OK);
				NewVersionActivity.this.finish();
			}
    	});
    	updateLayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				btnLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				startDownloadNewEdition();
			}
    	});
    	cancelBtn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				cancelDownload = true;
				NewVersionActivity.this.setResult(Activity.RESULT_OK);
				NewVersionActivity.this.finish();
			}
    	});
    }
    /**
     * handler was created on the UI thread in onCreate, so messages sent here from the download
     * thread are handled where views may be touched.
     */
    private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
    /**
	 * 下载客户新版本
	 */
	protected void startDownloadNewEdition() {
		// Nothing starts unless the version carries a download URL; the network work runs off the
		// UI thread.
		if (version.getDownloadHttp() != null) {
			new Thread(new Runnable() {
				public void run() {
					
					String url = version.getDownloadHttp();
					System.out.println("下载地址："+url);
					downloadFile(url);					
				}
			}).start();
		}
	}
    
	public void downloadFile(String url) { 
		
		InputStream is = null;
		
		try {
			// The file name is everything after the last slash, so a URL ending in /app/taxi.apk
			// gives taxi.apk.
			filename = url.substring(url.lastIndexOf("/")+1);
			System.out.println("filename:" + filename);
			
			URL myURL = new URL(url);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			is = conn.getInputStream();
			fileSize = conn.getContentLength();
			//根据响应获取文件大小
			Log.i("value", "length = "
					+ fileSize);
			// getContentLength gives -1 when the length is unknown; rejecting that here also keeps
			// handleMessage from dividing by zero, since DOWNLOADING is only sent after this
			// check.
			if(fileSize<=0){
				Log.d("TAXI_PASSENGER", "无法获知文件大小");
				sendMsg(DOWNLOAD_ERROR);
			}else if (is == null) {
				Log.d("TAXI_PASSENGER", "stream is null");
				sendMsg(DOWNLOAD_ERROR);
			}else {
				String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
				filename = baseDir + File.separator+filename;
				System.out.println("111file name:" + filename);
				myApp.setLocalhostFilePath(filename);
				File file = new File(filename);
				FileOutputStream fos = new FileOutputStream(file);
				try {
				byte[] buf = new byte[1024];
				downLoadFileSize = 0;
				sendMsg(READY_TO_DOWNLOAD);
				// One DOWNLOADING message is posted per chunk; the last chunk can be shorter than
				// the buffer, so only numread bytes are written.
				while (!cancelDownload) {
					int numread = (is.read(buf));
					if (numread == -1) {
						break;
					}
					fos.write(buf, 0, numread);
					downLoadFileSize += numread;
					//更新进度
					sendMsg(DOWNLOADING);
					
				}
				} finally {
					fos.close();
				}
				// A cancelled download leaves a partial file, so it is deleted and no
				// DOWNLOAD_DONE is sent.
				if(cancelDownload)
				{
					System.out.println("取消下载。");
					file.delete();
				}
				else
				{
					//通知目前已经下载完成
					sendMsg(DOWNLOAD_DONE);
				}

				is.close();
			}
		} catch (IOException e) {
			// Any IOException from connecting, reading or writing ends in DOWNLOAD_ERROR; the
			// finally block still closes the input stream.
			sendMsg(DOWNLOAD_ERROR); 
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		
	}
	public boolean handleMessage(Message msg) { 
		int tmp;
		switch(msg.what){
		case DOWNLOADING:
			// 100L makes the product a long: for 30,000,000 bytes the int product 3,000,000,000
			// would overflow. With 512,000 of 1,024,000 bytes the result is 50.
			tmp= (int) (downLoadFileSize * 100L / fileSize);
			System.out.println(tmp);
			this.refreshProgress(tmp);
			break;
		case DOWNLOAD_DONE:
			refreshProgress(100);
			// Finishing the download does not install by itself; the check in MyApp decides
			// between starting the install and asking the user to check free space.
			if(myApp.isNewEditionDownloadedSuc()){
				myApp.startInstall();
			}
			else {
				myApp.displayAlertDialog("请检查空间是否充足！");
			}
			break;
		case READY_TO_DOWNLOAD:
			myApp.displayToast("开始下载");
			break;
		case DOWNLOAD_ERROR:
			myApp.displayAlertDialog("下载失败，请稍后再试！");
			
			break;
		}
		return false;
	}
	
    public void refreshProgress(int progress){
    	
    	this.downloadProgressBar.setProgress(progress);
    	this.percentText.setText(progress+"%");
    }
    
    /**
     * Integer division gives whole kilobytes below 1 MiB, so 524288 gives 512K and 1000 gives 0K;
     * 1572864 gives 1.5M.
     */
    public String formatDataSize(int size) {
		String ret = "";
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret= String.format("%.1fM", size / (1024 * 1024.0));
		}
		return ret;
	}
}
