/*
 * Collects the constants shared across the passenger app: integer codes for results and messages,
 * intent action and key strings, database, table and column names, file paths, map defaults, and
 * the numeric and text results returned for SMS and user requests. Every field declared directly
 * in the interface is implicitly public static final, and every nested class or enum is implicitly
 * public static, so callers read values as Constant.X or Constant.GROUP.X. A class that implements
 * the interface can also use them unqualified, together with _ID and _COUNT inherited from
 * BaseColumns. The two enums hold the only methods. A server's code string goes through
 * getCodeIntByCode to an int, and getMsg turns that int into display text. Codes are grouped by
 * operation in nested classes, and several groups reuse the same numbers.
 */
package com.evdevik.android.taxi.passenger.util;

import android.provider.BaseColumns;

import java.io.File;

/**
 * 定义所有页面中共同需要使用的全局变量
 */
public interface  Constant extends BaseColumns
{
    /**
     * Although declared without final, this field is final because it sits in an interface, so
     * assigning to it anywhere is a compile error; the same holds for every field declared
     * directly in this interface, including COMMENT_ORDER_ID, which has no modifiers at all.
     */
    public static int GET_BOND = 1074;                      //抢单
    public static int DPDATE_CLOSE = 20012;                 //关闭定单
    public static int QUERY_COMPLETE_ORDER = 77;            //查询已完成的订单
    public static int QUERY_NO_COMPLETE_ORDER = 78;         //查询未完成的订单
    public static int START_RECORDING_CALL = 6001;          //开始录音
    public static int STOP_RECORDING_CALL = 6002;           //结束录音
    public static int STOP_RECORD = 6007;                   //停止录音
    public static String TAG = "TAXI_PASSENGER";            //LOG标志
    public static int READ_HISTORY_ORDER_SUC = 9;           //历史订单读取成功
    public static int READ_HISTORY_ERROR = 10;              //历史订单读取失败
    public static String JSONARRAY_INDEX = "jsonArray_index";  //jsonArray 标记值
    public static int DRIVER_TASK = 6;                      //司机任务
    public static int ETA_TASK = 3;                         //预计到达任务
    public static int WAIT_TAXI_TIME = 5;                   //等待出租车的时间
    public static int RESULT_ERROR = 403;                   //评价、投诉提交失败
    public static String CURRENT_PAGE_NUM = "current_page_num";
    public static final int SELECT_MENU_REQUEST = 1000;     //菜单请求
    public static String PASSENGER_TYPE = "passenger_type";     //passenger_type
    public static int CHECK_PASSENGER_OK = 6003;            //乘客检查通过
    public static int CHECK_PASSENGER_MISS3 = 6004;
    public static int CHECK_PASSENGER_INVALID = 6005;       //乘客无效
    public static int CHECK_PASSENGER_NODATA = 6006;        //没有乘客数据
    public static int VERSION_OK = 20005;    //版本检测
    public static int GetClientDetail_OK = 20006;    //判断用户类型
    public static int DESDECRYPT_OK = 20007;     //des解密成功
    public static int DESDECRYPT_ERROR = 20008;  //des解密失败
    /**
     * These type codes are strings, so comparisons need equals. The same "1"/"2" pair also encodes
     * gender, message direction, message type and read state below, so a stored "1" means
     * something only together with the field or column it came from.
     */
    public static String USER_TYPE_PASSENGER = "1";            //乘客
    public static String USER_TYPE_DRIVER = "2";       //司机
    public static int SYSINFO_OK = 20011;    //系统消息
    public static int LOGIN_ERROR = 20010;  //登录失败
    public static int LOGIN_OK = 20004;        //登录成功
    public static String FIND_PASSWORD_PHONE_NUM = "find_password_phone_num";     //找回密码时需要重置密码的手机号
    public static String ALERT_TEXT = "alert_text";    //弹出文字
    public static String ORDER_DEL_ID = "order_del_id"; //delete order id
    public static String MY_DRIVER_DEL_ID = "my_driver_del_id"; //delete mydriver id
    public static String CAR_FRIENDS_ID = "car_friends_id";    //delete car friends id
    public static String MY_CAR_FRIENDS_DEL_ID = "my_car_friends_del_id"; //delete my car friends id
    public static int OFFLINE_MAP_NOT_EXISTS = 17;  //离线地图不存在
    public static String DRIVER_ID = "driver_id";  //司机ID
    public static String MY_DRIVER_DETAIL = "my_driver_detail";   //我的司机详情
    public static int ERROR_SERVICE = 7001;    //网络连接出错
    public static String REGISTER_RETURN_URL = "register_return_url";   //获取注册页的返回URL
    public static String REQUEST_ONE_SENTENCE = "request_one_sentence";    //获取一句话描述
    /**
     * An IntentFilter matches action strings character for character, so a sender and its
     * receivers must use the same constant. The prefix of these action names does not have to
     * match the Java package.
     */
    public static String ACTION_RECEIVERD_NEW_MESSAGE = "com.suoxun.android.taxi.passenger.action.receiver_new_message";
    public static String RECEIVE_NEW_MSG = "receive_new_msg";
    public static String ACTION_UPDATE_CHAT_LIST = "com.suoxun.android.taxi.passenger.action.update_chat_list";
    public static String COMMENT_ORDER_TYPE = "comment_order_type";
    public static String REQUEST_P2P_ID = "request_p2p_id";      //请求id
    public static String RELATION_P2P_ID = "relation_p2p_id";      //关系id
    public static String RELATION_P2P_REPLY_ACTION = "relation_p2p_reply_action";    //回复内容
    public String COMMENT_ORDER_ID = "comment_order_id";
    public static String COMMENT_TEXT = "commentText";
    public static String COMMENT_RANK = "commentRank";
    public static String COMMENT_TYPE = "comment_type";
    public static String DRIVER_CURRENT_LATI = "driver_current_lati";      //司机当前纬度
    public static String DRIVER_CURRENT_LONGI = "driver_current_longi";      //司机当前经度
    /**
     * Holds the same value as USER_TYPE_PASSENGER, so this app's own user carries the passenger
     * type code "1".
     */
    public static String MY_USER_TYPE = "1";
    public static String USER_GENDER_MALE = "1";      //用户性别-- 男
    public static String USER_GENDER_FEMALE = "2";      //用户性别-- 女
    public static String IN_COMMING = "1";
    public static String OUT_GOING = "2";
    public static String MSG_TYPE_TEXT = "1";          //文本消息
    public static String MSG_TYPE_VOICE = "2";         //录音消息
    public static String UN_READ_TRUE = "1";           //消息未读
    public static String UN_READ_FALSE = "2";          //消息已读
    public static String ALARM_RESERVATION_ID = "alarm_reservation_id";   //用于在预约提示时的id
    public static String ALARM_CONTENT = "alarm_content";      //预约提示内容
    public static String SOURCE_ACTIVITY = "source_activity";       //跳转前的活动
    public static String NEW_REQUEST_NUM = "new_request_num";        //请求信息
    public static String REPLY_NEW_REQUEST = "reply_new_request";
    public static String BAIDU_MAP_KEY = "YOUR_BAIDU_MAP_KEY";    //百度地图Key
    /**
     * Built once, when the interface is initialised. With Android's "/" separator it reads
     * /mnt/sdcard/BaiduMapSdk/Mapdata.
     */
    public static String BAIDU_OFFLINE_MAP_DATA_PATH = File.separator + "mnt" + File.separator + "sdcard" + File.separator + "BaiduMapSdk" + File.separator + "Mapdata";
    public static String RESPONSE_FOR_NEW_ORDER = "response_for_new_order";  //查询是否已经抢单
    public static String TYPE = "type_";
    public static int REGIST_ERROR = 20003;
    public static String ACTION_ORDER_QUERIED_NEWLY = "com.suoxun.android.taxi.passenger.action.order_queried_newly";
    public static String ACTION_RESPONSE_FOR_NEW_ORDER = "com.suoxun.android.taxi.passenger.action.response_for_new_order";
    public static String ACTION_CONFIRM_GET_ON_NOTICE = "com.suoxun.android.taxi.passenger.action.confirm_get_on";
    public static String ACTION_CONFIRM_GET_ON_CONFIRMED = "com.suoxun.android.taxi.passenger.action.get_on_confirmed";
    public static String ACTION_DRIVER_BUSY = "com.suoxun.android.taxi.passenger.action.driver_is_busy";
    public static String ACTION_DRIVER_COME_TIME_LONG = "com.suoxun.android.taxi.passenger.action.driver_come_time_long";
    public static String ACTION_CANCEL = "com.suoxun.android.taxi.passenger.action.cancel";  //取消订单
    public static String RECEIVER_CODE = "com.evdevik.android.taxi.passenger.activity.action_picture_wjzb";
    /**
     * Index 0 holds the longitude (114.064493) and index 1 the latitude (22.548457), because a
     * latitude cannot exceed 90. A caller whose coordinate type takes latitude first must swap the
     * two.
     */
    public static double[] SHENZHEN_CENTER = {114.064493, 22.548457};              //深圳的地理位置中间位置
    public static String VOICE_PATH = "voice_path";
    public static int DB_VERSION_NUM = 1;
    public static String DB_NAME = "suoxun_database";//数据库名称
    public static String TABLE_NAME = "local_msg";
    public static String TABLE_HISTORY_ORDER = "history_order";
    public static String TABLE_USER_NAME = "contact_user";
    public static String TABLE_ADDRESS = "address";
    /**
     * Names one fixed file, /mnt/sdcard/taxi.apk on Android, so every download that uses this path
     * writes to the same file.
     */
    public static String DOWNLOAD_PATH = File.separator+"mnt" + File.separator+"sdcard" + File.separator+"taxi.apk";
    public static String IS_BROADCAST_TYPE = "is_broadcast_type"; //是否是广播类型
    public static String ADDRESS_DEL_ID = "address_del_id";
    public static String CANCEL_ORDER_NO_DRIVER_BROADCAST = "cancel_order_no_driver"; //取消定单被广播接收
    public static String FINISH_ORDER_BROADCAST = "finish_order";//接收到广播后定单完成
    public static String RECEIVE_CAR_PRICE_BROADCAST = "receive_car_price";//广播接收汽车报价状态
    public static String RECEIVE_DRIVER_CANCEL_BROADCAST = "receive_driver_cancel_order";//接受司机取消定单广播
    public static String RECEIVE_DRIVER_FINISH_BROADCAST = "receive_driver_finish_order";//接收定单完成广播
    public static String FROM_IN = "IN";
    public static String FROM_OUT = "OUT";
    public static int UPLOAD_FEEDBACK_REQUEST = 400;           //上传反馈信息
    public static int WHAT_FOR_FEEDBACK_FAIL = 401;   //反馈失败
    public static int WHAT_FOR_FEEDBACK_OK = 402;     //反馈提交成功
    public static String FEEDBACK_CONTENT = "feedback_content";   //反馈内容
    public static int FEEDBACK_ERROR = 301;           //反馈失败
    public static int FEEDBACK_SUC = 302;             //反馈成功
    public static int FEEDBACK_INTERRUPTED = 303;     //反馈被中断
    public static int FEEDBACK_NETWORK_ERROR = 304;   //反馈网络错误
    public static int EDIT_ADDRESS_RESULT = 300;      //编辑地址返回码
    public static int NETWORK_ERROR = 401;  //网络错误
    public static int WHAT_FOR_NEW_RESERVATION = 500;         //新预约
    public static int WHAT_FOR_RESERVATION_READ = 501;        //开始读取预约信息
    public static String RESERVATION_ID = "new_reservation_id"; //预约ID
    public static String RESERVATION_ORDER_INDEX = "reservation_order_index";   //下拉列表的索引
    public static String RESERVATION_TITLE = "reservation_title";   //订单标题
    public static String RECEIVE_DRIVER_RESPONSE_BROADCAST = "reveive_driver_resopnse_success";//接收司机回应成功广播
    public static String RECEIVE_LOGOUT_BROADCAST = "receive_logout";  //接收登出广播
    public static String UPLOAD_ORDER_SUCCESS_BROADCAST = "upload_order_success";  //上传定单成功
    public static String RESERVE_DRIVERS = "reserve_drivers";      //预约订单司机集合
    public static int COMPLETE_ORDER = 115;  //完成订单
    public static int INFO_OK = 116;  //个人信息读取OK
    public static int HISTORY_TRACK_OK = 1380; //历史轨迹读取OK
    public static int HISTORY_TRACK_ERROR = 1381; //历史轨迹读取error
    public static int REQUEST_MATERIAL_DETAIL = 1376; //查询材料
    public static String DRIVER_COME_TIME_LONG = "driver_come_time_long";        //司机到达需要时间
    public static int UPDATE_FILE_SUCCESS = 1379;  //文件上传成功

