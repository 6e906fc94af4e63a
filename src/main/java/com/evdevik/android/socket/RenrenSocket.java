/*
 * Builds passenger-side protocol messages as hex text and writes them to a server socket, and
 * checks whether that socket is still connected. Each public send method records its message ID in
 * app.socketCMDType, takes the current serial from app, pads it to four digits and stores the
 * serial plus one. It then appends the fields in a fixed order and adds a check code. After
 * ConvertUtil.replace7E7d it wraps the text in 7E markers and hands the bytes to writeSocket. The
 * serial counter in MyApp is shared by every message type, so each send, successful or not,
 * consumes one value.
 */
package com.evdevik.android.socket;

import com.baidu.location.BDLocation;
import com.evdevik.android.taxi.passenger.entity.AddressInfo;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.service.ServiceBdLocation;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;

public class RenrenSocket {

	public static final String UP_ORDER = "8F00" ;		//上传订单
	public static final String REVEIVE_CAR_PRICE = "8F05";	//收取汽车价格
	public static final String UP_CANCEL_ORDER = "8F09" ;	//取消订单
	public static final String FINISH_ORDER = "8F07" ;		//完成
	
	public static final String CENTER_PUSH_ACCEPT_DRIVER_MSG = "8F01" ;	//中心向用户推送接单消息(已接单)
	public static final String CENTER_PUSH_DRIVER_FINISH_ORDER = "8F23" ;	//中心向乘客推送司机完成订单
	public static final String DRIVER_CANCEL_ORDER = "8F08" ;	//司机取消订单消息(反回给乘客端)


	
	private static final String SEND_RESPONSE = "9002";	//乘客端发送通用应答
	
	/**
	 * Result codes; uploadPayResult appends its result argument unchanged, so values like these
	 * can be passed directly.
	 */
	public static final String RESULT_SUCCESS = "00";
	public static final String RESULT_FAILURE = "01";
	public static final String RESULT_ERROR = "02";
	
	/**
	 *  上传付款结果
	 */
	public static final String UP_PAY_RESULT = "8F20" ;
	
	/**
	 * 开始标识符
	 */
	private static final String IDENTIFICATION = "7E";
	
