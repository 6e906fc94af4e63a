/*
 * One-to-one chat screen with another user over XMPP, for text and press-and-hold voice messages.
 * onCreate reads the peer from Intent extras, opens a Smack Chat on a background thread and binds
 * the application-wide myApp.listMsg to an AdapterMsg. Each onResume refills that list with the
 * newest 20 rows for this peer from the local_msg SQLite table. Text goes straight out through
 * newchat and is stored locally. Voice runs through the handler: touches post START_RECORDING and
 * STOP_RECORDING, an AMR file is recorded and TaskUploadVoice uploads it, then the handler gets
 * 4007 or 4008 back and either sends a chat notice and stores the message or marks it failed.
 */
package com.evdevik.android.taxi.passenger.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ActivityCarFriendsDetail;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.task.SaveMessageTask;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.LogUtil;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.TaskUploadVoice;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;

public class ActivityFormClient extends Activity implements Constant {
	private final static String LOGTAG = LogUtil.makeLogTag(ActivityFormClient.class);
	/**
	 * 0x000a and 0x000b are 10 and 11, which keeps them apart from the handler's other codes 2, 3,
	 * 4, 6, 4007 and 4008.
	 */
	private final static int REQUEST_MSG_RECORD = 0x0029;
	private final static int START_RECORDING = 0x000a;
	private final static int STOP_RECORDING = 0x000b;
	private EditText msgText;
	private Button btsend;
	private Button btnSwitch;
	private BroadcastReceiver receiver;
	private TextView tvTitle;
	private ListView listview;
	private ArrayAdapter<String> iAdapter;

	private AdapterMsg adapter;
	private MyApp myApp;
	/**
	 * Both are set on the thread started by initChat. Until that thread finishes, newchat is null,
	 * so a send throws and goes down the failure path, which calls initChat again.
	 */
	ChatManager cm;
	Chat newchat;
	private ProgressBar pb;
	private Button btnRecord;
	private Dialog dlg;
	private CountDownTimer countDownTimer;

	private boolean isSDCardExit;
	private File iRecAudioFile;
	private File iRecAudioDir;
	private File iPlayFile;
	File appDir, chatLogsDir, peerChatDir;
	private ArrayList<String> iRecordFiles;
	/**
	 * Set false once recording starts and true once it is stopped, so a second stop (timer end
	 * followed by finger release) finds nothing to stop.
	 */
	private boolean isStopRecord;
	private MediaRecorder iMediaRecorder;

	/**
	 * True between onResume and onPause.
	 */
	public boolean canPlay = false;
	private String pUSERID;
	private String nickName;
	private String userName;
	private String userType;

	private LinearLayout menuContainer;
	private Button btnMenuRecord;
	private Button btnMenuDetail;
	private LinearLayout backLayout;

	private String userType2;
	/**
	 * Defaults to 0 when the extra is absent; it names the per-peer voice folder and is passed on
	 * to the detail and record screens.
	 */
	private int THE_OTHER_USER_USERID;

	private Passenger curPassenger;
	

	/**
	 * Released and set to null in onPause.
	 */
	public MediaPlayer mp;

	Drawable btnRecordDrawable;

	private final static int MAX_CHAT_LIMIT = 40;// 底层对话的最大数目
	private final static int NUM_PER_PAGE = 20;// 第一批载入的记录数目
	// Voice messages whose upload is running, by file path (the path TaskUploadVoice reports back).
	private final HashMap<String, Msg> uploadingVoices = new HashMap<String, Msg>();

	private LinearLayout btnShowMsgRecordContainer;
	private CountDownTimer countDownHideMoreMenu;