    /**
     * The values run without gaps from 1579 to 1590. A new detail code needs a value outside that
     * run to stay distinct within the block.
     */
    public static int REQUEST_CONTACTOR = 1579;//上传管理员
    public static int REQUEST_CHANGE_INTEGRAL_DETAIL = 1580;//兑换积分详情
    public static int REQUEST_SET_PHOTO_DETAIL = 1581;//设置头像详情
    public static int REQUEST_SET_SEX_DETAIL = 1582;//设置性别详情
    public static int REQUEST_SET_AGE_DETAIL = 1583;//设置年龄详情
    public static int REQUEST_SET_BRAND_DETAIL = 1584;//设置品牌详情
    public static int REQUEST_SET_CARMODEL_DETAIL = 1585;//设置车型详情
    public static int REQUEST_SET_MARRIAGE_COMPANY_DETAIL = 1586;//设置婚姻状况详情
    public static int REQUEST_SET_COLOR_DETAIL = 1587;//设置颜色详情
    public static int REQUEST_TIME_DETAIL = 1588;//设置时间详情
    public static int REQUEST_SET_PROVINCE_DETAIL = 1589;//设置省份详情
    public static int REQUEST_SET_CITY_DETAIL = 1590;//设置城市详情

    public static int REQUEST_SET_PAY_TYPE = 1560;//设置支付方式
    public static int REQUEST_PAY_ZHIFUBAO = 1561;
    public static int REQUEST_PAY_WEIXIN = 1562;
    public static int REQUEST_PAY_WALLECT = 1366; //充值返回码
    public static int REQUEST_PAY_RESULT_SUCCESS = 1378; //充值成功


