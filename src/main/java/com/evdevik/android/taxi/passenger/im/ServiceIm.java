/*
 * Keeps the passenger logged in to an XMPP chat server through the shared XmppTool connection, and
 * routes each incoming chat message. onStartCommand starts a background login thread, which
 * reports OK or ERROR to the service's Handler, so handleMessage runs on the thread that built
 * that Handler. On OK, setReceiveMessageListener registers one ChatManagerListener. That listener
 * sorts each message into driver accept, driver cancel, payment or plain chat, and hands it to
 * MyApp, broadcasts or worker tasks. On ERROR the connection is closed and startReconnectionThread
 * runs a fresh ReLoginImThread. onCreate must run first, because the other methods use the fields
 * it sets.
 */
package com.evdevik.android.taxi.passenger.im;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.LogUtil;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.MyUtil;
import com.evdevik.android.taxi.passenger.util.TaskDownloadVoice;
import com.evdevik.android.taxi.passenger.util.TaskGetChattingUserInfo;

import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * Implements Handler.Callback so that the Handler built in onCreate delivers login results to
 * handleMessage.
 */
public class ServiceIm extends Service implements Constant,Handler.Callback{
	
	/** LOGCAT标签 */
	private static final String LOGTAG = LogUtil.makeLogTag(ServiceIm.class);
	
	private MyApp myApp;
	private Handler handler;
	/**
	 * Created once in onCreate and added to the connection after every successful login.
	 */
	private ConnectionListener connectionListener;
	private boolean isStop = false;
	/**
	 * Built on the first successful login and reused afterwards, so later logins register the same
	 * object again.
	 */
	ChatManagerListener chatManagerListener;
	private ChatManager cm;
	/**
	 * Holds the current re-login thread; startReconnectionThread replaces it once the old one has
	 * finished.
	 */
	private Thread reconnection;
	private ActivityManager activityManager;
	private String packageName;
	
	public ServiceIm() {
	}

	@Override
	public void onCreate() {
		Log.i(LOGTAG, "----ServiceIm 启动-----") ;

		this.myApp = (MyApp) getApplication();
		// Handler(this) binds to the looper of the thread running onCreate, which is the main
		// thread for a Service, so handleMessage runs there.
		this.handler = new Handler(this);
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		packageName = getPackageName();
		connectionListener = new PersistentIMConnectionListener(this,myApp);
		reconnection = new ReLoginImThread(this);
		// Sets the passenger's own chat avatar up front from the account data held by MyApp.
		setOutgoingDrawable();
	}
		
	public ConnectionListener getConnectionListener()
	{
		return this.connectionListener;
	}

	public Handler getHandler(){
		return this.handler;
	}

