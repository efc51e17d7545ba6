/*
 * Holds shared string constants: the server address, fixed identifier values, ten-digit service
 * codes (several annotated with the call they select, such as login or order list), and the keys
 * listed under SP. As interface fields, all of them are implicitly public static final
 * compile-time constants.
 */
package com.caldator.hospital.config;

public interface KeyInterface {

    /**
     * "debug".equals("release") is always false, so ADD_1 always holds the second address, the www
     * one.
     */
    String ADD_1 = "debug".equals("release") ? "https://test.app-service.example/hospital-auth/rpc.api" :
            "https://www.app-service.example/hospital-auth/rpc.api";
    String ADD_2 = "ADD_2";

    String TOKEN = "TOKEN";
    String SYS_ID = "ANDROID01";
    String REQUEST_SEQ = "1";

    String ONLINE = "ONLINE";
    String REFRESH = "REFRESH";
    String RABBIT_USER = "3001101031";//获取消息中心信息

    String CHECK_CODE = "3001101002";//检测验证码是否有效接口，修改密码的时候用
    String CHECKTOKEN = "3001101008";//token过期后从重新获取token
    String RESETPW = "3001101006";//忘记密码
    String SET_PW = "3001101003";//首次修改密码
    String RECOGNITION = "3001101004";//登录身份核实
    String LOGIN = "3001101005";//登录
    String UPLOAD = "3001101011";//注册绑卡信息上传接口
    String GAIN_CHECK_CODE = "3001101001";//获取验证码接口，修改密码的时候用
    String GET_ADD = "2002102004";//查找地址
    String GAINORDERPRE = "3001101012";
    String MESSAGELIST = "3003101012";
    /**
     * Holds the same code as CHANGESTATUS, so a request built with either name is identical.
     */
    String GAINORDER = "3003101010";
    String ORDERLIST = "3003101008";//医生获得订单列表
    String STARTWORK = "3003101003";//开启接班/修改接班信息
    String ORDERINFO = "3003101009";//订单责任护士查看信息
    String CHANGESTATUS = "3003101010";//更改订单状态,status从3开始
    String HOSPITAL = "3003101006";
    String CITY_LIST = "3003101014";
    String HOSPITALONLINE = "3003101007";
    String USEREXTRA = "3003101013";
    String MESSAGEINFO = "1003101013";
    String PRICE = "3003101016";
    String ParamsItem = "3001101016";
    String Params = "3001101017";
    String MODIFYNICKNAME = "3001101015";

    /**
     * SP
     */
    String USERINFO = "USERINFO";
    String SELECTCITY = "SELECTCITY";
    String DEALLING_ORDER = "DEALLING_ORDER";
    String RABBIT_DISCONNECT = "RABBIT_DISCONNECT";
    String INSTALLED = "INSTALLED";
    String USERID = "USERID";
    String NOTICE_PROTOCOL = "NOTICE_PROTOCOL";
    String ADDRESSURL = "ADDRESSURL";
    String NETWORK = "NETWORK";
    String HOSPITAL_IDS = "HOSPITAL_IDS";
    String SWITCH_NOTIFICATION_SOUND = "SWITCH_NOTIFICATION_SOUND";
}
