/*
 * Records a voice taxi order and places it. Holding the voice button sends message 6001 to start
 * an AMR recording, and releasing it sends 6007 to stop; both are handled in handleMessage on the
 * UI thread. A ten-second CountDownTimer caps the length and tracks elapsed time. The finished
 * file, whose path is kept in amrFileName, can be replayed or uploaded by a TaskUploadVoice
 * thread. A 4007 reply carrying the stored path fills in the current order and starts a
 * NewOrderTask, whose result codes close the progress dialog. A shared Timer ticks timeFirst once
 * a second for both the recording and the playback displays.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.AddressInfo;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.task.NewOrderTask;
import com.evdevik.android.taxi.passenger.util.CommEnum;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.TaskUploadVoice;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class OrderVoiceActivity extends Activity implements Constant,Handler.Callback{
	private LinearLayout closeLayout;
	private LinearLayout voiceLayout;
	private RelativeLayout loadingLayout;
	private LinearLayout playingLayout;
	private LinearLayout submitLayout;
	private LinearLayout cancelLayout;
	private RelativeLayout doPlayLayout;
	private TextView voiceTimeTv;
	private TextView noticeTv;
	private TextView recordTimeTv;
	private Handler handler;
	private String audioFileID;
	private MyApp myApp;
	/**
	 * Background task thread; starting an upload or an order interrupts the previous thread if it
	 * is still alive.
	 */
	Thread thread ;
	private String amrFileName;
	/**
	 * isRunning lets the timer tick change timeFirst; isRecord picks counting up (recording) or
	 * down (playback).
	 */
	private boolean isRunning= false;
	private boolean isRecord = false;
	private int timeFirst = 0;
	private MediaRecorder iMediaRecorder;
	private boolean isSDCardExit;
	private File iRecAudioDir;
	private File iRecAudioFile;
	private String iTempFileNameString;
	private TextView shitingTv;
	private MediaPlayer mp;
	/**
	 * Runs task once a second from onCreate until onDestroy cancels it.
	 */
	Timer timer = new Timer();
	ProgressDialog dialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_voice);
		myApp = (MyApp) this.getApplication();
		handler = new Handler(this);
		findView();
		setListen();
		timer.schedule(task, 1000, 1000);
	}
	
	public void findView(){
		closeLayout = (LinearLayout)this.findViewById(R.id.closeLayout);
		voiceLayout = (LinearLayout)this.findViewById(R.id.voiceLayout);
		loadingLayout = (RelativeLayout)this.findViewById(R.id.loadingLayout);
		playingLayout = (LinearLayout)this.findViewById(R.id.playingLayout);
		submitLayout = (LinearLayout)this.findViewById(R.id.submitLayout);
		cancelLayout = (LinearLayout)this.findViewById(R.id.cancelLayout);
		doPlayLayout = (RelativeLayout)this.findViewById(R.id.doPlayLayout);
		voiceTimeTv = (TextView)this.findViewById(R.id.voiceTimeTv);
		recordTimeTv = (TextView)this.findViewById(R.id.recordTimeTv);
	}
	
	public void setListen() {
		closeLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		cancelLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		voiceLayout.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so ACTION_UP still reaches this listener
				// after ACTION_DOWN; with no network, each event only shows a toast and nothing is
				// recorded.
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(OrderVoiceActivity.this.getResources()
							.getString(R.string.no_network));
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						handler.sendEmptyMessage(6001);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						handler.sendEmptyMessage(6007);
					}
				}
				return true;
			}
			
		});
		doPlayLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Plays the last recording that was stopped normally; if none exists yet,
				// amrFileName is null and playAmr only shows a toast.
				playAmr(amrFileName);
			}
			
		});
		submitLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				uploadVoice();
			}
			
		});
	}
	/**
	 * Shows the progress dialog, then uploads amrFileName on a new thread; handleMessage treats
	 * 4007 as the upload's stored path and 4008 as its failure.
	 */
	public void uploadVoice(){
		showProgressDialog();
		if(thread != null && thread.isAlive()){
			thread.interrupt();
		} 
		thread = new Thread(new TaskUploadVoice(this,amrFileName,"OrderVoiceActivity"));
		thread.start();
	}
	/**
	 * Called from the 4007 case. Without a start address it only shows a toast, so the progress
	 * dialog stays up until its ten-second auto close.
	 */
	public void submitOrder(TaxiOrder order){
		System.out.println("------submitOrder-----");
		if(CommMethod.isEmpty(order.getStartAddr())){
			myApp.displayToast("当前无位置信息，请先定位。");
		}else{
		if(thread != null && thread.isAlive()){
			thread.interrupt();
		} 
		thread = new Thread(new NewOrderTask(this));
		thread.start();
		}
	}
	/**
	 * The user can cancel the dialog, and a Handler bound to the calling thread's looper also
	 * closes it after 10000 ms, even if no reply code arrives.
	 */
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss(); // 可以取消进度条
			}
		});
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				System.out.println("10秒没有回复，关闭loading");
				closeProgressDialog();
			}	
		},10000);
	}
	/**
	 * Clearing the field makes repeated calls harmless, so the delayed close and a reply code can
	 * both call this.
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	/**
	 * Exposes this activity's handler so code outside it can deliver the result codes handled
	 * below.
	 */
	public Handler getHandler() {
		return handler;
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 6001:// 开始录音
			startRecording();
			break;
		case 6007:// 停止录音
			// recordTimeLong is set by the countdown's onTick, so a release 0.6 s in leaves it
			// near 0. Such a clip is discarded: the countdown is cancelled, the recorder is
			// stopped and released, and amrFileName keeps any earlier recording.
			if(recordTimeLong<1*1000){
				myApp.displayToast("录音时间过短");
				isRunning = false;
				isRecord = false;
				if (countDownTimer != null) countDownTimer.cancel();
				 if (iMediaRecorder != null){
					 try {
						 // MediaRecorder.stop throws a RuntimeException when too little was
						 // recorded; catching it lets the recorder still be released.
						 iMediaRecorder.stop();
					 } catch (RuntimeException e) {
						 e.printStackTrace();
					 }
					 iMediaRecorder.release();
					 iMediaRecorder = null;
				 }
			}else{
				stopRecording();
			}
			break;
		case 4007:// 返回语音文件ID
			// The reply's "message" string is the uploaded voice path; a null value ends the case
			// without placing an order.
			String voicePath = msg.getData().getString("message");
			if (voicePath != null) {
				// The stored order is cleared, then read back and filled with the current address,
				// the taxi type and the voice path.
				myApp.setCurTaxiOrder(null);
				AddressInfo addr = myApp.getCurAddressInfo();
				TaxiOrder order = myApp.getCurTaxiOrder();
				if (addr != null) {
					order.setStartAddr(addr.getName());
					order.setStartLat(addr.getLati());
					order.setStartLng(addr.getLongi());
				}
				System.out.println("voicePath:" + voicePath);
				order.setType(CommEnum.OrderType.TAXI.getVaule());
				order.setVoicePath(voicePath);
				submitOrder(order);
			}
			break;
		case 4008:// 上传失败
			closeProgressDialog();
			myApp.displayToast("上传失败");
			break;
		case 4001:// 下单成功
			closeProgressDialog();
			finish();
			// finish() only schedules the close, so the waiting screen is still started.
			Intent intent = new Intent(this, OrderWaitingActivity.class);
			startActivity(intent);
			break;
		case 4003:// 下单失败
			closeProgressDialog();
			myApp.displayToast("请求失败。");
			break;
		case 20010:// 登录失败
			closeProgressDialog();
			myApp.displayToast("登录失败。");
			break;
		case 20013:// 有未完成的订单
			closeProgressDialog();
			myApp.displayAlertDialog("您有未完成订单，请先完成该订单。");
			break;
		// Passes code 705 back to the caller as this activity's result and closes it.
		case 705:
			setResult(705);
			finish();
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run afterwards, which the plain
		// Handler leaves empty.
		return false;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer ends its background thread, which would otherwise keep posting
		// ticks to the finished activity.
		timer.cancel();
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}
	/**
	 * Resets the counters, creates a .amr temp file and starts an AMR-NB microphone recorder
	 * writing to it. Any failure while configuring the recorder releases it, clears the flags and
	 * returns before the countdown starts.
	 */
	private void startRecording() {
		isRecord = true;
		isRunning = true;
		timeFirst = 0;
		try {
			// 判断是否插入SD卡
			isSDCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (isSDCardExit) {
				iRecAudioDir = Environment.getExternalStorageDirectory();
				// The directory is built from iRecAudioDir and the app name, and is only
				// created when external storage is mounted. Otherwise
				// recordDir keeps its earlier value, or null, and createTempFile then falls back to
				// the default temp directory.
				String path = iRecAudioDir.getAbsolutePath() + File.separator + this.getResources().getString(R.string.app_name) + File.separator ;
				recordDir = new File(path);
				if (!recordDir.exists()) {
					recordDir.mkdir();
				}
			}
			// createTempFile appends its own random digits after this timestamp prefix, so two
			// recordings made in the same millisecond still get distinct files.
			iTempFileNameString = CommMethod.formatDate(new Date(), "yyyyMMddHHmmssSSSS");
			System.out.println("iTempFileNameString:"+iTempFileNameString);
			iRecAudioFile = File.createTempFile(iTempFileNameString, ".amr", recordDir);
			try {
				iMediaRecorder = null;
				iMediaRecorder = new MediaRecorder();
				iMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				iMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				iMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				iMediaRecorder.setOutputFile(iRecAudioFile.getAbsolutePath());
				System.out.println("-------path:"+iRecAudioFile.getAbsolutePath());
				iMediaRecorder.prepare();
				iMediaRecorder.start();
				
			} catch (Exception e) {
				e.printStackTrace();
				if (iMediaRecorder != null) {
					iMediaRecorder.release();
					iMediaRecorder = null;
				}
				isRecord = false;
				isRunning = false;
				myApp.displayToast("无法录音，请重试。");
				return;
			}
			isStopRecord = false;
			recordTimeLong = 0;
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			// Ten-second cap. onTick stores the elapsed ms as 10000 minus the remaining time, so
			// it is 3000 when 7000 remain; onFinish stops the recording unless the user already
			// released the button.
			countDownTimer = new CountDownTimer(10000,1000){
				@Override
				public void onTick(long millisUntilFinished) {
					recordTimeLong = 1000*10 - millisUntilFinished;
				}

				@Override
				public void onFinish() {
					if(!isStopRecord){
						stopRecording();
					}
				}
				
			}.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Elapsed recording time in ms as of the countdown's last tick, checked by the 6007 case.
	 */
	private long recordTimeLong;
	private CountDownTimer countDownTimer;
	/**
	 * Set once stopRecording has stopped the recorder, so the countdown's onFinish does not stop
	 * it a second time.
	 */
	private boolean isStopRecord;
	File recordDir;
	/**
	 * Switches the UI to the playback panel showing the seconds counted and stops and releases the
	 * recorder. It then renames the temp file to a fresh timestamp name in the same folder and
	 * keeps that path in amrFileName for playback and upload.
	 */
	protected void stopRecording() {
		isRunning = false;
		isRecord = false;
		playingLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		recordTimeTv.setText(timeFirst+"\"");
		if (iRecAudioFile != null && iMediaRecorder != null) {
			iMediaRecorder.stop();
			iMediaRecorder.release();
			iMediaRecorder = null;
			isStopRecord = true;
			if (iRecAudioFile.exists()) {
				// The new name drops the random digits createTempFile added.
				String iTempFileNameString = CommMethod.formatDate(new Date(), "yyyyMMddHHmmssSSSS");
				String parentDir = iRecAudioFile.getParent();
				amrFileName = parentDir + File.separator +iTempFileNameString +".amr";
				System.out.println(amrFileName);
				File amrFile = new File(amrFileName);
				boolean renamed = iRecAudioFile.renameTo(amrFile);
				if (renamed) {
					System.out.println("修改成功!");
				} else {
					System.out.println("修改失败");
				}
			}
		}
	}
	

	public String getAudioFileID() {
		return audioFileID;
	}

	public void setAudioFileID(String audioFileID) {
		this.audioFileID = audioFileID;
	}
	
	/**
	 * 计时器任务
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// timeFirst counts up in voiceTimeTv while recording and back down in
					// recordTimeTv during playback. It restarts at 0 for each recording and at the
					// file's length for each playback.
					if (isRunning) {
						if (isRecord) {
							timeFirst++;
							voiceTimeTv.setText(timeFirst + "\"");
						}else{
							timeFirst--;
							recordTimeTv.setText(timeFirst + "\"");
						}
					}
				}
			});
		}
	};
	/**
	 * Any previous player is released first, so only one plays at a time. The countdown starts at
	 * the clip length in whole seconds (4500 ms gives 4), and the tick task lowers it each second
	 * while isRunning stays true.
	 */
	private void playAmr(String url) {
		if (url == null) {
			myApp.displayToast("语音文件不存在！");
			return;
		}
		isRunning = true;
		if (mp != null) {
			mp.release();
		}
		mp = new MediaPlayer();
		boolean prepared = false;
		try {
			mp.setDataSource(url);
			mp.prepare();
			prepared = true;
			timeFirst = mp.getDuration() / 1000;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			myApp.displayToast("语音文件不存在！");
		}
		// An exception from setDataSource or prepare leaves prepared false; the player is freed
		// and isRunning reset, so the tick does not count down.
		if (!prepared) {
			mp.release();
			mp = null;
			isRunning = false;
			return;
		}
		mp.start();
		// On completion the player frees itself and clears the field, so onDestroy and the next
		// playAmr do not release it again.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release(); // 释放资源
				OrderVoiceActivity.this.mp = null;
				isRunning = false;
				myApp.displayToast("播放结束");
			}
		});
	}
}