    /**
     * The names and values here follow different numbering: US0013 is 41101 and US0016 is 41104.
     * Look a code up by its value, not by the digits in its name.
     */
    class USER_MSG_RESULT{
        public final static int US0013=41101;//上传原密码输入错误
        public final static int US0014=41102;//上传密码成功，用户密码修改成功
        public final static int US0015=41103;//上传新密码为空，不能修改
        public final static int US0016=41104;//用户密码修改失败
    }

    /**
     * The values run from 201 to 206, but ERROR is 203 and NETWORK_ERROR is 202, so the numeric
     * order does not follow the order of the fields.
     */
    class DELETE_SUBMIT{
        public final static int OK=201;//删除成功
        public final static int ERROR=203;//删除失败
        public final static int NETWORK_ERROR=202;//网络异常，请稍后再试
        public final static int TIMEOUT=204;//网络连接超时，请检查网络
        public final static int CANCELED=205;//删除操作已取消
        public final static int NO_DATA=206;//不存在删除对象信息
    }

    class SAVE_SUBMIT{
        public final static int OK=301;//数据保存成功
        public final static int NETWORK_ERROR=302;//网络异常
        public final static int ERROR=303;//保存用户信息失败
        public final static int TIMEOUT=304;//网络连接超时
        public final static int CANCELED=305;//保存操作已取消
        public final static int NO_DATA=306;//不存在该对象信息
    }

    /**
     * Uses its own range, 4001 to 4008. UPDATE_SUCCESS and UPDATE_ERROR extend the OK-to-NO_DATA
     * sequence that SAVE_SUBMIT and DELETE_SUBMIT share.
     */
    class SUBMIT{
        public final static int OK=4001;//数据提交成功
        public final static int NETWORK_ERROR=4002;//网络异常
        public final static int ERROR=4003;//提交后台失败
        public final static int TIMEOUT=4004;//网络连接超时
        public final static int CANCELED=4005;//提交操作已取消
        public final static int NO_DATA=4006;//数据不完整
        public final static int UPDATE_SUCCESS=4007;//更新成功
        public final static int UPDATE_ERROR=4008;//更新失败
    }

    /**
     * Here the digits of each name match the end of its value, for example PK0006 is 40006.
     * EVALUATION_RESULT below does not keep this pattern.
     */
    class POCKET_RESULT{
        public final static int PK0001=40001;//申请信息提交成功
        public final static int PK0002=40002;//网络异常，请稍后再试
        public final static int PK0006=40006;//请求红包的请求参数不完整
        public final static int PK0007=40007;//该用户未绑定手机，不能申请红包
    }