	/**
	 * Elapsed recording time in ms, updated by the countdown's onTick; STOP_RECORDING compares it
	 * with 1000 to discard very short clips.
	 */
	long recordTimeLong;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.formclient);

		myApp = ((MyApp) this.getApplication());
		curPassenger = myApp.getCurPassenger();

		this.nickName = getIntent().getStringExtra("THE_OTHER_USER_NICKNAME");
		this.userName = getIntent().getStringExtra("THE_OTHER_USER_USERNAME");
		this.pUSERID = getIntent().getStringExtra("USERID");
		this.userType = getIntent().getStringExtra("THE_OTHER_USER_USERTYPE");
		this.THE_OTHER_USER_USERID = getIntent().getIntExtra("THE_OTHER_USER_USERID", 0);
		// Type "1" maps to suffix "p" and any other value to "d"; the suffix goes into the XMPP
		// address and the voice folder name.
		this.userType2 = userType.equals("1") ? "p" : "d";

		// listMsg lives in MyApp and is shared. It is emptied here and by showMessage, which
		// refills it from the database on every onResume.
		myApp.listMsg.clear();

		Drawable drawableInComing = myApp.getDrawableInComing();
		Drawable drawableOutGoing = myApp.getDrawableOutGoing();

		// For the system contact (username contains the system phone and type is "1"), incoming
		// bubbles use the launcher icon instead of the usual picture.
		if (this.userName.contains(myApp.getSystemChatInfoPhone()) && this.userType.equals("1")) {
			drawableInComing = this.getResources().getDrawable(R.drawable.ic_launcher);
		}
		// 建立链接
		this.initChat();
		findViews();

		// The header is added before setAdapter, which older ListView versions require.
		listview.addHeaderView(btnShowMsgRecordContainer);

		adapter = new AdapterMsg(this, myApp.listMsg, drawableInComing, drawableOutGoing);
		listview.setAdapter(adapter);

		tvTitle.setText(this.nickName);

		updateAllTxtRecordRead();

		setListeners();

		// The receiver object must exist before registerReceiver passes it to the system.
		initReceiver();

		registerReceiver();

	}

	/**
	 * Builds the peer address as userName + userType2 + "@" + the openfire_name string, e.g.
	 * "alice" with type "1" gives "alicep@" plus that server name. The connection is fetched off
	 * the UI thread, and no message listener is attached to this chat.
	 */
	private void initChat() {
		new Thread() {
			public void run() {
				cm = XmppTool.getConnection().getChatManager();
				System.out.println("建立链接--------" + userName + userType2 + "@"
						+ ActivityFormClient.this.getResources().getString(R.string.openfire_name));
				newchat = cm.createChat(userName + userType2
						+ "@"
						+ ActivityFormClient.this.getResources().getString(
								R.string.openfire_name), null);
			}
		}.start();
	}

	/**
	 * Creates the folder chain app name / ChatLogs / suffix+peer id on external storage, records
	 * into a temp file there and starts the recorder. Any failure is printed and the recorder is
	 * released.
	 */
	private void startRecording() {
		btnRecord.setText(getResources().getString(R.string.let_go_to_send));

		try {

			isSDCardExit = Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED);
			if (isSDCardExit) {
				iRecAudioDir = Environment.getExternalStorageDirectory();

				String appPath = iRecAudioDir.getAbsolutePath()
						+ File.separator + this.getResources().getString(R.string.app_name)
						+ File.separator;
				String chatLogsPath = appPath + "ChatLogs" + File.separator;
				String peerChatPath = chatLogsPath + userType2 + THE_OTHER_USER_USERID + File.separator;

				appDir = new File(appPath);
				chatLogsDir = new File(chatLogsPath);
				peerChatDir = new File(peerChatPath);

				// mkdir creates one level only, so each branch creates the missing level and every
				// level below it, parents first.
				if (!appDir.exists()) {
					appDir.mkdir();
					chatLogsDir.mkdir();
					peerChatDir.mkdir();
				} else if (!chatLogsDir.exists()) {
					chatLogsDir.mkdir();
					peerChatDir.mkdir();
				} else if (!peerChatDir.exists()) {
					peerChatDir.mkdir();
				}
			}

			iTempFileNameString = new Date().getTime() + "d"; // 以时间定义文件名
			// If storage is not mounted, peerChatDir keeps its earlier value. While it is still null,
			// createTempFile uses the default temp directory.
			iRecAudioFile = File.createTempFile(iTempFileNameString, ".amr", peerChatDir);

			// MediaRecorder needs this order: source, output format, encoder, output file,
			// prepare, start.
			iMediaRecorder = new MediaRecorder(); // new出MediaRecorder对象
			iMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			iMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			iMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			iMediaRecorder.setOutputFile(iRecAudioFile.getAbsolutePath());
			iMediaRecorder.prepare(); // 准备录制
			iMediaRecorder.start(); // 开始录制
			isStopRecord = false;
		} catch (Exception e) {
			e.printStackTrace();
			if (iMediaRecorder != null) {
				iMediaRecorder.release();
				iMediaRecorder = null;
			}
		}

	}

	private String iTempFileNameString;

	/**
	 * Stop recording.
	 */
	protected void stopRecording(boolean bUpload) {
		// Runs only while a recording is live. If stop throws (for example when almost no audio
		// was captured), the clip is not uploaded.
		if (iRecAudioFile != null && iMediaRecorder != null && !isStopRecord) {
			try {
				iMediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
				bUpload = false;
			}
			// The recorder is released whether or not stop succeeded, and the button text returns
			// to the idle label.
			iMediaRecorder.release();
			iMediaRecorder = null;
			btnRecord.setText(getResources().getString(R.string.press_to_record));
			isStopRecord = true;

			// 开启上传线程
			if (bUpload == true) {

				Time currentTime = new Time();
				currentTime.setToNow();

				// The message is added before the upload thread starts and kept by its file path.
				// Handler cases 4007 and 4008 find it by that path to set its status to "2" or "3",
				// even when the list has been trimmed or reloaded meanwhile.
				myApp.listMsg.add(new Msg(0, userName, iRecAudioFile.getAbsolutePath(),
						TimeRender.getDate(currentTime), "OUT", true, false,
						currentTime.toMillis(false) + "", "1"));
				uploadingVoices.put(iRecAudioFile.getAbsolutePath(), myApp.listMsg.get(myApp.listMsg.size() - 1));
				adapter.notifyDataSetChanged();

				// The index passed is the message's position at this moment; trimming can later
				// shift it.
				new Thread(new TaskUploadVoice(this, iRecAudioFile.getAbsolutePath(),
						(myApp.listMsg.size() - 1))).start();

			} else {
				// Discarded or failed clips are deleted so no stray file stays in the peer folder.
				iRecAudioFile.delete();
			}

		}
	}

	/**
	 * Shows the recording dialog with a 60-second countdown ticking each second. For example, a
	 * tick with 58500 ms left sets recordTimeLong to 1500 and shows "58".
	 */
	private void showDialogRecording() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.recording,
				(ViewGroup) findViewById(R.id.dialog));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setView(layout);

		final TextView tvETA = (TextView) layout.findViewById(R.id.tvETA);
		dlg = builder.create();
		dlg.show();

		countDownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				recordTimeLong = 60000 - millisUntilFinished;
				tvETA.setText(millisUntilFinished / 1000 + "");

			}

			@Override
			public void onFinish() {
				// At the 60-second limit the clip is uploaded and the button tint reset. The
				// STOP_RECORDING posted when the finger lifts afterwards then finds no live
				// recorder, and cancelling the dialog again does no harm.
				stopRecording(true);
				btnRecord.cancelLongPress();
				btnRecordDrawable.setColorFilter(new PorterDuffColorFilter(Color
						.parseColor("#E7E7E7"), PorterDuff.Mode.MULTIPLY));
				btnRecord.setBackgroundDrawable(btnRecordDrawable);
				dlg.cancel();

			}
		};
		countDownTimer.start();
	}

	/**
	 * Stops the countdown so onFinish cannot fire after a manual stop; dlg must already exist,
	 * which holds because START_RECORDING is queued before STOP_RECORDING.
	 */
	public void closeDialgRecoding() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		dlg.cancel();

	}

	/**
	 * Codes: 2 shows the progress bar, 3 sets progress from arg1, 4 and 6 hide it, 4007 (from
	 * TaskUploadVoice) marks a voice message sent (status "2") and 4008 marks it failed ("3").
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
					// The bar is reset only when hidden, so repeated code 2 messages do not
					// restart progress.
					if (pb.getVisibility() == View.GONE) {
						pb.setMax(100);
						pb.setProgress(0);
						pb.setVisibility(View.VISIBLE);
					}
				break;
			case 3:
				pb.setProgress(msg.arg1);
				break;
			case 4:
				pb.setVisibility(View.GONE);
				break;
			case 6:
				pb.setVisibility(View.GONE);
				System.out.println("-----发送成功----");
				break;
			case START_RECORDING:
				// Recording starts before the dialog appears; both follow the ACTION_DOWN that
				// posted this code.
				startRecording();
				showDialogRecording();
				break;
			case STOP_RECORDING:
				// 检查时间，如果过短，提示
				if (recordTimeLong < 1000) {
					
					// For example, a release at 800 ms shows the toast and deletes the clip, while
					// 1500 ms uploads it.
					ActivityFormClient.this.myApp.displayToast("录音时间过短");
					
					stopRecording(false);

				} else {
					stopRecording(true);
				}

				closeDialgRecoding();

				break;
			case 4007:
				Bundle data = msg.getData();
				Msg m = uploadingVoices.remove(data.getString("path"));
				// Found by path, so the right message is updated even if its list position moved
				// during the upload.
				m.setStatus("2");

				// Trimming keeps at most MAX_CHAT_LIMIT (40) entries.
				while (myApp.listMsg.size() > MAX_CHAT_LIMIT) {
					myApp.listMsg.remove(0);
				}

				adapter.notifyDataSetChanged();

				try {
					// After the voice upload succeeds, the chat carries "--*" and the file name from
					// the bundle, as ServiceIm reads voice. The local record stores the file path
					// with message type "2" and the original timestamp.
					newchat.sendMessage("--*" + data.getString("message"));

					myApp.saveMessage("2", userName, userType,
							"2", data.getString("path"), "2", Long
									.parseLong(m.getStrTimeLong()));

				} catch (XMPPException e) {
					// Upload succeeded but the chat notice failed: the same message turns from "2"
					// to "3" and the chat is rebuilt.
					e.printStackTrace();
					m.setStatus("3");
					adapter.notifyDataSetChanged();
					initChat();
				} catch (Exception e) {
					e.printStackTrace();
					m.setStatus("3");
					adapter.notifyDataSetChanged();
					initChat();
				}
				break;
			case 4008:
				Bundle data2 = msg.getData();

				// Upload failed: no chat message is sent and nothing is stored locally; only the
				// status changes.
				Msg msg2 = uploadingVoices.remove(data2.getString("path"));
				msg2.setStatus("3");

				while (myApp.listMsg.size() > MAX_CHAT_LIMIT) {
					myApp.listMsg.remove(0);
				}

				adapter.notifyDataSetChanged();
				break;
			}

		}

	};

	/**
	 * Binds the layout views and builds an empty header row in code, which onCreate adds to the
	 * list.
	 */
	public void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		findViewById(R.id.rightTv).setVisibility(View.GONE);
		listview = (ListView) findViewById(R.id.formclient_listview);
		// Always-scroll transcript mode keeps the list at the bottom as messages are added.
		listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		msgText = (EditText) findViewById(R.id.formclient_text);
		pb = (ProgressBar) findViewById(R.id.formclient_pb);

		btnRecord = (Button) findViewById(R.id.btn_record);
		btnSwitch = (Button) findViewById(R.id.btn_switch);
		btsend = (Button) findViewById(R.id.formclient_btsend);

		btnShowMsgRecordContainer = new LinearLayout(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		btnShowMsgRecordContainer.setLayoutParams(params);
		btnShowMsgRecordContainer.setGravity(Gravity.CENTER_HORIZONTAL);

		btnMenuRecord = (Button) findViewById(R.id.btn_menu_record);
		btnMenuDetail = (Button) findViewById(R.id.btn_menu_detail);
		menuContainer = (LinearLayout) findViewById(R.id.menuContainer);

		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		// The button's own background is kept so both touch handlers and the timer tint and
		// reapply this one drawable.
		btnRecordDrawable = btnRecord.getBackground();

	}

	public void setListeners() {

		// Empty input sends nothing but still clears the field. The XMPP send comes first; only if
		// the whole sequence completes without an exception is the message shown as "2" and stored
		// locally. On any exception it is shown as "3", not stored, and the chat is rebuilt.
		btsend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String msg = msgText.getText().toString();
				if (msg.length() > 0) {
					Time currentTime = new Time();
					currentTime.setToNow();
					System.out.println("msg:" + msg);
					System.out.println("TimeRender.getDate():"
							+ TimeRender.getDate(currentTime));
					try {
						newchat.sendMessage(msg);

						// Messages to the system contact are also backed up to the server on a
						// separate thread.
						if (userName.contains(myApp.getSystemChatInfoPhone())) {
							saveMessage(msg);
						}

						System.out.println("------------文本：发出 成功--------------");
						myApp.listMsg.add(new Msg(0, pUSERID, msg, TimeRender
								.getDate(currentTime), "OUT", false, false,
								currentTime.toMillis(false) + "", "2"));

						while (myApp.listMsg.size() > MAX_CHAT_LIMIT) {
							myApp.listMsg.remove(0);
						}

						adapter.notifyDataSetChanged();

						myApp.saveMessage("2", userName, userType,
								"1", msg, "2", currentTime
										.toMillis(false));
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("------------文本：发出 失败--------------");
						myApp.listMsg.add(new Msg(0, pUSERID, msg, TimeRender
								.getDate(currentTime), "OUT", false, false,
								currentTime.toMillis(false) + "", "3"));

						while (myApp.listMsg.size() > MAX_CHAT_LIMIT) {
							myApp.listMsg.remove(0);
						}

						adapter.notifyDataSetChanged();

						initChat();
					}
				}
				msgText.setText("");
			}
		});

		btnSwitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button label holds the mode: while it reads 文字 the voice button is showing,
				// so a tap switches to text input and sets the label to 语音; any other label
				// switches back to voice.
				if (btnSwitch.getText().toString().equals("文字")) {
					msgText.setVisibility(View.VISIBLE);
					btsend.setVisibility(View.VISIBLE);
					btnRecord.setVisibility(View.GONE);

					btnSwitch.setText("语音");

					InputMethodManager inputMethodManager = (InputMethodManager) ActivityFormClient.this
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(msgText, 0);

				} else {
					msgText.setVisibility(View.GONE);
					btsend.setVisibility(View.GONE);
					btnRecord.setVisibility(View.VISIBLE);

					btnSwitch.setText("文字");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// the window's token; nothing has focus until the user taps a field
					imm.hideSoftInputFromWindow(msgText.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

				}
			}

		});

		btnRecord.setOnTouchListener(new View.OnTouchListener() {

			// Finger down tints the button orange and starts recording; finger up requests the
			// stop and restores the grey tint. Returning true consumes the down event so the
			// matching up event reaches this listener.
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnRecordDrawable.setColorFilter(new PorterDuffColorFilter(Color
							.parseColor("#FFA300"), PorterDuff.Mode.MULTIPLY));
					btnRecord.setBackgroundDrawable(btnRecordDrawable);

					handler.sendEmptyMessage(START_RECORDING);

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.sendEmptyMessage(STOP_RECORDING);
					btnRecordDrawable.setColorFilter(new PorterDuffColorFilter(Color
							.parseColor("#E7E7E7"), PorterDuff.Mode.MULTIPLY));
					btnRecord.setBackgroundDrawable(btnRecordDrawable);

				}
				return true;
			}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});

		btnMenuRecord.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Passes the same peer identity this screen received and hides the menu
				// afterwards.
				Intent i = new Intent(ActivityFormClient.this, ActivityMsgRecord.class);
				i.putExtra("USERID", pUSERID);
				i.putExtra("THE_OTHER_USERNAME", userName);
				i.putExtra("THE_OTHER_USERTYPE", userType);
				i.putExtra("THE_OTHER_USER_NICKNAME", nickName);
				i.putExtra("THE_OTHER_USER_USERID", THE_OTHER_USER_USERID);
				startActivityForResult(i, REQUEST_MSG_RECORD);

				menuContainer.setVisibility(View.GONE);

			}
		});

		btnMenuDetail.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Details open only for type "1" peers; the menu closes either way.
				if (userType.equals("1")) {
					Intent i = new Intent(ActivityFormClient.this,
							ActivityCarFriendsDetail.class);
					i.putExtra("car_friends_id", THE_OTHER_USER_USERID);
					startActivity(i);
				}

				menuContainer.setVisibility(View.GONE);
			}
		});

	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// Any broadcast with this action only redraws the current list; it does not reload from
		// the database.
		filter.addAction("com.suoxun.android.taxi.passenger.action.receiver_new_message");
		registerReceiver(receiver, filter);
	}

	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registration done in onCreate.
		unregisterReceiver(receiver);
	}

	public void onResume() {
		super.onResume();
		// Tells MyApp which peer address and screen are in front; onPause clears both to empty
		// strings.
		myApp.userNameCurrentTalkingTo = userName + userType2 + "@"
				+ getResources().getString(R.string.openfire_name);
		myApp.currentActivity = ActivityFormClient.class.getName();
		canPlay = true;

		// Reloading here shows messages stored while the screen was paused.
		showMessage();

	}

	public void onPause() {
		super.onPause();

		myApp.userNameCurrentTalkingTo = "";
		myApp.currentActivity = "";
		canPlay = false;

		// The player is released so no playback continues once the screen leaves the foreground.
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}

	private void initReceiver() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent intent) {
				adapter.notifyDataSetChanged();

			}

		};
	}

	/**
	 * Refills listMsg with the newest NUM_PER_PAGE rows for this peer and this passenger, oldest
	 * first, then scrolls to the end.
	 */
	private void showMessage() {
		myApp.listMsg.clear();
		DatabaseHelper dh = null;
		SQLiteDatabase db = null;
		Cursor c0 = null;
		Cursor c = null;

		try {
			dh = new DatabaseHelper(this, "suoxun_database", 1);
			db = dh.getWritableDatabase();

			// The first query only counts the matching rows to find the page start.
			c0 = db.query("local_msg", new String[] { Constant.TABLE_COL.ID },
					Constant.TABLE_COL.USER_ID + "=? and " + Constant.TABLE_COL.USER_TYPE + " = ? and " + Constant.TABLE_COL.MY_USER_ID
							+ " =? ", new String[] { userName, userType, curPassenger.getId() }, null,
					null, null);

			// limit 和offset 可用于分页
			int startOffset = c0.getCount() - NUM_PER_PAGE;

			// Example: 53 rows give offset 33 and limit "33,20", rows 34 to 53 in id order; 12
			// rows give -8, clamped to 0, so all 12 load.
			if (startOffset < 0) {
				startOffset = 0;
			}

			c = db.query("local_msg", new String[] { Constant.TABLE_COL.ID,
					Constant.TABLE_COL.SOURCE_TYPE, Constant.TABLE_COL.USER_TYPE,
					Constant.TABLE_COL.USER_ID, Constant.TABLE_COL.MSG_TYPE,
					Constant.TABLE_COL.MSG_CONTENT, Constant.TABLE_COL.UNREAD,
					Constant.TABLE_COL.TIME }, Constant.TABLE_COL.USER_ID
					+ "=? and " + Constant.TABLE_COL.USER_TYPE
					+ " = ? and " + Constant.TABLE_COL.MY_USER_ID + " =? ", new String[] {
					userName, userType , curPassenger.getId() + "" }, null, null, Constant.TABLE_COL.ID
					+ " asc", startOffset + "," + NUM_PER_PAGE);

			while (c.moveToNext()) {

				int id = c.getInt(c.getColumnIndex(Constant.TABLE_COL.ID));
				String sourceType = c.getString(c
						.getColumnIndex(Constant.TABLE_COL.SOURCE_TYPE));

				String strUserType = c.getString(c
						.getColumnIndex(Constant.TABLE_COL.USER_TYPE));

				String userId = c.getString(c.getColumnIndex(Constant.TABLE_COL.USER_ID));

				String msgType = c.getString(c.getColumnIndex(Constant.TABLE_COL.MSG_TYPE));

				String msgContent = c.getString(c
						.getColumnIndex(Constant.TABLE_COL.MSG_CONTENT));

				String unRead = c.getString(c.getColumnIndex(Constant.TABLE_COL.UNREAD));

				String time = c.getString(c.getColumnIndex(Constant.TABLE_COL.TIME));

				System.out.println("id: " + id);
				System.out.println("sourceType: " + sourceType);
				System.out.println("strUserType: " + strUserType);
				System.out.println("userId: " + userId);
				System.out.println("msgContent: " + msgContent);
				System.out.println("time: " + time);

				// Source type "1" is incoming: the sender is the stored user id and unread comes
				// from the row. Anything else is outgoing from pUSERID and is never unread.
				// Message type "2" marks voice in both cases.
				if (sourceType.equals("1")) {
					myApp.listMsg.add(new Msg(id, userId, msgContent, TimeRender
							.formatDate(time), "IN", msgType.equals("2"), unRead
							.equals("1"), time));
				} else {
					myApp.listMsg.add(new Msg(id, pUSERID, msgContent, TimeRender
							.formatDate(time), "OUT", msgType.equals("2"), false, time));

				}

			}
			adapter.notifyDataSetChanged();

		} catch (Exception e) {
			// On failure the list keeps whatever rows were added before the error, and the finally
			// block closes each resource that was opened.
			e.printStackTrace();
		} finally {
			if (c0 != null) {
				c0.close();
			}
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
			if (dh != null) {
				dh.close();
			}
		}

		// Selecting the position equal to the item count moves the list to its last row.
		listview.setSelection(adapter.getCount());
	}

	/**
	 * 将本地没有读的文本记录标记置为已读
	 */
	private void updateAllTxtRecordRead() {
		// Runs on its own thread with its own DatabaseHelper. It sets unread to "2" only for text
		// rows (message type "1") of this peer that are still "1"; voice rows keep their flags.
		new Thread() {
			@Override
			public void run() {
				DatabaseHelper dh = null;
				SQLiteDatabase db = null;

				try {
					dh = new DatabaseHelper(ActivityFormClient.this, "suoxun_database", 1);
					db = dh.getWritableDatabase();

					ContentValues cv = new ContentValues();
					cv.put(Constant.TABLE_COL.UNREAD, "2");
	
					int numRead = db.update(
							"local_msg",
							cv,
							Constant.TABLE_COL.USER_ID + "=? and " + Constant.TABLE_COL.USER_TYPE + " = ? and "
									+ Constant.TABLE_COL.MY_USER_ID + " =? and "
									+ Constant.TABLE_COL.MSG_TYPE + " =? and "
									+ Constant.TABLE_COL.UNREAD + " =? ",
							new String[] { userName, userType, curPassenger.getId() + "",
									"1", "1" });
					// numRead is the number of rows the update changed.
					Log.i(LOGTAG, "---------将" + numRead + "条未读文本记录标记为 已读 ");
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.close();
					}
					if (dh != null) {
						dh.close();
					}
				}

			}

		}.start();
	}

	/**
	 * 将本地消息备份一份到服务器
	 * 
	 * @param msg 要备份的消息
	 */
	private void saveMessage(String msg) {
		Log.i(LOGTAG, "保存到服务器");
		// The receiver address is the system phone plus "p", and the backup runs apart from the
		// XMPP send that came before it.
		new Thread(new SaveMessageTask(this, pUSERID, (myApp.getSystemChatInfoPhone() + "p"),
				msg)).start();
	}

}