	/**
	 * Returns true only when the framed bytes were written and flushed; the serial is advanced
	 * before writing, so a failed write still uses it up.
	 */
	public static boolean uploadOrder(Socket socket, TaxiOrder taxiOrder,
			Passenger passenger, String type, MyApp app) {
		String msgID = UP_ORDER;
		
		app.socketCMDType = msgID;
		
		String account = passenger.getPhoneNum();
		
		// The serial read here is the one sent; the incremented value is stored for the next
		// message of any type.
		int serialInt = app.getOrderSerial();	//流水号，变为4位，变化特性
		String sortCode = getSerialNumber(serialInt);	//把数字流水号补足4位
		System.out.println("流水号：" + serialInt);
		app.setOrderSerial(++serialInt);	//重新设置
		
		// The same Date is both formatted into the message and stored on the order, so the sent
		// create time and the stored one agree to the second.
		Date createDate = new Date();
		// "yyMMddHHmmss" always yields 12 characters, matching the width 12 passed to convert
		// below.
		String orderCreateTime = CommMethod.formatDate(createDate, "yyMMddHHmmss");	//年月日时分秒
		taxiOrder.setCreateDate(createDate);	//下单时间	
		
		String startlongtiStr = taxiOrder.getStartLng();	//起始经度
		String startlatiStr = taxiOrder.getStartLat();	//起始纬度
		
		/*
		 * 其它属性
		 */
		String carNum = taxiOrder.getCarNum(); 	//车牌号
		String orderTime = CommMethod.formatDate(taxiOrder.getBookDate(), "yyMMddHHmmss");	//预约时间
		String audioFileID = taxiOrder.getAudioFileID();	//音频文件，此处是文件ID	
		String endlongtiStr = taxiOrder.getEndLng();	//目地经度
		String endlatiStr = taxiOrder.getEndLat();	//目地纬度
		String phone = passenger.getPhoneNum();	//手机
		String startAddr = taxiOrder.getStartAddr();	//起始
		String endAddr = taxiOrder.getEndAddr();	//目地

		/*
		 * start构建命令
		 */
		String cmd = msgID;
		String atom = ConvertUtil.convert(account, 40, 1, true);
		cmd += atom;
		System.out.println(account + " 账号：" + atom);
		
		cmd += sortCode;
		System.out.println("流水号：" + sortCode);	//动态生成

		System.out.println("打车类型：" + type);
		// The type string is appended as given, with no conversion, so it must already be in the
		// hex text form the rest of the command uses.
		cmd += type;
		
		atom = ConvertUtil.convert(orderCreateTime, 12, 2);
		cmd += atom;
		System.out.println(orderCreateTime + " 下单时间：" + atom);
		
		atom = ConvertUtil.convert(startlongtiStr, 8, 3);
		cmd += atom;
		System.out.println(startlongtiStr + " 开始经度：" + atom);
		
		atom = ConvertUtil.convert(startlatiStr, 8, 3);
		cmd += atom;
		System.out.println(startlatiStr + " 开始纬度：" + atom);
		
		atom = ConvertUtil.convert(carNum, 20, 4 ,false);
		cmd += atom;
		System.out.println(carNum + " 车牌：" + atom);
		
		atom = ConvertUtil.convert(orderTime, 12, 2);
		cmd += atom;
		System.out.println(orderTime + " 预约时间：" + atom);
		
		atom = ConvertUtil.convert(audioFileID, 18, 2);
		cmd += atom;
		System.out.println(audioFileID + " 音频文件：" + atom);
		
		atom = ConvertUtil.convert(endlongtiStr, 8, 3);
		cmd += atom;
		System.out.println(endlongtiStr + " 目的经度：" + atom);
		
		atom = ConvertUtil.convert(endlatiStr, 8, 3);
		cmd += atom;
		System.out.println(endlatiStr + " 目的纬度：" + atom);
		
		atom = ConvertUtil.convert(phone, 0, 4);
		cmd += atom;
		System.out.println(phone + " 手机：" + atom);
		
		atom = ConvertUtil.convert(startAddr, 0, 4);
		cmd += atom;
		System.out.println(startAddr + " 起始：" + atom);
		
		atom = ConvertUtil.convert(endAddr, 0, 4);
		cmd += atom;
		System.out.println(endAddr + "目的：" + atom);
		
		/*
		 * end构建命令
		 */
		
		String add = addCheckCode(cmd);
		// The check code is computed before replace7E7d, so it covers the unconverted content; the
		// 7E markers are added afterwards and are not passed through replace7E7d.
		add = ConvertUtil.replace7E7d(add);
		String fraString = addInstruction(add);
	
		/* start 4Byte打印 */
		printHexBytes(fraString);
		/* end 4Byte打印 */
		
		System.out.println("cmd:" + fraString);
		boolean wflag = writeSocket(socket, ConvertUtil.stringToByte(fraString));
		
		// The destination is saved only after a successful write, and only when its name, latitude
		// and longitude are all non-empty; the start address is never stored.
		if ( wflag ) {	//发送成功
			/*
			 * 重点处理之处：地址存储，起始位置存储字段当前并没有处理，最好也需要存储下
			 */
			if ( !CommMethod.isEmpty(endAddr) && !CommMethod.isEmpty(endlatiStr)
							&&	!CommMethod.isEmpty(endlongtiStr) ) {	//如实存储

				AddressInfo address = new AddressInfo();
				address.setLati(endlatiStr);
				address.setLongi(endlongtiStr);
				address.setName(endAddr);
				address.setType("endAddr");
				
				app.compareLocalAddressForName(address);	//存插入数据
			}
		}
		return wflag;
	}
	