    /**
     * 40105 has no member here, and REQUEST_EVALUATION_RESULT (40111) sits in the same range as
     * the server results.
     */
    class EVALUATION_RESULT{
        public final static int EL0001=40101;//评价提交成功
        public final static int EL0002=40102;//网络异常，请稍后再试
        public final static int EL0003=40103;//评价提交失败
        public final static int EL0005=40104;//该定单已经评价
        public final static int EL0006=40106;//定单无效，不允许评价
        public final static int EL0007=40107;//定单未完成，不允许评价
        public final static int EL00010=40110;//评价请求参数不完整
        public final static int REQUEST_EVALUATION_RESULT=40111;//请求评价返回码
    }

    /**
     * CP0001 to CP0003 reuse the values 40101 to 40103 from EVALUATION_RESULT. A received code
     * means something only once the handler knows whether it sent an evaluation or a complaint.
     */
    class COMPLAINT_RESULT{
        public final static int CP0001=40101;//投诉提交成功
        public final static int CP0002=40102;//网络异常，请稍后再试
        public final static int CP0003=40103;//投诉提交失败
        public final static int CP0005=40105;//该定单已经有了投诉记录
    }

    class EXCHANGE_RESULT{
        public final static int KS0001=501;//兑换成功
        public final static int KS0002=502;//兑换失败
        public final static int PK0005=505;//错误的兑换请求
        public final static int PK0008=508;//兑换比例无效
    }

    /**
     * Mirrors part of SMresultEnum's numeric codes as plain ints. SMresultEnum has a member for
     * 10008 and this class does not.
     */
    class SMRESULT{
        public final static int SMERROR=10000;//请求失败，请稍后再试
        public final static int SM0002=10002;//短信内容保存成功
        public final static int SM0003=10003;//短信内容保存失败
        public final static int SM0004=10004;//验证码为空
        public final static int SM0005=10005;//验证码已超时
        public final static int SM0006=10006;//输入的验证码错误
        public final static int SM0007=10007;//验证码已经验证过，不能重复验证
        public final static int SM0009=10009;//验证码校验成功
        /**
         * 10010 is the codeInt of SMresultEnum.SM00010, whose code string is "SM0010", even though
         * this field is named SM0014.
         */
        public final static int SM0014=10010;//类型格式不符合要求
    }

    /**
     * Each member pairs the code string the server uses, a Chinese message for display, and a
     * numeric code. getCodeIntByCode and getMsg(int) convert between the string and the int, and
     * from the int to the text.
     */
    enum SMresultEnum{
        SMERROR("error","请求失败，请稍后再试",10000),
        SM0002("SM0002","短信内容保存成功",10002),
        SM0003("SM0003","短信内容保存失败",10003),
        SM0004("SM0004","验证码为空",10004),
        SM0005("SM0005","验证码已超时",10005),
        SM0006("SM0006","输入的验证码错误",10006),
        SM0007("SM0007","验证码已经验证过，重复验证",10007),
        SM0008("SM0008","未发送验证码",10008),
        SM0009("SM0009","验证码校验成功",10009),
        SM00010("SM0010","类型格式不符合要求",10010);
        /**
         * These fields are set in the constructor, but the public setters below can change them
         * later.
         */
        private String enCode;
        private String msg;
        private int codeInt;
        SMresultEnum(String enCode,String msg,int codeInt){
            this.enCode=enCode;
            this.msg=msg;
            this.codeInt=codeInt;
        }

        public String getEnCode() {
            return enCode;
        }

        /**
         * An enum member is a single instance shared by the whole process, so this changes the
         * code for every holder. Later getCodeIntByCode lookups then match the new string and no
         * longer match the old one.
         */
        public void setEnCode(String enCode) {
            this.enCode = enCode;
        }

        public String getMsg() {
            return msg;
        }

        /**
         * Changes the text that getMsg(int) returns for this member's code, for every caller from
         * then on, since getMsg(int) reads it through getMsg().
         */
        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getCodeInt() {
            return codeInt;
        }

        /**
         * getMsg(int) switches on literal numbers, so after this call getMsg(10002) still returns
         * SM0002's text, whatever SM0002's codeInt becomes. getCodeIntByCode("SM0002") returns the
         * new value.
         */
        public void setCodeInt(int codeInt) {
            this.codeInt = codeInt;
        }
        /**
         * Looks the text up through a fixed switch, not by scanning values(). For example,
         * getMsg(10008) returns SM0008's message, and getMsg(10001) prints the code and returns
         * null. A member added to the enum returns null here until it gets its own case.
         */
        public static String getMsg(int codeInt){
            // Every call writes the code to standard output, which Android sends to the system
            // log.
            System.out.println("handler sm=========:"+codeInt);
            String msg;
            switch(codeInt){
                // These calls are made on a member, so they resolve to the no-argument instance
                // getMsg(), not back into this static overload.
                case 10000:msg=SMresultEnum.SMERROR.getMsg();break;
                case 10002: msg=SMresultEnum.SM0002.getMsg();break;
                case 10003: msg=SMresultEnum.SM0003.getMsg();break;
                case 10004: msg=SMresultEnum.SM0004.getMsg();break;
                case 10005: msg=SMresultEnum.SM0005.getMsg();break;
                case 10006: msg=SMresultEnum.SM0006.getMsg();break;
                case 10007: msg=SMresultEnum.SM0007.getMsg();break;
                case 10008: msg=SMresultEnum.SM0008.getMsg();break;
                case 10009: msg=SMresultEnum.SM0009.getMsg();break;
                case 10010: msg=SMresultEnum.SM00010.getMsg();break;
                default:
                    System.out.println("sm=========:"+codeInt);
                    msg=null;
            }
            return msg;
        }