	public void startReconnectionThread()
	{
		synchronized(reconnection)
		{
			// Starts a new attempt only when none is running, so repeated failures do not stack up
			// re-login threads.
			if(!reconnection.isAlive())
			{
				try {
					// Closes the current connection before the new attempt starts.
					XmppTool.closeConnection();
					// a Thread runs only once: each re-login gets a new one
					reconnection = new ReLoginImThread(this);
					reconnection.setName("Im reLogin Thread");
					reconnection.start();
				} catch (IllegalThreadStateException ex) {
					// 已经启动了
					Log.i(LOGTAG, "线程重复 start ，忽略");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	}
//	头像
	private void setOutgoingDrawable()
	{
		String[] account = this.myApp.getAccount();
		// account[5] is used as an image file path; when it is empty, a default avatar is chosen
		// by the gender value in account[7].
		if(account[5].equals(""))
		{
			if ("女".equals(account[7]))
				//默认女性头像
				myApp.setDrawableOutGoing(getResources().getDrawable(R.drawable.female));
			else
				//默认男性头像
				myApp.setDrawableOutGoing(getResources().getDrawable(R.drawable.male));
		}
		else
		{
			Log.d("TAXI_PASSENGER","----------account[5]:" + account[5]);
			Bitmap  bitmap  = BitmapFactory.decodeFile(account[5]);
			myApp.setDrawableOutGoing(new BitmapDrawable(bitmap));
		}
		Log.i(LOGTAG, "------------ 成功设置我的聊天头像 -----------");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so it returns no binder.
		return null;
	}

	//启动登录
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("TAXI_PASSENGER", "-----------------ServiceIm  onStartCommand()");
		// Each start command launches a new login thread; if the connection already has a user,
		// that thread only re-sends presence and re-registers the listeners.
		loginInstantMessenger() ;
		
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		XmppTool.closeConnection();
		isStop = true;
		super.onDestroy();
	}
	
	//处理登录结果
	public boolean handleMessage(Message msg) {
		// Receives the what code that the login thread posted through handler.
		switch(msg.what)
		{
			//登录成功
			case LoginInstantMessenger.OK:
				System.out.println("----- LoginInstantMessenger.OK ----------");
				setReceiveMessageListener();
				break;
			//登录失败
			case LoginInstantMessenger.ERROR:
				System.out.println("----- LoginInstantMessenger.ERROR ----------");
				XmppTool.closeConnection();
				Log.i(LOGTAG, "---loginInstantMessenger Result:ERROR---") ;
				// Reconnects only if the connection still has no logged-in user after the close.
				if(XmppTool.getConnection().getUser() == null)
				{
					startReconnectionThread();
				}
				break;
		}
		// Returning false lets the Handler fall back to its own handleMessage, which a plain
		// Handler leaves empty.
		return false;
	}
	
	//从服务器登录
	protected void loginInstantMessenger() {
		Log.i(LOGTAG, "---loginInstantMessenger()-------") ;
		// The login runs on its own thread because Smack's login and sendPacket block on the
		// network; the outcome returns through handler.
		Thread conn = new Thread(){
			public void run()
			{
				try{
					// If MyApp reports no logged-in passenger, nothing is posted to handler, so
					// neither listener setup nor reconnect follows.
					if(myApp.isLogin())
					{
						Passenger passenger = myApp.getCurPassenger();
						System.out.println("passenger.getPhoneNum():" + passenger.getPhoneNum());
						// The login call is skipped when the connection already has a user.
						if(XmppTool.getConnection().getUser() == null)
						{
							// The XMPP username is the phone number plus "p"; for example, phone
							// 13800000000 logs in as 13800000000p.
							XmppTool.getConnection().login(passenger.getPhoneNum()+"p", passenger.getPassword()) ;
							Log.i(LOGTAG, "newly logged in ");
						}
						else
							Log.i(LOGTAG, "already Logged in ");
						Log.i(LOGTAG, "Logged in as " + XmppTool.getConnection().getUser());
						Presence presence = new Presence(Presence.Type.available);
						XmppTool.getConnection().sendPacket(presence);
						XmppTool.getConnection().addConnectionListener(connectionListener);
						Log.i(LOGTAG, "---loginInstantMessenger Result:OK---") ;
						handler.sendEmptyMessage(LoginInstantMessenger.OK);
					}
				} catch (XMPPException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LoginInstantMessenger.ERROR) ;
				} catch (Exception e) {
					handler.sendEmptyMessage(LoginInstantMessenger.ERROR) ;
				}
			}
		};
		conn.start();
	}

	/**
	 * Called on each OK result; it fetches the ChatManager and registers the listener on a
	 * background thread.
	 */
	protected void setReceiveMessageListener() {
		cm = null;
		//注册Message Lisener用于接收服务器端发来的通知
		Thread addlistener = new Thread(new Runnable(){
			public void run(){
				cm = XmppTool.getConnection().getChatManager();
				// The listener is built only once, on the first call.
				if(chatManagerListener == null)
				{
					chatManagerListener = new ChatManagerListener(){
						@Override
						public void chatCreated(Chat chat,
								boolean createdLocally) {
							chat.addMessageListener(new MessageListener(){
								public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
									String openfireName = getResources().getString(R.string.openfire_name);
									//如果是系统消息或发送者不是12位账号，则改为系统客服账号
									if(message.getFrom().equals(openfireName) || 
											message.getFrom().substring(0, message.getFrom().indexOf("@")).length() != 12)
									{
										message.setFrom(myApp.getSystemChatInfoPhone()
												+ "p@" + openfireName
												+ "/Smack");
									}
									// 当前时间
									Time mTime = new Time();
									mTime.setToNow();	
									Intent it = null;
									System.out.println("------------文本：收到--------------");
									System.out.println("message.getFrom():" + message.getFrom());
									System.out.println("message.getBody():" + message.getBody());
									// Characters 0 to 10 give the phone number, and character 11
									// gives the type letter that MyUtil.getUserType maps; from
									// 13800000000p@host the number is 13800000000 and the type
									// comes from "p".
									final String phoneNumber = message.getFrom().substring(0, 11);
									final String phoneType = MyUtil.getUserType(message.getFrom().substring(11, 12));
									// A result of 0 means there is no local contact row; see
									// getUserIdFromLocal.
									final int userId = getUserIdFromLocal(phoneNumber, phoneType);
									
									// Properties choose the message kind; if several are set,
									// accept is checked first, then cancel, then pay.
									Object objAcceptOrder = message.getProperty("accept_order");
									Object objCancelOrder = message.getProperty("driver_cancel_order");
									Object objPayOrder = message.getProperty("pay_order");
									//收到司机抢单信息
									if(objAcceptOrder != null)
									{
										//程序在后台，启动应用
										if(myApp.isBackground())
										{
											myApp.setReceiveDriverResponse(objAcceptOrder.toString());
											Intent intenHome = new Intent(MyApp.getAppContext(), com.evdevik.android.taxi.passenger.activity.HomeActivity.class);
						    				intenHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											MyApp.getAppContext().startActivity(intenHome);
										}
										//程序在前台，发送广播
										else
										{
											// In the foreground the payload goes out in a
											// broadcast instead.
											it = new Intent("reveive_driver_resopnse_success");
											it.putExtra("response_for_new_order", objAcceptOrder.toString());
											it.putExtra("result", "driver_response"); // as ThreadManager sends it
											myApp.sendBroadcast(it);
										}
									}
									//收到司机取消单信息
									else if(objCancelOrder != null)
									{
										if(myApp.isBackground())
										{
											myApp.setDriverCancel(objCancelOrder.toString());
											Intent intent = new Intent(MyApp.getAppContext(), com.evdevik.android.taxi.passenger.activity.HomeActivity.class);
						    				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											MyApp.getAppContext().startActivity(intent);
										}
										else
										{
											it = new Intent("receive_driver_cancel_order");
											it.putExtra("response_for_new_order", objCancelOrder.toString());
											myApp.sendBroadcast(it);
										}
									}
									//收到付款信息
									else if(objPayOrder != null)
									{
										// Payment info opens HomeActivity whether the app is in
										// the foreground or not.
										myApp.setPayOrder(objPayOrder.toString());
										Intent intent = new Intent(MyApp.getAppContext(), com.evdevik.android.taxi.passenger.activity.HomeActivity.class);
					    				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										MyApp.getAppContext().startActivity(intent);
									}
									//没收到付款信息
									else 
									{			
										//本地没有该联系人，需要从服务器获取
										if(userId == 0)
										{
											// 系统自己
											if(message.getFrom().equals(myApp.getSystemChatInfoPhone() + "p@"+ openfireName + "/Smack"))
											{
												/**
												 * 向数据库插入此系统账号
												 */
												SQLiteDatabase dbread = null;
												DatabaseHelper mDatabaseHelper = null;
												try {
													// getReadableDatabase normally returns the same
													// writable database, so the insert below takes
													// effect.
													mDatabaseHelper = new DatabaseHelper(ServiceIm.this, "suoxun_database", 1);														
													dbread = mDatabaseHelper.getReadableDatabase();
													ContentValues values = new ContentValues();
													values.put(Constant.TABLE_USER_COL.USER_ID, myApp.getSystemChatInfoId());
													values.put(Constant.TABLE_USER_COL.NICKNAME, "示例客服");
													values.put(Constant.TABLE_USER_COL.USER_GENDER, "1");
													values.put(Constant.TABLE_USER_COL.USER_TYPE, "1");
													values.put(Constant.TABLE_USER_COL.USER_PHONE_NUM, myApp.getSystemChatInfoPhone());
													values.put(Constant.TABLE_USER_COL.USER_IMAGE_TYPE, "jpg");
													dbread.insert("contact_user", null, values);	
												} catch (Exception e) {
													e.printStackTrace();
												} finally {
													if(dbread != null) dbread.close();
													if(mDatabaseHelper != null) mDatabaseHelper.close();
												}
											}
											//从服务器获取联系人
											else
											{
												// The contact is fetched from the server on another
												// thread, so userId passed below is still 0 for this
												// message.
												new Thread( new TaskGetChattingUserInfo(ServiceIm.this, phoneNumber, phoneType)).start();
											}
										}
									}
									/**
									 * 非系统消息：语音则下载，文本则保存并提示
									 */
									if(!message.getBody().equals("system_msg"))
									{
										// Bodies starting with "--*" are voice messages,
										// downloaded by TaskDownloadVoice on a separate thread.
										if(message.getBody().startsWith
											("--*"))
										{
											new Thread(new TaskDownloadVoice(ServiceIm.this,mTime,message,phoneNumber,phoneType,userId)).start();
										}
										else
										{
											// If no chat is open with this sender, the message is
											// saved and the user is alerted; otherwise it is added
											// to the open chat and saved with "2" instead of "1"
											// as the last flag.
											if(myApp.userNameCurrentTalkingTo == null || myApp.userNameCurrentTalkingTo.equals("") 
													|| !message.getFrom().contains(myApp.userNameCurrentTalkingTo))
											{
												myApp.saveMessage("1", phoneNumber,phoneType,"1", message.getBody(),"1",mTime.toMillis(false));
												sendBroadcast2updateChatList();
												// On the chat screen only NotificationAlert runs;
												// from anywhere else a system notification is
												// posted.
												if (myApp.currentActivity.equals(ActivityFormClient.class.getName()))
													myApp.NotificationAlert();
												else
												{
													myApp.sendNotification(getResources().getString(R.string.app_name) + " 新消息提示",message.getBody(),ActivityFormClient.class.getName(),ServiceIm.class.getName(),1);
												}
											}
											else
											{	
												// The message is added to the list shared with the
												// open chat screen before the broadcast tells that
												// screen to refresh.
												myApp.listMsg.add(new Msg(0,phoneNumber, message.getBody(), 
											   			TimeRender.getDate(mTime), "IN",false,false, mTime.toMillis(false) + ""  ));
												myApp.saveMessage("1", phoneNumber,phoneType,"1", message.getBody(),"2",mTime.toMillis(false));
												sendNewMessageBroadcast();
												myApp.NotificationAlert();
											}
										}
									}
								}});
						}
					};
				}
				cm.removeChatListener(chatManagerListener);
				cm.addChatListener(chatManagerListener);
			}			
		});
		addlistener.start();
	}
	
