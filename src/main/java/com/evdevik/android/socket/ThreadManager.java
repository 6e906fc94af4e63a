/*
 * Keeps one TCP connection to a server and, on its own thread, reads the bytes that arrive, turns
 * them into a lowercase hex string, cuts that string into frames delimited by 7e, and routes each
 * frame by its first four hex characters. Reply frames are matched against the command last sent,
 * as recorded in the shared application object. Pushed driver, fare, cancel and finish messages
 * update the current order in that object, tell the screens by broadcast or notification, and send
 * an acknowledgement over the same socket. The constructor connects, start() launches the loop and
 * stop() ends it; reconnect() or setSocket() replace a dropped connection, and a separate method
 * uploads a log line over HTTP.
 */
package com.evdevik.android.socket;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.AppointCallOrderActivity;
import com.evdevik.android.taxi.passenger.activity.HomeActivity;
import com.evdevik.android.taxi.passenger.activity.StatusFinishOrder;
import com.evdevik.android.taxi.passenger.activity.StatusNoFinishOrder;
import com.evdevik.android.taxi.passenger.entity.Driver;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.JTJClient;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 线程管理类，不停的循环接收服务器返回的信息
 */
public class ThreadManager implements Runnable, Constant {

	private static final String RECEIVE_RESPONSE = "9001";// 收到应答
	private static final String CONVERT_SUCCESS = "00";// 转译成功;

	/**
	 * Set by start() and cleared by stop(); stop() uses it to find the thread to interrupt, so a
	 * second stop() finds null and does nothing.
	 */
	private Thread myThread;
	private volatile boolean threadSuspended;

	private String url = JTJClient.URL;
	private int port = JTJClient.PORT;
	/**
	 * Volatile because reconnect() assigns it from a separate thread while run() reads it on the
	 * loop thread; null means no connection, which run() treats as a cue to wait.
	 */
	private volatile Socket socket;
	/**
	 * Only run() reads and writes this buffer, so it needs no lock.
	 */
	private String pendingHex = "";// 未组成完整包的已接收数据
	private String openId;
	/**
	 * Application object shared with the screens: it is read for the last sent command and the
	 * current order, and written with order state.
	 */
	MyApp myApp;

	private String tel;