        /**
         * Scans values() in declaration order and compares each member's code string, not the
         * member's name. "SM0010" returns 10010 through SM00010, and "error" returns 10000 through
         * SMERROR. A null or unknown string returns 0, which no member uses as its code.
         */
        public static int getCodeIntByCode(String code){
            int i=0;
            for(SMresultEnum smCode:SMresultEnum.values()){
                // The member's own string is the receiver of equals, so a null argument matches
                // nothing instead of throwing.
                if (smCode.enCode.equals(code)){
                    i=smCode.getCodeInt();
                    // The code strings are all different, so at most one member matches and
                    // stopping at the first match loses nothing.
                    break;
                }
            }
            return i;
        }
    }

    /**
     * Lists the ints for six of USresultEnum's codes. The enum also covers 30005, 30007 to 30009,
     * 30011 and 30012.
     */
    class USRESULT{
        public final static int US0002=30002;//密码未加密
        public final static int US0003=30003;//手机号已被注册
        public final static int US0004=30004;//用户注册失败
        public final static int US0006=30006;//执行成功
        public final static int US0010=30010;//密码重置成功
        public final static int US0017=30017;//手机号未被注册，可以使用
    }

    /**
     * Same shape as SMresultEnum. USERROR shares "error" and 10000 with SMERROR, but the enums are
     * separate types, so the text returned depends on which enum's getMsg is called.
     */
    enum USresultEnum{
        USERROR("error","请求失败，请稍后再试",10000),
        US0002("US0002","密码未加密",30002),
        US0003("US0003","手机号已被注册",30003),
        US0004("US0004","用户注册失败",30004),
        US0005("US0005","用户信息更新失败",30005),
        US0006("US0006","执行成功",30006),
        US0007("US0007","手机未注册",30007),
        US0008("US0008"," 密码输入错误",30008),
        US0009("US0009","账号锁定不能登录",30009),
        US00010("US0010","密码重置成功",30010),
        US00011("US0011","密码重置失败",30011),
        US00012("US0012","年龄格式不符合要求",30012),
        US0017("US0017","手机号未被注册，可以使用",30017);
        private String enCode;
        private String msg;
        private int codeInt;
        USresultEnum(String enCode,String msg,int codeInt){
            this.enCode=enCode;
            this.msg=msg;
            this.codeInt=codeInt;
        }

        public String getEnCode() {
            return enCode;
        }

        public void setEnCode(String enCode) {
            this.enCode = enCode;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getCodeInt() {
            return codeInt;
        }

        public void setCodeInt(int codeInt) {
            this.codeInt = codeInt;
        }
        /**
         * Codes without a case return null.
         */
        public static String getMsg(int codeInt){
            // The "handler us" prefix tells this lookup's output apart from SMresultEnum's
            // "handler sm".
            System.out.println("handler us=========:"+codeInt);
            String msg;
            switch(codeInt){
                case 10000:msg=USresultEnum.USERROR.getMsg();break;
                case 30002: msg=USresultEnum.US0002.getMsg();break;
                case 30003: msg=USresultEnum.US0003.getMsg();break;
                case 30004: msg=USresultEnum.US0004.getMsg();break;
                case 30005: msg=USresultEnum.US0005.getMsg();break;
                case 30006: msg=USresultEnum.US0006.getMsg();break;
                case 30007: msg=USresultEnum.US0007.getMsg();break;
                case 30008: msg=USresultEnum.US0008.getMsg();break;
                case 30009: msg=USresultEnum.US0009.getMsg();break;
                case 30010: msg=USresultEnum.US00010.getMsg();break;
                case 30011: msg=USresultEnum.US00011.getMsg();break;
                case 30012: msg=USresultEnum.US00012.getMsg();break;
                case 30017: msg=USresultEnum.US0017.getMsg();break;
                // Codes such as 30013 to 30016 have no case and end up here.
                default:
                    System.out.println("=========:"+codeInt);
                    msg=null;
            }
            return msg;
        }

        /**
         * Works like SMresultEnum.getCodeIntByCode. "US0010" returns 30010 through US00010,
         * "US0017" returns 30017, and any other string, including null, returns 0, which no member
         * uses.
         */
        public static int getCodeIntByCode(String code){
            int i=0;
            for(USresultEnum smCode:USresultEnum.values()){
                if (smCode.enCode.equals(code)){
                    i=smCode.getCodeInt();
                    break;
                }
            }
            return i;
        }
    }

    /**
     * A general result group running from 701 to 716. The login, code and coupon outcomes are
     * appended after the five common ones.
     */
    class  RESULT{
        public final static int OK=701;//执行成功
        public final static int NETWORK_ERROR=702;//网络异常
        public final static int ERROR=703;//操作失败
        public final static int TIMEOUT=704;//网络连接超时
        public final static int CANCELED=705;//操作已取消

        public final static int LOGIN_PASSWORD_ERROR=706;//用户密码输入错误
        public final static int LOGIN_USER_NOT_EXISTS=707;//用户不存在
        public final static int NO_DATA=708;//查询不到数据

        public final static int LOGIN_USER_INVALID=709;//用户账号无效
        public final static int CODE_ERROR=710;//邀请码不对
        public final static int USER_EXISTS=711;//用户已存在
        public final static int DONATEC_COUPON_OK=712;//领取优惠券成功
        public final static int DONATEC_COUPON_ERR=713;//领取优惠券失败
        public final static int LOGIN_OK=714;//登录成功
        public final static int CODE_OK=715;//邀请码对的
        public final static int LOAD_OK=716;//读取成功
    }

    /**
     * RESULT is a string, unlike the int codes beside it. SUC, FAIL and NETWORK_ERROR use the 3101
     * to 3103 range.
     */
    class QueryShareCarFriends{
        public final static String RESULT="query_share_car_friends";//当检查分享乘友规定时间的报文返回时
        public final static int SUC=3101;
        public final static int FAIL=3102;
        public final static int NETWORK_ERROR=3103;
    }

