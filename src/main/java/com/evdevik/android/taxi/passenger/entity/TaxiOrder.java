/*
 * Holds one taxi order for the passenger app: pickup and destination, driver, status, fare and
 * payment data, the passenger's rating and comment, and the GPS trail of the ride. The JSONObject
 * constructor fills only some fields, from server keys whose names differ from the field names
 * (for example "lati" into startLat, "destination" into endAddr, "driver3" into a Driver). The
 * other fields, such as bookDate, carNum, mapType or userID, get values only through setters.
 * getStatuaName derives a display label from both status and payTimeStr, so both should be set
 * before it is called.
 */
package com.evdevik.android.taxi.passenger.entity;

import com.evdevik.android.taxi.passenger.util.CommEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaxiOrder implements Serializable {

	private String orderId;

	/**
	 * Coordinates are kept as the strings the server sent; nothing here parses them or checks
	 * their range.
	 */
	private String startLat;
	private String startLng;
	private String startAddr;
	private String endLat;
	private String endLng;
	private String endAddr;
	private String tip;
	private String peopleCount;
	private String createTimeStr;
	private String status;
	private String useTime;
	private String shareTimeStr;
	private String type;
	/**
	 * Read with getInt and left at 0 when the key is absent, so 0 also means "not sent".
	 */
	private int bondId;
	private String payTimeStr;
	/**
	 * Boxed, so an order without a payPrice key keeps null, unlike price below.
	 */
	private Double payPrice;
	private String payType;
	private String carTypeId;
	private String passengerName;// 乘机人信息
	private String passengerPhoneNum;

	/**
	 * Primitive: stays 0.0 when the JSON has no price key, so a zero fare and a missing fare look
	 * the same.
	 */
	private double price;

	private String driversID;

	private String mapType;
	private String orderCode;

	private Driver driver;
	private String fromPassengerCommentText;
	/**
	 * Starts true for every new order, whichever constructor builds it; only setSelect changes it.
	 */
	private boolean isSelect = true;

	private Date bookDate;// 预约时间

	private String operationId;

	private Date driverReceiveDate;

	private String carNum; // 车牌号


	private String voicePath;
	private String transactionId;
	private Double beforeDerateFee;

	public Double getBeforeDerateFee() {
		return beforeDerateFee;
	}

	public void setBeforeDerateFee(Double beforeDerateFee) {
		this.beforeDerateFee = beforeDerateFee;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	public Integer getFromPassengerCommentRank() {
		return fromPassengerCommentRank;
	}

	public void setFromPassengerCommentRank(Integer fromPassengerCommentRank) {
		this.fromPassengerCommentRank = fromPassengerCommentRank;
	}

	private Integer fromPassengerCommentRank;

	public String getPassengerPhoneNum() {
		return passengerPhoneNum;
	}

	public void setPassengerPhoneNum(String passengerPhoneNum) {
		this.passengerPhoneNum = passengerPhoneNum;
	}

	public String getPassengerName() {
		return passengerName;
	}

	public void setPassengerName(String passengerName) {
		this.passengerName = passengerName;
	}

	public TaxiOrder() {

	}

	/**
	 * Each key is read only if present, so a missing key leaves the field at its default (null, 0
	 * or 0.0). All reads share one try block: the first failing read stops parsing and leaves
	 * every later field unset. A failure can be a wrong type, an unparsable number or a non-object
	 * array element. Reordering these reads therefore changes which fields survive a bad value.
	 */
	public TaxiOrder(JSONObject obj) {
		try {
			// The numeric id is stored as text, e.g. 1024 becomes "1024"; tips and peopleCount
			// below are handled the same way.
			if (obj.has("id"))
				this.orderId = obj.getInt("id") + "";
			if (obj.has("lati"))
				this.startLat = obj.getString("lati");
			if (obj.has("longti"))
				this.startLng = obj.getString("longti");
			if (obj.has("addr"))
				this.startAddr = obj.getString("addr");
			if (obj.has("endLati"))
				this.endLat = obj.getString("endLati");
			if (obj.has("endLongti"))
				this.endLng = obj.getString("endLongti");
			if (obj.has("destination"))
				this.endAddr = obj.getString("destination");
			// The nested object is handed whole to Driver's own constructor.
			if (obj.has("driver3"))
				this.driver = new Driver(obj.getJSONObject("driver3"));
			if (obj.has("createTimeStr"))
				this.createTimeStr = obj.getString("createTimeStr");
			if (obj.has("status"))
				this.status = obj.getString("status");

			if (obj.has("price"))
				this.price = obj.getDouble("price");

			if (obj.has("tips"))
				this.tip = obj.getInt("tips") + "";

			if (obj.has("payPrice"))
				this.payPrice = obj.getDouble("payPrice");

			if (obj.has("payType"))
				this.payType = obj.getString("payType");

			if (obj.has("fromPassengerCommentText"))
				this.fromPassengerCommentText = obj
						.getString("fromPassengerCommentText");

			if (obj.has("useTimeStr"))
				this.useTime = obj.getString("useTimeStr");

			if (obj.has("bondId"))
				this.bondId = obj.getInt("bondId");

			if (obj.has("peopleCount"))
				this.peopleCount = obj.getInt("peopleCount") + "";

			if (obj.has("type"))
				this.type = obj.getString("type");

			if (obj.has("shareTimeStr"))
				this.shareTimeStr = obj.getString("shareTimeStr");

			// These four coordinates arrive as strings and go through Double.parseDouble, e.g.
			// "30.25" becomes 30.25. A non-numeric value throws NumberFormatException, which skips
			// payTimeStr, the GPS trail and every field after it.
			if (obj.has("drivingStartLatitude"))
				this.drivingStartLatitude = Double.parseDouble(obj
						.getString("drivingStartLatitude"));
			if (obj.has("drivingStartLongitude"))
				this.drivingStartLongitude = Double.parseDouble(obj
						.getString("drivingStartLongitude"));
			if (obj.has("drivingEndLatitude"))
				this.drivingEndLatitude = Double.parseDouble(obj
						.getString("drivingEndLatitude"));
			if (obj.has("drivingEndLongitude"))
				this.drivingEndLongitude = Double.parseDouble(obj
						.getString("drivingEndLongitude"));

			if (obj.has("payTimeStr"))
				this.payTimeStr = obj.getString("payTimeStr");

			// The list is created only when the key exists, so orders without a trail keep null
			// rather than an empty list.
			if (obj.has("drivingServicePassByGps")) {
				JSONArray array = obj.getJSONArray("drivingServicePassByGps");
				// Assigned before filling, so if an element fails midway the field keeps the
				// points added so far.
				drivingServicePassByGps = new LinkedList<DriverGps>();
				// The length is read once; the loop visits indexes 0 to j-1, so an empty array
				// yields an empty list.
				int j = array.length();
				for (int i = 0; i < j; i++) {
					// The cast throws ClassCastException for an element that is not an object,
					// ending the whole parse through the catch below.
					JSONObject jsonobject = (JSONObject) array.get(i);
					DriverGps gps = new DriverGps(jsonobject);
					this.drivingServicePassByGps.add(gps);
				}
			}

			// Stored as an Integer, so an unrated order keeps null instead of 0.
			if (obj.has("fromPassengerCommentRank")) {
				this.fromPassengerCommentRank = obj
						.getInt("fromPassengerCommentRank");
			}

			if (obj.has("transactionId")) {
				this.transactionId = obj.getString("transactionId");
			}

			if (obj.has("beforeDerateFee")) {
				this.beforeDerateFee = obj.getDouble("beforeDerateFee");
			}

			if (obj.has("passengerName")) {
				this.passengerName = obj.getString("passengerName");
			}

			if (obj.has("passengerPhoneNum")) {
				this.passengerPhoneNum = obj.getString("passengerPhoneNum");
			}

		} catch (Exception e) {
			// The exception is only printed: the caller always gets an object, possibly partly
			// filled, and cannot tell from it whether parsing succeeded.
			e.printStackTrace();
		}
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public String getShareTimeStr() {
		return shareTimeStr;
	}

	public void setShareTimeStr(String shareTimeStr) {
		this.shareTimeStr = shareTimeStr;
	}

	/*
	 * 轨迹坐标gps列表
	 */
	private List<DriverGps> drivingServicePassByGps;

	/**
	 * Returns null when the order came from JSON without a trail key, or was built with the
	 * no-argument constructor and never given a list.
	 */
	public List<DriverGps> getDrivingServicePassByGps() {
		return drivingServicePassByGps;
	}

	public void setDrivingServicePassByGps(
			List<DriverGps> drivingServicePassByGps) {
		this.drivingServicePassByGps = drivingServicePassByGps;
	}

	/*
	 * 行程开始纬度
	 */
	private double drivingStartLatitude;
	/**
	 * These driving coordinates default to 0.0 when absent from JSON, so 0.0 cannot be told apart
	 * from a missing value.
	 */
	private double drivingStartLongitude;

	/*
	 * 行程终止纬度
	 */
	private double drivingEndLatitude;
	private double drivingEndLongitude;

	public double getDrivingStartLatitude() {
		return drivingStartLatitude;
	}

	public void setDrivingStartLatitude(double drivingStartLatitude) {
		this.drivingStartLatitude = drivingStartLatitude;
	}

	public double getDrivingStartLongitude() {
		return drivingStartLongitude;
	}

	public void setDrivingStartLongitude(double drivingStartLongitude) {
		this.drivingStartLongitude = drivingStartLongitude;
	}

	public double getDrivingEndLatitude() {
		return drivingEndLatitude;
	}

	public void setDrivingEndLatitude(double drivingEndLatitude) {
		this.drivingEndLatitude = drivingEndLatitude;
	}

	public double getDrivingEndLongitude() {
		return drivingEndLongitude;
	}

	public void setDrivingEndLongitude(double drivingEndLongitude) {
		this.drivingEndLongitude = drivingEndLongitude;
	}

	public String getPayTimeStr() {
		return payTimeStr;
	}

	public void setPayTimeStr(String payTimeStr) {
		this.payTimeStr = payTimeStr;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCarTypeId() {
		return carTypeId;
	}

	public void setCarTypeId(String carTypeId) {
		this.carTypeId = carTypeId;
	}

	public int getBondId() {
		return bondId;
	}

	public void setBondId(int bondId) {
		this.bondId = bondId;
	}

	public String getFromPassengerCommentText() {
		return fromPassengerCommentText;
	}

	public void setFromPassengerCommentText(String fromPassengerCommentText) {
		this.fromPassengerCommentText = fromPassengerCommentText;
	}

	public Double getPayPrice() {
		return payPrice;
	}

	public void setPayPrice(Double payPrice) {
		this.payPrice = payPrice;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public Date getPayTime() {
		return payTime;
	}

	public void setPayTime(Date payTime) {
		this.payTime = payTime;
	}

	private Date payTime;

	public String getUseTime() {
		return useTime;
	}

	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Builds the status label. A null status gives "". Otherwise status is parsed as an int and
	 * mapped through CommEnum.OrderStatus to its Chinese name. Unlike in the constructor, a
	 * non-numeric status here throws NumberFormatException to the caller.
	 */
	public String getStatuaName() {
		String name = "";

		if (status != null) {
			int statusInt = Integer.parseInt(status);
			name = CommEnum.OrderStatus.convertEnum(statusInt).getCnName();

			// A finished order with no payTimeStr is shown with the fixed unpaid text instead.
			// payTimeStr therefore decides between the two labels, and the JSON constructor fills
			// it only when its key is present.
			if (statusInt == CommEnum.OrderStatus.FINISHED.getVauleInt() && payTimeStr == null) {
				name = "未付款";
			}
		}
		return name;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getPeopleCount() {
		return peopleCount;
	}

	public void setPeopleCount(String peopleCount) {
		this.peopleCount = peopleCount;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * countPrice, driverCancelReason and createDate are never read from JSON; they hold values
	 * only after their setters run.
	 */
	private double countPrice;
	private String driverCancelReason;

	private Date createDate;

	public double getCountPrice() {
		return countPrice;
	}

	public void setCountPrice(double countPrice) {
		this.countPrice = countPrice;
	}

	public String getDriverCancelReason() {
		return driverCancelReason;
	}

	public void setDriverCancelReason(String driverCancelReason) {
		this.driverCancelReason = driverCancelReason;
	}

	/**
	 * Kept apart from price and filled only through setPriceDecrypt.
	 */
	private String priceDecrypt;

	public String getPriceDecrypt() {
		return priceDecrypt;
	}

	public void setPriceDecrypt(String priceDecrypt) {
		this.priceDecrypt = priceDecrypt;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Date getDriverReceiveDate() {
		return driverReceiveDate;
	}

	public void setDriverReceiveDate(Date driverReceiveDate) {
		this.driverReceiveDate = driverReceiveDate;
	}

	public Driver getDriver() {
		return driver;
	}

	public void setDriver(Driver driver) {
		this.driver = driver;
	}

	public String getOperationId() {
		return operationId;
	}

	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}

	/**
	 * Set only through setAudioFileID; the JSON constructor does not read it.
	 */
	private String audioFileID;

	public String getAudioFileID() {
		return audioFileID;
	}

	public void setAudioFileID(String audioFileID) {
		this.audioFileID = audioFileID;
	}

	/**
	 * bookDate is not read from JSON, so orders built from a server response return null here
	 * unless setBookDate was called.
	 */
	public Date getBookDate() {
		return bookDate;
	}

	public void setBookDate(Date bookDate) {
		this.bookDate = bookDate;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getStartLng() {
		return startLng;
	}

	public void setStartLng(String startLng) {
		this.startLng = startLng;
	}

	public String getStartLat() {
		return startLat;
	}

	public void setStartLat(String startLat) {
		this.startLat = startLat;
	}

	public String getStartAddr() {
		return startAddr;
	}

	public void setStartAddr(String startAddr) {
		this.startAddr = startAddr;
	}

	public String getEndLng() {
		return endLng;
	}

	public void setEndLng(String endLng) {
		this.endLng = endLng;
	}

	public String getEndLat() {
		return endLat;
	}

	public void setEndLat(String endLat) {
		this.endLat = endLat;
	}

	public String getEndAddr() {
		return endAddr;
	}

	public void setEndAddr(String endAddr) {
		this.endAddr = endAddr;
	}

	public String getDriversID() {
		return driversID;
	}

	public void setDriversID(String driversID) {
		this.driversID = driversID;
	}

	public String getMapType() {
		return mapType;
	}

	public void setMapType(String mapType) {
		this.mapType = mapType;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	/**
	 * Declared last but initialized like any other field; only setUserID fills it.
	 */
	private String userID;

}
