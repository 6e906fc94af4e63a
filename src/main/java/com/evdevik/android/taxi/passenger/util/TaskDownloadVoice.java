/*
 * Downloads the voice file named in a received chat message, stores it in the sender's chat-log
 * folder, saves it as an unread message, and then either alerts the user or adds it to the open
 * conversation. run does all of this on its calling thread: the HTTP fetch, the file write, the
 * save through MyApp, and the broadcasts. If the download or the write fails, run logs it and
 * returns, so nothing is saved and no one is alerted.
 */
package com.evdevik.android.taxi.passenger.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.im.ActivityFormClient;
import com.evdevik.android.taxi.passenger.im.Msg;
import com.evdevik.android.taxi.passenger.im.ServiceIm;
import com.evdevik.android.taxi.passenger.im.TimeRender;

import org.jivesoftware.smack.packet.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * 下载收到的语音消息（正文为"--*"加语音文件名），存入聊天记录并提示，与ServiceIm处理文本消息相同
 */
public class TaskDownloadVoice implements Runnable, Constant {
	private static final String LOGTAG = LogUtil.makeLogTag(TaskDownloadVoice.class);

	private final Context mContext;
	private final MyApp myApp;
	private final Time time;
	private final Message message;
	private final String phone;
	private final String type;
	private final int userId;

	/**
	 * @param time 收到消息的时间
	 * @param phone 对方手机号
	 * @param type 对方用户类型："1"乘客，"2"司机
	 * @param userId 对方在本地联系人中的用户ID，用于语音目录
	 */
	public TaskDownloadVoice(Context context, Time time, Message message, String phone, String type, int userId) {
		this.mContext = context;
		this.myApp = (MyApp) context.getApplicationContext();
		this.time = time;
		this.message = message;
		this.phone = phone;
		this.type = type;
		this.userId = userId;
	}

	@Override
	public void run() {
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		// The body starts with the three-character "--*" prefix, so "--*a.amr" gives "a.amr".
		String fileName = message.getBody().substring(3);
		// Same folder layout as the recordings of ActivityFormClient: ChatLogs/<p|d><user id>/
		File dir = new File(Environment.getExternalStorageDirectory(), mContext.getString(R.string.app_name)
				+ File.separator + "ChatLogs" + File.separator + ("1".equals(type) ? "p" : "d") + userId);
		// getName keeps only the last path part, so the file lands directly in dir even when the
		// name carries folders.
		File file = new File(dir, new File(fileName).getName());
		try {
			String url = mContext.getString(R.string.api_http_url) + "/taxi_passenger/getVoice.faces?fileName="
					+ URLEncoder.encode(fileName, "utf-8");
			byte[] data = StreamUtil.get(url);
			// The folder is made only after the download returns, so a failed fetch leaves no
			// empty folder.
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.w(LOGTAG, "voice " + fileName + " failed: " + e);
			return;
		}

		// A voice message stays unread ("1") until it is played.
		long timeLong = time.toMillis(false);
		String path = file.getAbsolutePath();
		long msgId = myApp.saveMessage("1", phone, type, "2", path, "1", timeLong);
		// No chat is open, or a chat with someone else is: the chat list is refreshed and the user
		// alerted. The sender matches when its address contains the current partner's name.
		if (myApp.userNameCurrentTalkingTo == null || myApp.userNameCurrentTalkingTo.equals("")
				|| !message.getFrom().contains(myApp.userNameCurrentTalkingTo)) {
			mContext.sendBroadcast(new Intent(ACTION_UPDATE_CHAT_LIST));
			// Inside the chat screen only the alert plays; elsewhere a notification that opens
			// that screen is posted.
			if (myApp.currentActivity.equals(ActivityFormClient.class.getName())) {
				myApp.NotificationAlert();
			} else {
				myApp.sendNotification(mContext.getString(R.string.app_name) + " 新消息提示", "[语音]",
						ActivityFormClient.class.getName(), ServiceIm.class.getName(), 1);
			}
		} else {
			// The sender's chat is open, so the message joins the shown list under the id
			// saveMessage returned, and the screen is told to redraw.
			myApp.listMsg.add(new Msg((int) msgId, phone, path, TimeRender.getDate(time), "IN", true, true,
					timeLong + ""));
			mContext.sendBroadcast(new Intent(ACTION_RECEIVERD_NEW_MESSAGE));
			myApp.NotificationAlert();
		}
	}
}