    class QueryIfSentRequestAndReply{
        public final static String RESULT="query_if_sent_request_and_reply_result";//当检查分享乘友时对方时候同意的报文返回时
        public final static int SUC=1101;//乘友请求成功
        public final static int FAIL=1102;//乘友请求失败
        public final static int NETWORK_ERROR=1103;//网络异常
    }

    /**
     * Groups string constants apart from the int codes above. Two of them hold the same key text
     * as their field names in lowercase form, and the rest follow the reservation_ prefix.
     */
    class ReservationDetail{//乘友详情页显示
        public final static String RESERVATION_FROM_ADDR = "reservation_fromAddr";//起始位置
        public final static String RESERVATION_DESTINATION = "reservation_destination";//目的地
        public final static String RESERVATION_DRIVER_PHONE_NUM = "reservation_driver_phone_num";//司机手机
        public final static String RESERVATION_PASSENGER_NAME = "reservation_passengerName";
        public final static String RESERVATION_PASSENGER_PHONE_NUM = "reservation_passengerPhoneNum";
        public final static String RESERVATION_STATUS = "reservation_status";
        public final static String RESERVATION_TIPS = "reservation_tips";
        public final static String RESERVATION_USE_TIME = "reservation_useTime";//出发时间
        /**
         * Inside this class, RESERVATION_ID means "reservation_id". In the interface and in
         * implementing classes, the unqualified name means the outer "new_reservation_id", so this
         * one must be written ReservationDetail.RESERVATION_ID.
         */
        public final static String RESERVATION_ID = "reservation_id";
        public final static String RESERVATION_DRIVER_REAL_NAME = "reservation_driver_real_name";//司机名字
    }

    class PHONE_NUM_EXISTS{
        public final static int isTrue=601;
        public final static int isFalse=602;//输入的手机号是老用户
        public final static int NETWORK_ERROR=603;
    }

    class FIND_PASSWORD_RECEIVER_PHONENUM{
        public final static int OK=501;//新用户
        public final static int ERROR=502;//该用户不存在
        public final static int NETWORK_ERROR=503;//网络异常，请稍后再试
        public final static int NOT_REG=504;//用户不存在，请先注册
    }

    class VERIFICATION_CODE{
        public final static int isTrue=611;
        public final static int isFalse=622;//验证错误
        public final static int NETWORK_ERROR=633;
    }

    /**
     * IGNORE_OK, REFUSE_OK, ACCEPT_OK and CANCEL_OK take 801 to 804 in that numeric order, which
     * differs from the order of the fields.
     */
    class RESERVATION_REQUEST_REPLY{
        public final static int ACCEPT_OK=803;
        public final static int REFUSE_OK=802;
        public final static int CANCEL_OK=804;
        public final static int IGNORE_OK=801;
    }

    /**
     * Declared final, so it cannot be subclassed. Its statuses are single letters from "B" to "F",
     * compared as strings.
     */
    final static class RELATION_P2P_STATUS{
        public final static String ACCEPT="B";
        public final static String REFUSE="C";
        public final static String RECEIVER_CANCEL="D";
        public final static String APPLICANT_CANCEL="E";
        public final static String IGNORE="F";
    }

    class RESERVATION{
        public final static int CANCEL_SUC=2101;
        public final static int CANCEL_FAIL=2102;
        public final static int NETWORK_ERROR=2103;
        public final static int INTERRUPTTED=2104;
    }

    /**
     * Both values use the #RRGGBB form that android.graphics.Color.parseColor accepts.
     */
    class  SYSTEM_BUTTON_COLOR{
        public final static String PRESSED="#FFA300";
        public final static String NORMAL="#E7E7E7";
    }

    //消息发送状态
    class MSG_STATUS{
        public final static String SENDING="1";//发送中
        public final static String SEND_SUC="2";//发送成功
        public final static String SEND_ERROR="3";//发送失败
    }

    //通知栏中各类通知的唯一ID
    class NOTIFICATION_UNIQUE_ID{
        /**
         * The seven values 1 to 7 are all different. When one is passed to
         * NotificationManager.notify, a later notification with the same ID replaces the earlier
         * one of that kind instead of adding another.
         */
        public final static int IM_NEW_MSG=1;//新消息
        public final static int RESERVATION_NEW_HINT=2;//新预约
        public final static int DRIVER_RESPONSE_HINT=3;//司机响应
        public final static int DRIVER_CANCEL_HINT=4;//司机取消
        public final static int CAR_PRICE_HINT=5;//报价
        public final static int FINISH_ORDER_HINT=6;//定单完成
        public final static int NO_DRIVER_RESPONSE_HINT=7;//无司机响应
    }

    // 设置定位的时间间隔
    public static int GPS_INTERVAL = 10;

    /**
     * Writing public static here has the same effect as leaving it out, because a member class of
     * an interface is public and static anyway.
     */
    public static class VERSION_OPTION{
        public static final int VERSION_ABANDON= 1600;
    }

    /**
     * The option codes run without gaps from 901 to 916.
     */
    public static class HOME_OPTION {
        public static final int OPTIONAL_MY_PLACE = 901;      //选择常用地址
        public static final int POINT_CAR = 902;          //选择车型
        public static final int SELECT_END_ADDRESS = 903; //选择终点
        public static final int APPOINT_TAXI_ORDER = 904; //召车
        public static final int RESERVE_TIME_SELECT=905;//选择预约时间
        public static final int RESERVE_START_PLACE_SELECT=906;//起点选择
        public static final int RESERVE_END_PLACE_SELECT=907;//终点选择
        public static final int RESERVE_TAXI=908;//预约出租车
        public static final int DRIVER_RESPONSE=909;//司机响应
        public static final int REQUEST_PAY_RESULT=910;
        public static final int REQUEST_NO_GET_ON_REASON_RESULT=911;
        public static final int REQUEST_FINISH_ORDER_RESULT=912;
        public static final int REQUEST_DRIVER_CANCEL_ORDER=913;
        public static final int REQUEST_CLOSE_EVALUATION_add_RESULT=914;
        public static final int REQUEST_CLOSE_COLLECTLIST_RESULT=915;
        public static final int REQUEST_SHARE_RESULT=916;
    }

