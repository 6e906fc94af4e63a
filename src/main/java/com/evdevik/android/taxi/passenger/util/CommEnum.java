/*
 * Enums that pair a Chinese display name with the code used in data: order status as an int,
 * payment type as a letter, order type as a letter, color as an int, and SMS type as an int. Every
 * enum except SMType has a static convertEnum that scans values() in declaration order and returns
 * the first constant whose code equals the argument, or null when none matches. Each field has a
 * public setter that changes the shared enum constant itself, so any value set at runtime also
 * changes what later convertEnum calls match, across the whole process.
 */
package com.evdevik.android.taxi.passenger.util;

public class CommEnum {

	/**
	 * 基本枚举：订单状态、订单类型、支付方式、颜色、短信类型
	 */
	public enum OrderStatus {
		// 订单状态
		UNFINISHED("未完成", 0),// 未完成
		FINISHED("已完成",1),// 已完成
		CANCEL("已取消",2),// 已取消
		DRIVING_SERVICE_START("代驾中", 3),// 代驾中
		GETON("已接到乘客", 4),// 已接到乘客
		ARRIVE_APPOINTMENT("到达预约定点",5),//到达预约定点
		DRIVER_CANCEL("司机改派", 6);//司机改派

		private String cnName;
		private Integer vauleInt;

		OrderStatus(String cnName, Integer vauleInt) {
			this.cnName = cnName;
			this.vauleInt = vauleInt;
		}

		/**
		 * Uses Integer.equals on the stored code, so a null argument returns null instead of
		 * throwing; for example, convertEnum(4) returns GETON and convertEnum(7) returns null.
		 */
		public static OrderStatus convertEnum(Integer vauleInt) {
			for (OrderStatus status : OrderStatus.values()) {
				if (status.getVauleInt().equals(vauleInt)) {
					return status;
				}
			}
			return null;
		}

		public String getCnName() {
			return cnName;
		}

		public void setCnName(String cnName) {
			this.cnName = cnName;
		}

		public Integer getVauleInt() {
			return vauleInt;
		}

		/**
		 * Enum constants are singletons, so this setter changes the code seen by every caller and
		 * by later convertEnum lookups.
		 */
		public void setVauleInt(Integer vauleInt) {
			this.vauleInt = vauleInt;
		}
	}

	public enum PayTpyeEnum {
		// 支付方式
		WALLECT("钱包", "M"), ALIPAY("支付宝", "A"), WAIPAY("微信", "W"), CASH("现金", "C"), BANK("银行", "H");

		private String cnName;
		private String eName;

		public String getEName() {
			return eName;
		}

		public void setEName(String name) {
			eName = name;
		}

		PayTpyeEnum(String cnName, String eName) {
			this.cnName = cnName;
			this.eName = eName;
		}

		public String getCnName() {
			return cnName;
		}

		public void setCnName(String cnName) {
			this.cnName = cnName;
		}

		/**
		 * Calls equals on the stored letter, so a null argument returns null and the match is
		 * case-sensitive; for example, "A" gives ALIPAY while "a" gives null.
		 */
		public static PayTpyeEnum convertEnum(String eName) {
			for (PayTpyeEnum payType : PayTpyeEnum.values()) {
				if (payType.getEName().equals(eName)) {
					return payType;
				}
			}
			return null;
		}

	}

	/**
	 * @ClassName: OrderType
	 * @Description: 订单类型
	 */
	public enum OrderType {

		// 订单类型
		RENT("专车", "b"), PINCHE("拼车", "p"), TAXI("出租车", "c"), DRIVING_SERVICE("代驾", "d");

		private String cnName;
		private String vaule;

		public String getVaule() {
			return vaule;
		}

		public void setVaule(String vaule) {
			this.vaule = vaule;
		}

		OrderType(String cnName, String vaule) {
			this.cnName = cnName;
			this.vaule = vaule;
		}

		/**
		 * Order type letters are lowercase; for example, convertEnum("p") returns PINCHE and
		 * convertEnum("P") returns null.
		 */
		public static OrderType convertEnum(String vaule) {
			for (OrderType type : OrderType.values()) {
				if (type.getVaule().equals(vaule)) {
					return type;
				}
			}
			return null;
		}

		public String getCnName() {
			return cnName;
		}

		public void setCnName(String cnName) {
			this.cnName = cnName;
		}

	}

	// 颜色
	public enum ColorInt {

		WHITE("红色", 1), ORANGE("橙色", 2), YELLOW("黄色", 3), GREEN("绿色", 4), BLUE("蓝色", 5), PURPLE("紫色", 6), PINC("粉色", 7), BLACK("黑色", 8);

		private String cnName;
		private int valueInt;

		public int getValueInt() {
			return valueInt;
		}

		public void setValueInt(int valueInt) {
			this.valueInt = valueInt;
		}

		ColorInt(String cnName, int valueInt) {
			this.cnName = cnName;
			this.valueInt = valueInt;
		}

		public String getCnName() {
			return cnName;
		}

		public void setCnName(String cnName) {
			this.cnName = cnName;
		}

		/**
		 * Compares primitive ints; for example, 8 returns BLACK, while 0 or 9 return null.
		 */
		public static ColorInt convertEnum(int vauleInt) {
			for (ColorInt color : ColorInt.values()) {
				if (color.getValueInt() == vauleInt) {
					return color;
				}
			}
			return null;
		}
	}

	/*
	 * @ClassName: SMType
	 * 
	 * @Description: 平台短信类型
	 */
	public enum SMType {

		/**
		 * SMType has no convertEnum, so a lookup by valueInt must loop over values() directly.
		 */
		REGIST(0, "注册类"), FORGET_PASSWORD(1, "注册类"), NOTICE(2, "注册类"), WARING(3, "注册类");

		private int valueInt;
		/**
		 * This field is separate from Enum.name(); getName() returns this display string, not the
		 * identifier of the constant.
		 */
		private String name;

		SMType(int valueInt, String name) {
			this.valueInt = valueInt;
			this.name = name;
		}

		public int getValueInt() {
			return valueInt;
		}

		public void setValueInt(int valueInt) {
			this.valueInt = valueInt;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