	public static boolean cancelOrder(Socket socket,  String operateId, Passenger passenger, String reason, MyApp app) {
		String msgID = UP_CANCEL_ORDER;
		app.socketCMDType = msgID;
		String account = passenger.getPhoneNum();
		/*
		 * 取得流水号，变化特性
		 */
		int serialInt = app.getOrderSerial();	//流水号
		String sortCode = getSerialNumber(serialInt);	//把数字流水号补足4位
		System.out.println("流水号：" + serialInt);
		app.setOrderSerial(++serialInt);	//重新设置

		
		String cmd = msgID;
		String atom = ConvertUtil.convert(account, 40, 1, true);
		cmd += atom;
		cmd += sortCode;
		
		// operateId and reason are appended unconverted, so callers must supply them as ready hex
		// text of the expected length.
		cmd += operateId;
		System.out.println("operationId:" + operateId);
		
		cmd += reason;
		
		cmd = addCheckCode(cmd);
		cmd = ConvertUtil.replace7E7d(cmd);
		cmd = addInstruction(cmd);	//已结构最外层

		printHexBytes(cmd);
		
		System.out.println("cmd:" + cmd);
		return writeSocket(socket, ConvertUtil.stringToByte(cmd));
	}
	
	
	/**
	 * Uses an empty account when there is no current passenger instead of failing; the response
	 * code is appended as given.
	 */
	public static boolean sendResponse(Socket socket, String response, MyApp app) {
		String cmd = SEND_RESPONSE;
		app.socketCMDType = cmd;
		String account = "";
		
		Passenger pas = app.getCurPassenger();
		
		if ( pas != null ) {
			account = pas.getPhoneNum();
		}
		
		String atom = ConvertUtil.convert(account, 40, 1, true);
		cmd += atom;
		System.out.println(account + " 账号：" + atom);

		int serialInt = app.getOrderSerial();	//流水号
		String sortCode = getSerialNumber(serialInt);	//把数字流水号补足4位
		cmd += sortCode;
		System.out.println("流水号：" + serialInt);
		app.setOrderSerial(++serialInt);	//重新设置
		
		cmd += response;
		
		cmd = addCheckCode(cmd);
		cmd = ConvertUtil.replace7E7d(cmd);
		cmd = addInstruction(cmd);	//已结构最外层

		System.out.println("------发送通用应答------");
		printHexBytes(cmd);
		
		return writeSocket(socket, ConvertUtil.stringToByte(cmd));
	}
	
	/**
	 * The account comes from the app's current passenger instead of a parameter, falling back to
	 * an empty string if there is none.
	 */
	public static boolean finishOrder(Socket socket, String operateId, MyApp app) {
		String msgID = FINISH_ORDER;
		app.socketCMDType = msgID;
		
		Passenger pas = app.getCurPassenger();
		String account = "";

		if ( pas != null ) {
			account = pas.getPhoneNum();
		}
		
		/*
		 * 如实打印
		 */
		String atom = ConvertUtil.convert(account, 40, 1, true);
		String cmd = msgID + atom;
		System.out.println(account + " 账号：" + atom);
		
		int serialInt = app.getOrderSerial();	//流水号
		String sortCode = getSerialNumber(serialInt);	//把数字流水号补足4位
		cmd += sortCode;
		System.out.println("流水号：" + serialInt);
		app.setOrderSerial(++serialInt);	//重新设置
		
		String startlongtiStr = "";	//起始经度
		String startlatiStr = ""; //起始纬度

		// Without a current location both coordinates are empty strings and are still converted,
		// so the message keeps its field layout. With a location, a longitude of 116.4 becomes the
		// string "116.4" before convert.
		BDLocation loc = app.getCurLocation();
		
		if ( loc != null ) {
			startlongtiStr = loc.getLongitude() + "";
			startlatiStr = loc.getLatitude() + "";
		}
		atom = ConvertUtil.convert(startlongtiStr, 8, 3);
		cmd += atom;
		
		atom = ConvertUtil.convert(startlatiStr, 8, 3);
		cmd += atom;
		
		cmd += operateId;
		
		cmd = addCheckCode(cmd);
		cmd = ConvertUtil.replace7E7d(cmd);
		cmd = addInstruction(cmd);	//已结构最外层
		
		/*
		 * 打印以辅助验证
		 */
		printHexBytes(cmd);
		
		return writeSocket(socket, ConvertUtil.stringToByte(cmd));
	}
	