	public void sendNewMessageBroadcast(){
		Intent it = new Intent("com.suoxun.android.taxi.passenger.action.receiver_new_message");
		sendBroadcast(it);
	}
	
	
	public void sendBroadcast2updateChatList(){
		Intent it = new Intent("com.suoxun.android.taxi.passenger.action.update_chat_list");
		sendBroadcast(it);
	}
	
	/**
	 * Returns the USER_ID of the contact row that matches both phone number and type; if several
	 * rows match, the last one read wins, and no match or any error gives 0.
	 */
	private int getUserIdFromLocal(String phoneNumber, String phoneType)
	{
		SQLiteDatabase dbRead = null;
		DatabaseHelper mDatabaseHelper = null;
		Cursor mCursor = null;
		int id = 0;
		try {
			// Opens and closes its own helper on every call, and it is called for every incoming
			// message.
			mDatabaseHelper = new DatabaseHelper(this, "suoxun_database", 1);
			dbRead = mDatabaseHelper.getReadableDatabase();
			mCursor = dbRead.query("contact_user",
					new String[] {Constant.TABLE_USER_COL.USER_ID   }, 
					Constant.TABLE_USER_COL.USER_PHONE_NUM + "=?" + " and " + Constant.TABLE_USER_COL.USER_TYPE + " = ?", 
					new String[] { phoneNumber,phoneType }, 
					null, 
					null, 
					null);
			while (mCursor.moveToNext()) {
				id = mCursor.getInt(mCursor.getColumnIndex(Constant.TABLE_USER_COL.USER_ID));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(mCursor != null) mCursor.close();
			if(dbRead != null) dbRead.close();
			if(mDatabaseHelper != null) mDatabaseHelper.close();
		}
		return id;
	}
	
	
	public boolean isAppOnForeground() {
		boolean isOnForeground = false;
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// A null process list counts as not in the foreground.
		if (appProcesses == null) {
			return isOnForeground;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// Matches the process whose name equals the package name and whose importance is
			// foreground.
			if (appProcess.processName.equals(this.packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isOnForeground = true;
				break;
			}
		}
		return isOnForeground;
	}

	/**
	 * The what codes for login results posted to handler; they only need to differ from each
	 * other.
	 */
	private static class LoginInstantMessenger {
		public static final int OK = 221;
		public static final int ERROR = 222;
	}

}