    class COLLECT_OPTION{
        public static final int REQUEST_REFRESH_RESULT=1060;//刷新我的收藏
    }

    class MYHISTORY_OPTION{
        public static final int REQUEST_REFRESH_RESULT=1015;//刷新我的历史订单
    }

    // 设置是否需要刷新司机的位置
    public static int REFRESH_DRIVER_GPS_LIST = 0x0b;
    /**
     * 0x0c is 12, one above REFRESH_DRIVER_GPS_LIST, which is 0x0b or 11.
     */
    public static int NEED_REFRESH_DRIVER_GPS_LIST=0x0c;

    //SQLite数据库中消息表的列名
    public static class TABLE_COL {
        /**
         * A nested class's fields are not implicitly final, so unlike the interface's own fields
         * these column names can be reassigned at run time. Here the id column is "msg_id", while
         * BaseColumns._ID and the other table classes use "_id".
         */
        public static String ID = "msg_id";
        public static String SOURCE_TYPE = "type";     //消息类型  1 来自乘客， 2 来自司机
        public static String MY_USER_ID = "my_user_id";    //我的ID
        public static String USER_TYPE = "user_type";     //用户类型,乘客，司机还是管理员
        /**
         * The column name "user_phone_num" is also TABLE_USER_COL.USER_PHONE_NUM, so the message
         * table and the contact table have a column of the same name.
         */
        public static String USER_ID = "user_phone_num";
        public static String MSG_TYPE = "msg_type";     //消息类型 1：Text， 2：Voice
        public static String MSG_CONTENT = "msg";
        public static String UNREAD = "unread";     //1 未读， 2 已读
        public static String TIME = "time";
    }

    public static class TABLE_USER_COL {
        /**
         * Holds the same text as the _ID inherited from BaseColumns.
         */
        public static String ID = "_id";
        public static String NICKNAME = "nickname";
        public static String USER_PHONE_NUM = "user_phone_num"; //用户手机号,也就是注册手机号
        public static String USER_ID = "user_id";       //用户名
        public static String USER_GENDER = "user_gender";     // 用户性别， 1代表男，2代表女
        public static String USER_TYPE = "user_type";      //用户类型 1代表乘客，2代表司机
        public static String USER_IMAGE_TYPE = "user_image_type";    //1代表头像在服务器上，0代表在资源包种
    }

    public static class TABLE_HISTORY_ORDER_COL {
        public static String ID = "_id";
        public static String CREATE_TIME = "create_time";     //创建定单时间
        public static String FROM_ADDRESS = "from_address";     //出发地址
        public static String TO_ADDRESS = "to_address";        //目的地地址
        public static String CAR_CODE = "car_code";            //汽车代码
        public static String LATI = "lati";                    //纬度
        /**
         * The longitude column is "longti" here but "longt" in TABLE_ADDRESS_COL, so a query on
         * one table cannot reuse the other's column name.
         */
        public static String LONGTI = "longti";                //经度
        public static String DRIVER_TEL = "driver_tel";           //司机手机号
    }

    public static class TABLE_ADDRESS_COL {
        public static String ID = "_id";
        public static String ADDRESSNAME = "address_name";
        public static String LATI = "lati";
        public static String LONGT = "longt";
        /**
         * The lowercase field holds "type", the same column name as TABLE_COL.SOURCE_TYPE.
         */
        public static String type = "type";
    }

    public static final int OPTIONAL_PLACES = 1;     //常用地址
    /**
     * 0x72 is 114.
     */
    public static final int ADDRESS_PLACES = 0x72;  //搜索
    public final static int HISTORY_SHOW=7007;//显示历史报文
    public final static int RESULT_HISTORY_OK=7008;//历史报文
    /**
     * 0x000000004 is just 4; the leading zeros in this and the following hex literals change
     * nothing.
     */
    public final static int SHOW_MY_CALLER=0x000000004;//定单
    public final static int NEW_ORDER_UPLOAD_SUC=0x000000005;//上传定单信息成功
    public final static int NEW_ORDER_UPLOAD_ERROR=0x000000004;//上传定单信息失败
    public final static int QUERY_DRIVER_LOCATION_SUC=0x000000007;//查询司机位置成功
    public final static int QUERY_DRIVER_LOCATION_ERROR=0x000000008;//查询司机位置失败
    public final static int NO_CONNECT_INTERNET=0x000000007;//网络不通
    public final static int DRIVER_CONFIRMED=2;//司机已确认
    public final static int DESENCRYPT_OK=20000;//des生成成功

    public final static int CANCEL_SUC=202;
    public final static int CANCEL_ERROR=201;
    public final static int CANCEL_INTERRUPTED=203;
    public final static int CANCEL_NETWORK_ERROR=204;
    public final static int CANCEL_ORDER_ERROR=206;
    public final static int CANCEL_ORDER_SUC = 205;
    public final static int CANCEL_ORDER_SUCCESS = 1075;
    public final static int CANCEL_ORDER = 12;
    public final static int SELECT_CAR_TYPE=13;
    public final static int SHOW_DRIVER_COME_TIME_LONG=13;
    /**
     * 0x00000000b is 11.
     */
    public final static int SUBMIT_COMMENT=0x00000000b;//评论