	public static boolean uploadPayResult(Socket socket, String operateId, Passenger passenger, String result, String fee, MyApp app) {
		String msgID = UP_PAY_RESULT;
		
		app.socketCMDType = msgID;
		
		String account = passenger.getPhoneNum();
		
		int serialInt = app.getOrderSerial();	//流水号，变为4位，变化特性
		String sortCode = getSerialNumber(serialInt);	//把数字流水号补足4位
		System.out.println("流水号：" + serialInt);	
		app.setOrderSerial(++serialInt);	//重新设置
		
		/*
		 * start构建命令
		 */
		String cmd = msgID;
		
		String atom = ConvertUtil.convert(account, 40, 1, true);
		cmd += atom;
		
		cmd += sortCode;	//动态生成
		
		cmd += operateId;
		System.out.println("operationId:" + operateId);
		
		cmd += result;
		
		System.out.println("payPrice:" + fee);
		// The fee goes through the same variable-length conversion as the text fields (width 0)
		// rather than a fixed-width numeric one.
		atom = ConvertUtil.convert(fee, 0, 4, true);
		System.out.println("payPrice 解析后:" + atom);
		
		cmd += atom;
		cmd = addCheckCode(cmd);
		
		cmd = ConvertUtil.replace7E7d(cmd);
		cmd = addInstruction(cmd);
	
		/* start 4Byte打印 */
		printHexBytes(cmd);
		/* end 4Byte打印 */
		
		System.out.println("cmd:" + cmd);
		return writeSocket(socket, ConvertUtil.stringToByte(cmd));
	}
	
	/**
	 * Only IOException is caught; it is printed and the method returns false, so callers see a
	 * failed write as false rather than an exception.
	 */
	private static boolean writeSocket(Socket socket, byte[] bb) {
		boolean wflag = false;
		try {
			OutputStream os = socket.getOutputStream();
			os.write(bb);
			os.flush();
			wflag = true;
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
		return wflag;
	}
	
	/**
	 * Prints the hex text in pairs so it reads as bytes, e.g. "7E8F00" prints as "7E 8F 00 "
	 * followed by a newline.
	 */
	private static void printHexBytes(String cmd) {
		char[] attrs = cmd.toCharArray();
		int len = attrs.length;
		int si = 0;
		for(int i = 0; i < len; i++) {
			System.out.print(attrs[i]);
			if ( ++si == 2 ) {
				si = 0;
				System.out.print(" ");
			}
		}
		System.out.println();
	}
	
	/**
	 * Converts the hex text to bytes, takes the XOR result from ConvertUtil.Xor, and appends its
	 * hex form to the end of the same text.
	 */
	private static String addCheckCode(String str) {
		byte bb[] = ConvertUtil.stringToByte(str);
		byte check[] = ConvertUtil.Xor(bb);
		String sCheck = ConvertUtil.encodeHex(check);
		str += sCheck;
		return str;
	}
	
	/**
	 *	添加指令
	 */
	private static String addInstruction(String str) {
		// Adds the 7E marker at both ends; this runs last, after escaping, in every send method.
		return IDENTIFICATION + str + IDENTIFICATION;
	}
	
	/**
	 * 把数字流水号左补0到4位
	 */
	private static String getSerialNumber(int serialInt) {
		String serial = serialInt + "";
		System.out.println("serialInt:" + serialInt);
		
		char[] car = serial.toCharArray();
		String str = "";
		
		for(int i = 0; i < 4 - car.length; i++) {
			str += "0";
		}
		
		System.out.println("serialInt 补0:" + serialInt);
		return str + serial;
	}
	
	/*
	 * 检测服务器是否断开或示连接
	 * true: 说明已绝开连接，需要重连
	 * false: 已连接
	 */
	public static Boolean isServerClose(Socket socket, MyApp app){
	    // Defaults to true so that a null socket and any exception both count as disconnected.
	    Boolean wflag = true;
	    try{
	        if(socket!=null){
		        System.out.println("----向服务器写1字节，检测连接与否");

	        	// sendUrgentData throws if the connection cannot carry the byte; reaching the next
	        	// line means the write succeeded.
	        	socket.sendUrgentData(0); // 发送1个字节的紧急数据
	        	wflag = false;
	        } else {
	            wflag = true;
	        }
	    }catch(Exception e){
	        wflag =true;
	    }
	    
	    // On a detected disconnect the user is shown a retry message and the shared socket thread
	    // from ServiceBdLocation is asked to reconnect before true is returned.
	    if ( wflag  ) {
	    	app.displayToast("请求失败，请重试。");
	        ThreadManager thread = ServiceBdLocation.getSocketThreadManager();
	        thread.reconnect();
	    }
	    
	    return wflag;
	}

}