	/**
	 * 构造函数中初始化socket 并连接服务器
	 */
	public ThreadManager(Context context) {
		try {
			myApp = (MyApp)context.getApplicationContext();
			
			if (socket == null) {
				System.out.println("----init socket-------");
				// The constructor blocks until this connect succeeds or fails; on failure the
				// exception is printed, the field stays null, and run() idles until a socket is
				// supplied.
				socket = new Socket(url, port);
				System.out.println("new socket:" + socket);
			}else{
				System.out.println("----had socket-------");
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 线程开始
	 */
	public void start() {
		// Each call creates a new thread running this same object; stop() keeps track of the
		// latest one only.
		myThread = new Thread(this, "myThread");
		myThread.start();
	}
	
	@Override
	public void run() {	
		Thread.currentThread();
		// The loop ends when stop() interrupts the thread. When a connected socket has no data, each
		// pass waits up to about one second in readStream.
		while (!Thread.currentThread().isInterrupted()) {
			if (socket == null) {
				pendingHex = "";// 新连接不接旧连接的残包
				try {
					Thread.sleep(50);// 未连接时稍等，避免空转
				} catch (InterruptedException e) {
					break;
				}
			}
			// With a null socket ReadText returns null at once, so such a pass does nothing but
			// the 50 ms sleep above.
			String receiveMsg = ReadText(socket);
			if (receiveMsg != null && !receiveMsg.equals("0")
					&& receiveMsg.trim().length() > 0) {
			
				System.out.println("receiveMsg:" + receiveMsg);
				// 判断开头为7e结尾为7e为完整的包,否则继续等待接收。
				String buffered = pendingHex + receiveMsg;
				// Matches 7e, then one or more hex byte pairs none of which is 7e, then 7e; group
				// 1 is the payload between them. Example: "7eaa7e7ebb7e" gives two frames, "aa"
				// and "bb", because the second search starts after the first closing 7e, while
				// "7e90017e7e8f" gives "9001" and leaves "7e8f" waiting.
				Pattern pat = Pattern.compile("7e((?:(?!7e)[0-9a-f]{2})+)7e", Pattern.CASE_INSENSITIVE);
				Matcher mat = pat.matcher(buffered);
				int consumed = 0;
				while (mat.find()) {
					// Recorded before parsing, so a frame that throws is still dropped from the
					// buffer and is not parsed again.
					consumed = mat.end();
					try {
					receiveMsg = ConvertUtil.unescape(mat.group(1));
					//判断接收消息的id是否为9001应答，其他执行
					String receiveMsgId = receiveMsg == null ? null : msgSubString(0, 4, receiveMsg);
					System.out.println("receiveMsgId:" + receiveMsgId);
					if (receiveMsgId == null) {
						System.out.println("收到信息不全。");
					} else if (receiveMsgId.equalsIgnoreCase(RECEIVE_RESPONSE)) {
						// A 9001 reply holds its fields at hex offsets 48-52, 56-58 and 58-66; a
						// payload shorter than an end offset gives null for that field.
						String serialNum = msgSubString(48, 52, receiveMsg); 
						System.out.println("流水号:" + serialNum);
						String result = msgSubString(56, 58, receiveMsg);
						System.out.println("result:" + result);
						String operationId = msgSubString(58, 66, receiveMsg);
						System.out.println("operationId:" + operationId);
						
						// 最后发送的命令字
						String socketCMDType = myApp.socketCMDType;
						System.out.println("====socketCMDType:"+socketCMDType);
						if (socketCMDType.equals("8F00")) { 
							TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
							taxiOrder.setOperationId(operationId);
						}else if(socketCMDType.equals("8F09")){ //取消订单无司机从新呼叫
							myApp.setCurTaxiOrder(null);
							myApp.setLastOrderId(null);
							Intent intent = new Intent("cancel_order_no_driver");
							intent.putExtra("result", result);
							myApp.sendBroadcast(intent);
						}else if(socketCMDType.equals("8F07")){ //乘客完成订单
							//发送消息更改状态
							Intent intent = new Intent("finish_order");
							intent.putExtra("result", result);
							myApp.sendBroadcast(intent);
						}else if(socketCMDType.equals("8F20")){ //上传支付结果通用应答
							System.out.println("收到上传支付结果通用应答");
						}
						
					}else if (receiveMsgId.equalsIgnoreCase("8F01")) {
						// 双中心通知司机接单信息
						receiveDriverMsg(receiveMsg); // 通知司机抢单信息
					}else if(receiveMsgId.equalsIgnoreCase("8F05")){ //双中心通知车费信息
						receiveCarPrice(receiveMsg);
					}else if(receiveMsgId.equalsIgnoreCase("8F08")){//双中心通知司机取消信息
						receiveDriverCancelOrder(receiveMsg);
					}else if(receiveMsgId.equalsIgnoreCase("8F23")){//双中心通知司机完成订单
						receiveDriverFinishOrder(receiveMsg);
					}
					} catch (RuntimeException e) {
						System.out.println("解析信息异常:" + receiveMsg);
						e.printStackTrace();
					}
				}
				// Keeps everything after the last complete frame, or the whole buffer when no
				// frame matched, so a frame split across reads is completed on a later pass.
				pendingHex = buffered.substring(consumed);
				if (consumed == 0) {
					System.out.println("收到信息不全。");
				}
			}
		}
	}

	/*
	 * 停止线程并关闭socket
	 */
	public synchronized void stop() {
		if (myThread != null) {
			Thread moribund = myThread;
			myThread = null;
			moribund.interrupt();

			if (socket != null) {
				try {
					// Closing the socket makes the loop's next read fail, which ReadText handles
					// by clearing the field; run() then sees the interrupt at its loop check.
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * 切换暂停状态
	 */
	public synchronized void suspend() {
		// Two calls restore the original flag; notify() is sent only on the call that clears it,
		// and this synchronized method holds the monitor that notify() requires.
		threadSuspended = !threadSuspended;
		if (!threadSuspended) {
			System.out.println("暂停 thread");
			notify();
		}
	}

	/**
	 * Only connections made afterwards, through reconnect(), use the new port; an open socket is
	 * unaffected.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public Socket getSocket() {
		return socket;
	}

	public void setSocket(Socket socket) {
		// The loop reads this volatile field on each pass, so a socket set here is used from the
		// next pass on.
		this.socket = socket;
	}

	/**
	 * 将socket接收返回的信息转换为十六进制字符串
	 * 
	 * @param csocket
	 * @return result
	 */
	public String ReadText(Socket csocket) {
		String result = null;
		if (csocket != null) {
			try {

				if (csocket.isConnected() && !csocket.isClosed()) {
					InputStream is = csocket.getInputStream();
						if (is != null) {

							ByteArrayOutputStream outSteam = new ByteArrayOutputStream();

							csocket.setSoTimeout(50);// 单次读等待50毫秒，便于发现服务器断开
							// readStream returns null when nothing arrived within about a second,
							// and that becomes a null result.
							byte[] data = readStream(is);
							if (data == null) {
								result = null;
							} else {
								outSteam.write(data, 0, data.length);
								 result = bytesToHex(outSteam.toByteArray());
								 System.out.println("接收数据："+result);
							}
						}
					

				}
			} catch (Exception e) {
				System.out.println("接收异常");
				try {
					// Any failure here, including the end of stream reported by readStream, closes
					// this socket, so the loop stops reading from it.
					csocket.close();
				} catch (IOException ignored) {
				}
				// Clears the field only while it still holds the failed socket. run() then gets
				// null until reconnect() or setSocket() supplies a new socket.
				synchronized (this) {
					if (socket == csocket) {
						socket = null;
					}
				}
				result = null;// 异常都不处理

			}
		}
		return result;
	}
	
	/** 
	 * 从输入流中获取字节数组，最多等待1秒
	 * @param inStream 
	 * @return 
	 * @throws Exception 
	 */  
	public byte[] readStream(InputStream inStream) throws Exception{
		byte[] b = null;
	   int count=0;
	   long beginTime = System.currentTimeMillis();
	   // Waits in steps of about 50 ms for up to 1000 ms and returns null if nothing arrived; end of
	   // stream throws EOFException. Only
	   // the bytes already buffered are read, so one call may hold part of a frame or several
	   // frames.
	   while(count==0 &&  (System.currentTimeMillis()-beginTime) < 1000){
	     // When bytes are already buffered they are taken in one read without blocking.
	     count = inStream.available();
	     if(count > 0){
	       b = new byte[count];
	       inStream.read(b);
	       break;
	     }else {
	    	 try {
	    		 // Otherwise a one-byte read blocks for at most the socket timeout set in
	    		 // ReadText.
	    		 int first = inStream.read();
	    		 if (first < 0) {
	    			 throw new EOFException();
	    		 }
	    		 // A byte that arrived starts the array and whatever is then buffered fills the
	    		 // rest: with 5 more bytes buffered, b has length 6 and the first byte sits at
	    		 // index 0.
	    		 b = new byte[inStream.available() + 1];
	    		 b[0] = (byte) first;
	    		 inStream.read(b, 1, b.length - 1);
	    		 break;
	    	 } catch (SocketTimeoutException e) {
	    		 SystemClock.sleep(50);// 等待超时，继续等待
	    	 }
	     }
	   }
	   return b;
	}  

	/**
	 * 重新连接socket服务器
	 */
	public void reconnect() {
		try {
			System.out.println("重连 soket");
			
			// Closing first makes any pending read on the old socket fail; clearing the field
			// makes run() idle in its 50 ms sleep until the new socket is assigned.
			if(socket != null){
				socket.close();
			}
			socket = null;
			
			// 在新线程中重新连接
			new Thread(new Runnable() {
				public void run() {
					try {
						Socket newSocket = new Socket(url, port);
						// Uses the same lock as ReadText's check-and-clear, so that check cannot
						// fall between its read and its write and wipe out the newly assigned
						// socket.
						synchronized (ThreadManager.this) {
							socket = newSocket;
						}
					} catch (UnknownHostException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将byte[]转成String字符串
	 * 
	 * @param b
	 * @return String s
	 * */
	public static String gbkToString(byte[] b) {
		// Decodes the bytes as GBK; if that throws, including for a null array, the empty string
		// is returned.
		String s = "";
		try {
			s = new String(b, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	public static void main(String[] args) throws Exception {

	}

	
	/** 
     * 将字节数组转换为十六进制字符串 
     *  
     * @param bytes 
     * @return 
     */  
    public static String bytesToHex(byte[] bytes) {  
        // Example: bytes {0x0A, (byte) 0xFF} give "0aff"; letters are lowercase, and an empty
        // array gives the empty string.
        StringBuilder sb = new StringBuilder();  
        String tmp = null;  
        for (byte b : bytes) {  
            // 将每个字节与0xFF进行与运算，再借助于Integer转化为16进制  
            tmp = Integer.toHexString(0xFF & b);  
            if (tmp.length() == 1) {// 每个字节占2个16进制位  
                tmp = "0" + tmp;  
            }  
            sb.append(tmp);  
        }  
        return sb.toString();  
  
    } 
	

	/**
	 * 字符串截取
	 * 
	 * @param start
	 *            <br>
	 *            开始位置
	 * @param end
	 *            <br>
	 *            结束位置
	 * @param msg
	 *            <br>
	 *            原始字符串
	 * @return 截取后的字符串，长度不足时为null
	 */
	public String msgSubString(int start, int end, String msg) {
		// Offsets are hex-character positions. Example: for a 50-character msg, (48, 52) returns
		// null while (44, 48) returns characters 44 to 47.
		int msgLen = msg.length();
		if (msgLen < end) {
			return null;
		} else {
			return msg.substring(start, end);
		}
	}

	/**
	 * Handles an 8F01 frame: id at 0-4, account at 4-44, serial at 44-48, result at 48-50 and
	 * operation id at 50-58, in hex characters. On result 01 it fills a new Driver from the rest
	 * of the frame, attaches it to the current order and tells the screens; on 00 it tells them no
	 * driver answered. The acknowledgement at the end is sent for any result value, but an
	 * exception earlier, such as a null result from a short frame, skips it.
	 */
	public void receiveDriverMsg(String receiveMsg) {
		System.out.println("----中心下发接单信息---------");
		String msgId = msgSubString(0, 4, receiveMsg);
		System.out.println("msgId==" + msgId);
		String acount = msgSubString(4, 44, receiveMsg);
		// replaceAll removes every '0' character in the account text, not only the padding.
		if (acount != null)
			acount = acount.replaceAll("0", "");
		else {
			acount = "";
		}
		System.out.println("acount==" + acount);
		String serialNum = msgSubString(44, 48, receiveMsg);
		System.out.println("serialNum:" + serialNum);
		String orderResult = msgSubString(48, 50, receiveMsg);
		System.out.println("orderResult:" + orderResult);
		String operateId = msgSubString(50, 58, receiveMsg);
		if(orderResult.equals("00")){ //司机结果,00无司机应答,01有司机应答
			System.out.println("无司机应答不成功");
			if (myApp.isBackground()) {
				// 无司机抢单时设置等于0,为可再次呼叫
				myApp.setReceiveDriverResponse("0"); //无的哥抢单，再次呼叫
				myApp.sendNotification("无的哥抢单", "的哥太忙了，请查看详情",
						AppointCallOrderActivity.class.getName(), getClass()
								.getSimpleName(), 7);
			} else {
				// 无抢到抢单结果,发send broadcast
				Intent intent = new Intent(
						"reveive_driver_resopnse_success");
				intent.putExtra("result", "no_driver_response");
				myApp.sendBroadcast(intent);
			}
			
			
		}else if (orderResult.equals("01")) {
			TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
			String orderCode = operateId;
			System.out.println("orderCode:" + orderCode);
			// The operation id is stored as a decimal string. Example: "0000007B" becomes "123"; a
			// value above 7FFFFFFF makes parseInt throw.
			if (orderCode != null)
				orderCode = Integer.parseInt(orderCode, 16) + "";
			else {
				orderCode = "";
			}
			System.out.println("orderCode 解析:" + orderCode);
			taxiOrder.setOrderCode(orderCode);
			
			Driver driver = new Driver();
			
			String carNum = msgSubString(58, 78, receiveMsg); //车牌号
			System.out.println("carNum:" + carNum);
			if(carNum != null)
			carNum = ConvertUtil.hexToStringGBK(carNum);
			else {
				carNum = "";
			}
			System.out.println("carNum 解析:" + carNum);
			driver.setCarCode(carNum);
			
			String credibility = msgSubString(78, 80, receiveMsg); //信誉
			System.out.println("credibility:" + credibility);
			driver.setCredibility(credibility);
			
			String longi = msgSubString(80, 88, receiveMsg); //经度
			System.out.println("longi:" + longi);
			if(longi == null){
				longi = "0";
			}
			System.out.println("longi2:" + longi);
			// Example: "000927C0" is 600000, which gives 1.0; a missing field falls back to "0"
			// and gives 0.0.
			double longiDouble = Integer.parseInt(longi, 16) / 600000.0;
			System.out.println("longi 解析:" + longiDouble);
			driver.setLongi(longiDouble);
			
			
			String lati = msgSubString(88, 96, receiveMsg); //纬度
			System.out.println("lati:" + lati);
			if(lati == null){
				lati = "0";
			}
			double latiDouble = Integer.parseInt(lati, 16) / 600000.0;
			System.out.println("lati 解析:" + latiDouble);
			driver.setLati(latiDouble);
			
			String distanct = msgSubString(96, 100, receiveMsg); //距离
			System.out.println("distanct:" + distanct);
			if(distanct == null){
				distanct = "0";
			}
			// Distance and arrival time are plain hex integers, so "0064" becomes 100.
			driver.setDistance(Integer.parseInt(distanct, 16));
			System.out.println("distanct 解析:" + Integer.parseInt(distanct, 16));
			
			String time = msgSubString(100, 104, receiveMsg); //到达时间
			System.out.println("time:" + time);
			if(time == null){
				time = "0";
			}
			int useSecond = Integer.parseInt(time, 16);
			System.out.println("time 解析:" + useSecond);
			driver.setUseSecond(useSecond);
			
			// Takes everything from offset 104 up to, but not including, the last two hex
			// characters; the first list element is decoded as the name and the second as the
			// phone number.
			String receiveMsgTemp = msgSubString(104, receiveMsg.length()-2, receiveMsg); //司机姓名和电话
			System.out.println("receiveMsgTemp:" + receiveMsgTemp);
			if(receiveMsgTemp != null){
				List<String> strArray = ConvertUtil.end00StringToArray(receiveMsgTemp);
				int arraySize = strArray.size();
				if(arraySize >0 ){
					String driverName = strArray.get(0);
					System.out.println("driverName:" + driverName);
					driverName = ConvertUtil.hexToStringGBK(driverName);
					System.out.println("driverName 解析:" + driverName);
					driver.setDriverName(driverName);
				}
				if(arraySize >1 ){
					String driverTel = strArray.get(1);
					System.out.println("driverTel:" + driverTel);
					driverTel = ConvertUtil.hexToStringGBK(driverTel);
					System.out.println("driverTel 解析:" + driverTel);
					driver.setTel(driverTel);
				}
			}
			
			// The date is when this frame was parsed, not a time read from the frame.
			taxiOrder.setDriverReceiveDate(new Date()); //司机接单日期
			taxiOrder.setDriver(driver);
			
			//设置最后抢单的ID
			myApp.setLastOrderId(orderCode);
			
			// 是否为后台
			if (myApp.isBackground()) {
				// 后台时通知客户端，的哥已接单，请查看详情。
				String[] paramsAndValue = { "orderId", orderCode };
				myApp.sendNotification("的哥已接单", "您的订单已有的哥接单，请查看详情",
						StatusNoFinishOrder.class.getName(), getClass()
								.getSimpleName(), 3, paramsAndValue);
			} else {
				// 前台发send broadcast
				Intent intent = new Intent(
						"reveive_driver_resopnse_success");
				intent.putExtra("result", "driver_response");
				myApp.sendBroadcast(intent);// 发送广播
			}
		}
		// 需要回发信息 
		String msgContent = serialNum;
		msgContent += msgId; // 消息Id
		msgContent += "00"; // 包属性
		msgContent += operateId; // 操作Id
		// 发数据
		RenrenSocket.sendResponse(socket,msgContent,myApp);
	}
	
	/**
	 * Handles an 8F05 frame: operation id at 48-56, ride time at 56-60, distance at 60-66, then
	 * the price text up to the last two hex characters. The decoded price is saved on the current
	 * order and wrapped in a small JSON string that is stored or broadcast, unless the order id is
	 * already in the app's list of orders whose pay button was pressed; the acknowledgement is
	 * sent in both cases.
	 */
	public void receiveCarPrice(String receiveMsg){
		System.out.println("----中心下发车费信息---------");
		String msgId = msgSubString(0, 4, receiveMsg);
		System.out.println("msgId==" + msgId);
		
		String acount = msgSubString(4, 44, receiveMsg);
		System.out.println("acount==" + acount);
		
		String serialNum = msgSubString(44, 48, receiveMsg);
		System.out.println("serialNum:" + serialNum);
		
		String operateId = msgSubString(48, 56, receiveMsg);
		System.out.println("operateId:" + operateId);
		String orderCode = "";
		if (operateId != null)
			orderCode = Integer.parseInt(operateId, 16) + "";
		System.out.println("orderCode"+orderCode); 
		
		String userTime = msgSubString(56, 60, receiveMsg); //打车用时
		System.out.println("userTime:" + userTime);
		
		String km = msgSubString(60, 66, receiveMsg); //打车公里数
		System.out.println("km:" + km);
		// Inserts a decimal point before the last digit: "000123" becomes "00012.3". A frame
		// shorter than 66 characters leaves km null, and this line then throws.
		km = km.substring(0, km.length() - 1) + "." + km.substring(km.length()-1, km.length());
		System.out.println("km:" + km);
		
		String receiveMsgTemp = msgSubString(66, receiveMsg.length()-2, receiveMsg); //价格
		System.out.println("receiveMsgTemp:" + receiveMsgTemp);
		String payOrder = null; // 车费订单，同XMPP的pay_order（TaxiOrder的JSON）
		if(receiveMsgTemp != null){
			List<String> strArray = ConvertUtil.end00StringToArray(receiveMsgTemp);
			int arraySize = strArray.size();
			if(arraySize >0 ){
				String price = strArray.get(0);
				System.out.println("price:" + price);
				price = ConvertUtil.hexToStringGBK(price);
				System.out.println("price 转译后:" + price);
				//内容转译后,放到当前订单中
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				taxiOrder.setPriceDecrypt(price);
				// The decoded price goes in unquoted; with order 123 and price 25.5 the string is
				// {"id":123,"payPrice":25.5}.
				payOrder = "{\"id\":" + orderCode + ",\"payPrice\":" + price + "}";
			}
		}
		
		//查看是否已经点了支付了，点了车费支付就不处理收到中心费用。
		List<String> clickPayOrderIds = myApp.getClickPayOrderIds();
		boolean hadClick = false;
		// Ids are compared as decimal strings, so entries in the list must be in the same form as
		// orderCode.
		for (String str : clickPayOrderIds) {
			if (str.equals(orderCode)) {
				hadClick = true;
				break;
			} 
		}
		
		if(!hadClick){
			// 是否为后台或不在首页
			if (myApp.isBackground() || !myApp.isHomeActivity()) {
				// payOrder is null here when the frame had no price part.
				myApp.setPayOrder(payOrder); 
				// 通知客户端打车费用，请查看详情。
				myApp.sendNotification(
						"打车费用",
						"您的打车费用，请查看详情",
						HomeActivity.class.getName(), getClass().getSimpleName(),
						5);
			} else {
				// 前台发send broadcast
				Intent intent = new Intent(
						"receive_car_price");
				intent.putExtra("response_for_new_order", payOrder);
				myApp.sendBroadcast(intent);// 发送广播
			}
		}else{
			System.out.println(orderCode+"已点了支付，不处理接收中心费用。");
		}
		
		
		
		
		// 需要发送应答消息给大中心转为00
		// 需要回发信息
		String msgContent = serialNum;
		msgContent += msgId; // 消息Id
		msgContent += "00"; // 包属性
		msgContent += operateId; // 操作Id
		// 发数据
		RenrenSocket.sendResponse(socket,msgContent,myApp);
	}
	
	
	/**
	 * Handles an 8F08 frame: it reads the operation id at 48-56 and the cancel reason after it,
	 * stores the decoded reason on the current order and clears the last order id. It then either
	 * saves the cancelled id and posts a notification, or broadcasts to the open home screen, and
	 * finally acknowledges.
	 */
	public void receiveDriverCancelOrder(String receiveMsg){
		System.out.println("----中心下发司机取消---------");
		String msgId = msgSubString(0, 4, receiveMsg);
		System.out.println("msgId==" + msgId);
		
		String acount = msgSubString(4, 44, receiveMsg);
		System.out.println("acount==" + acount);
		
		String serialNum = msgSubString(44, 48, receiveMsg);
		System.out.println("serialNum:" + serialNum);
		
		String operateId = msgSubString(48, 56, receiveMsg);
		System.out.println("operateId:" + operateId);
		String orderCode = "";
		if (operateId != null)
			orderCode = Integer.parseInt(operateId, 16) + "";
		System.out.println("orderCode"+orderCode); 
		
		
		//司机取消的原因
		String receiveMsgTemp = msgSubString(56, receiveMsg.length()-2, receiveMsg);
		System.out.println("receiveMsgTemp:" + receiveMsgTemp);
		if(receiveMsgTemp != null){
			List<String> strArray = ConvertUtil.end00StringToArray(receiveMsgTemp);
			int arraySize = strArray.size();
			if(arraySize >0 ){
				String driverCancelReason = strArray.get(0);
				System.out.println("driverCancelReason:" + driverCancelReason);
				driverCancelReason = ConvertUtil.hexToStringGBK(driverCancelReason);
				System.out.println("driverCancelReason 解析:" + driverCancelReason);
				
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				taxiOrder.setDriverCancelReason(driverCancelReason);
			}
		}
		
		//设置抢单Id为null
		myApp.setLastOrderId(null);
		
		// 是否为后台或不在首页
		if (myApp.isBackground() || !myApp.isHomeActivity()) {
			//设置取消订单Id通过Myapp变量传到HomeActivity中
			myApp.setCancelOrderId(orderCode);
			// 通知客户端订单已被的哥取消，请查看详情。
			myApp.sendNotification(
					"的哥取消订单",
					"您的订单已被的哥取消，请查看详情",
					HomeActivity.class.getName(), getClass().getSimpleName(),
					4); // id 为取消
		} else {
			// 前台发送取消Order Id Send broadcast
			Intent intent = new Intent(
					"receive_driver_cancel_order");
			// This broadcast carries no extras; only the notification path stores the cancelled
			// order id.
			myApp.sendBroadcast(intent);// 发送广播
		}
		
		
		// 需要发送应答消息给大中心转为00
		// 需要回发信息
		String msgContent = serialNum;
		msgContent += msgId; // 消息Id
		msgContent += "00"; // 包属性
		msgContent += operateId; // 操作Id
		// 发数据
		RenrenSocket.sendResponse(socket,msgContent,myApp);
	}
	
	/**
	 * Handles an 8F23 frame with the same header layout as 8F08 and no trailing text; the decimal
	 * order id travels with either the notification or the broadcast, and the acknowledgement
	 * follows.
	 */
	public void receiveDriverFinishOrder(String receiveMsg){
		System.out.println("----中心下发司机完成订单---------");
		String msgId = msgSubString(0, 4, receiveMsg);
		System.out.println("msgId==" + msgId);
		
		String acount = msgSubString(4, 44, receiveMsg);
		System.out.println("acount==" + acount);
		
		String serialNum = msgSubString(44, 48, receiveMsg);
		System.out.println("serialNum:" + serialNum);
		
		String operateId = msgSubString(48, 56, receiveMsg);
		System.out.println("operateId:" + operateId);
		String orderCode = "";
		if (operateId != null)
			orderCode = Integer.parseInt(operateId, 16) + "";
		System.out.println("orderCode"+orderCode); 
		
		//设置抢单Id为null
		myApp.setLastOrderId(null);
		
		// 是否为后台或不在首页
		if (myApp.isBackground() || !myApp.isHomeActivity()) {
			//设置完成订单Id通过Myapp变量传到HomeActivity中
			myApp.setFinishOrderId(orderCode);
			// 通知客户端订单已完成，请查看详情。
			myApp.sendNotification(
					"的哥完成订单",
					"您的订单已完成，请查看详情",
					StatusFinishOrder.class.getName(), getClass().getSimpleName(),
					6, "orderId", orderCode);
		} else {
			// 前台发送完成Order Id Send broadcast
			Intent intent = new Intent(
					"receive_driver_finish_order");//完成订单广播
			intent.putExtra("orderId", orderCode);
			myApp.sendBroadcast(intent);// 发送广播
		}
		
		
		// 需要发送应答消息给大中心转为00
		// 需要回发信息
		String msgContent = serialNum;
		msgContent += msgId; // 消息Id
		msgContent += "00"; // 包属性
		msgContent += operateId; // 操作Id
		// 发数据
		RenrenSocket.sendResponse(socket,msgContent,myApp);
	}
	
	/**
	 * 客户端日志上传
	 * @param cmd
	 *            <br>
	 *            日志内容
	 */
	public void SendRecordClientLog(final String cmd) {
		// Posts the text as a form to the URL taken from resources, on a new thread, so the caller
		// returns at once and failures are only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				
				Passenger passenger = myApp.getCurPassenger();
				String httpUrl = myApp.getResources().getString(
						R.string.api_http_url);
				HttpPost httpRequest = new HttpPost(httpUrl);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("module", "test"));
				params.add(new BasicNameValuePair("action",
						"SendRecordClientLog"));
				params.add(new BasicNameValuePair("ip","123456"));
				params.add(new BasicNameValuePair("port","")); 
				params.add(new BasicNameValuePair("phone", passenger
						.getPhoneNum()));
				params.add(new BasicNameValuePair("info", cmd));
				
				// Built only for the console line; values are not URL-encoded there, unlike in the
				// posted form entity.
				String str = httpUrl;
				for (NameValuePair param : params) {
					str += "&" + param.getName() + "=" + param.getValue();
				}
				System.out.println("测试上传:" + str);

				try {
					HttpEntity httpentity = new UrlEncodedFormEntity(params,
							"utf-8");
					httpRequest.setEntity(httpentity);
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					// The response body is read and logged only on HTTP 200.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String sResponse = EntityUtils.toString(httpResponse
								.getEntity());
						Log.d("TAXI_PASSENGER", "response text:"+sResponse);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Each call makes its own client and shuts its connection manager down in
					// finally, whether or not the request succeeded.
					httpclient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
}