    public final static int SUBMIT_OK=101;
    public final static int COMMENT_SUC=102;
    public final static int COMMENT_ERROR=101;
    public final static int COMMENT_INTERRUPTED=103;
    public final static int UPDATE_INFO_SUCCESS=103;
    public final static int UPLOAD_OK=102;

    /**
     * 0x00000000e is 14 and the next is 15, so the edition-check codes run 14, 15, 16, while the
     * network error uses 27.
     */
    public final static int CHK_NEW_EDITION_SUC=0x00000000e;      //检查新版成功
    public final static int CHK_NEW_EDITION_FAIL=0x00000000f;    //检查新版失败
    public final static int CHK_NEW_EDITION_NETWORK_ERROR=27;    //检查新版网络错误
    /**
     * The literal is hex, so the value is 16, not 10.
     */
    public final static int NEW_EDITION_EXISTS=0x000000010;      //新版本存在
    public final static int CHK_MY_DRIVERS_SUC=50;       //重新加载我的司机
    /**
     * 0x00000033 is 51.
     */
    public final static int DRIVER_ACCPTED_KNOWN_SUC=0x00000033;      //乘客告知司机不等车了，取消订单
    public final static int RESERVATION_SAVE_FAIL=20;      //预约保存失败
    public final static int RESERVATION_SAVE_NETWOK_ERROR=21;  //预约网络错误
    /**
     * 0x0000004f is 79.
     */
    public final static int QUERY_HISTORY_DRIVER_LOCATION_SUC=0x0000004f;  //查询到了历史司机信息
    public final static int RESERVATION_SAVE_SUC=19;      //预约保存成功
    public final static int READ_RESERVATION_ORDER_SUC=22; //显示预约订单
    public final static int READ_RESERVATION_ERROR=23;
    public final static int NETWORK_NOT_GOOD=24;           //网络中断或延迟
    public final static int CURRENT_IS_NEWEST=28;          //当前是最新的
    public final static int CHK_NEW_REQUEST_SUC=29;        //检查到的乘友报文
    public final static int REGISTER_ERROR=26;             //注册报文请求
    public final static int TV_TOP_HINT_TWINKLE=25;        //闪烁
    public final static int DRIVER_REFUSED=1;              //司机拒绝
    public final static int DRIVER_ACCEPT=2;               //司机已接受
    public final static int DRIVER_NO_RESPONSE=3;          //司机未响应
    public final static int DRIVER_DETAIL=10;              //司机详细呼叫
    public final static int SHOW_COUNT_PRICE=1077;
    public final static int COUNT_PRICE=1072;//报价
    public final static int CANCEL_HAS_KNOWN=9001;//取消定单，且被后台接受了
    public final static int DRIVER_GPS=5;                  //司机位置查询
    public final static int NEW_ORDER_COUNT_NUM=6;             //新订单呼叫个数
    public final static int DATA_CONNECT_FINISH=8;         //数据连接完成
    public final static int DATA_ALLDRIVERBRORDCAST_FINISH=9;   //广播数据
    public final static int NO_FINISH_ORDER=20013;//定单未完成
    /**
     * 0x4e2e is 20014 (4·4096 + 14·256 + 2·16 + 14), which falls between NO_FINISH_ORDER (20013)
     * and IMG_CODE_OK (20015).
     */
    public final static  int LOAD_MSG_COUNT_OK=0x4e2e;//获取消息数量成功
    public final static  int IMG_CODE_OK=20015;//验证码图片获取OK
    public final static  int IMG_CODE_ERROR=20016;//验证码图片获取Error
    public final static int HTTPS_ERROR=10000;//HTTPS请求出错
    public final static int HTTP_ERROR=11000;//HTTP请求出错

    public final static int AD_OK=20009;

    // 报文处理部分
    public final static int CONTACT_LIMIT=30;//联系到限定时间
    public final static String DRIVER_DETAIL_PHONE_NUM="driver_detail_phone_num";
    public final static int DRIVER_CANCELED_ORDER=18;
    public final static int PUSH_ORDER_SUCCESS=1070;

    public final static int REGIST_OK=20002;
    public final static int DESENCRYPT_ERROR=20001;  //des密匙生成错误
    public final static int INTERVAL_LOCATE=60;          //定位间隔

    public final static int UPDATE_ORDER_PRICE = 1071;  //更新为订单价格

    // 1: 可选行程等车页面   2：等司机相应页面   3：等车页面
    public static class AppStatus{
        /**
         * The three statuses follow the order of the steps in a trip, from 1 before the car is
         * called to 3 while the driver is on the way, so comparing the numbers tells which step
         * came first.
         */
        public final static int BEFORE_CALL_CAR = 1;
        public final static int WAIT_DRIVER_RESPONSE = 2;
        public final static int DRIVER_IS_COMMING =3;
    }
    public final static int AUTO_ORDER_SUCCESS=7002;
    public final static int SELECT_CARTYPE_SUCCESS=1073;//选取车型定时器结束
    public final static int DRIVER_RESPONSE_SUCCESS=1076;//司机响应成功

    // 图片的尺寸
    public final static int CAR_OVERLAY_NUM_HEIGHT = 23;
    /**
     * Goes with CAR_OVERLAY_NUM_HEIGHT (23), so the number overlay is 32 wide by 23 high, against
     * 71 by 40 for the car below.
     */
    public final static int CAR_OVERLAY_NUM_WIDTH = 32;
    public final static int CAR_HEIGHT = 40;
    public final static int CAR_WIDTH = 71;
    /**
     * A string key rather than a number. Its text is the field name in lowercase.
     */
    public final static String OVERLAY_CAR_TYPE_SELECTED="overlay_car_type_selected";// car type selected

}
