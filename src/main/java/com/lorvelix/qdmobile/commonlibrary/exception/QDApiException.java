/*
 * Runtime exception for API failures that carries a server error code and message, plus a static
 * lookup that turns a code into Chinese display text. It covers two sets of codes: HTTP-level
 * codes inherited from QDMobileException and business codes declared here. getErrMsgByErrCode
 * returns the server-supplied text for 40199, a fixed string for each code listed in its switch,
 * and a generic fallback for everything else.
 */
package com.lorvelix.qdmobile.commonlibrary.exception;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;

// 业务代码的精细分层

public class QDApiException extends QDMobileException{
    private static final String TAG = "QDApiException";
    /**
     * 400*** 请求出错
     */
    private static final int _40001_PARAM_INVALD = 40001; // 参数无效
    private static final int _40002_PARAM_WITH_SENSITIVE_WORDS = 40002; // 参数包含敏感词
    /**
     * 401*** 认证错误
     */
    private static final int _40101_AUTH_FAILURE = 40101; // 验证失败
    private static final int _40102_INVALD_USERNAME_OR_PWD = 40102; // 用户名或密码错误
    private static final int _40103_DATA_IS_EXISTS = 40103; // 数据已经存在
    private static final int _40199_USE_SERVER_ERROR_MESSAGE = 40199; // 返回后台的错误消息
    /**
     * 403*** 禁止访问
     */
    private static final int _40301_INTERNAL_VALID_FAILURE = 40301; // 内部验证失败
    private static final int _40302_FORBIDDEN_ACCESS = 40302; // 没有访问权限
    private static final int _40303_ACCESS_EXPIRED = 40303; // 访问已过期，没有访问权限
    private static final int _40304_AUTH_FAILURE_FORBIDDEN_ACCESS = 40304; // 认证失败，没有访问权限
    private static final int _40311_NOT_BE_OPERATED_AGAIN = 40311; // 已经操作过了，不能再次操作
    private static final int _40312_EXCEED_OPERATION_TIMES = 40312; // 机会已经用光了，不能操作了
    private static final int _40321_DIAMOND_NOT_ENOUGH = 40321; // 钻石不足
    private static final int _40392_USER_EXCEED_FIVE = 40392; // 用户操作太频繁
    private static final int _40397_USER_IS_KICKED_OUT = 40397; // 用户被踢出
    private static final int _40398_ACCESS_FORBIDDEN = 40398; // 帐号已被封禁
    private static final int _40399_SYSTEM_MAINTAIN = 40399; // 系统维护中，请稍后再来
    /**
     * 404*** 找不到资源
     */
    private static final int _40401_NOT_FOUND = 40401; // 指定的资源不存在
    private static final int _40402_USER_NOT_EXIST = 40402; // 用户不存在
    /**
     * 500*** 内部错误
     */
    private static final int _50001_SYSTEM_ERROR = 50001; // 系统错误
    private static final int _50002_DB_IS_BUSY = 50002; // 数据库忙,请稍后再试
    /**
     * 503*** 服务不可用
     */
    private static final int _50403_DEPENDENT_SERVICE_FAILURE = 50403; // 依赖服务失败
    /**
     * Both fields are set only by the two-argument constructor; the one-argument constructor
     * leaves mErrorCode at 0 and mErrMessage null.
     */
    public String mErrMessage;
    public int mErrorCode;

    public QDApiException(String message) {
        super(message);
    }

    /**
     * The message is kept both as the exception message and in mErrMessage.
     */
    public QDApiException(int errorCode, String message){
        super(message);
        mErrorCode = errorCode;
        mErrMessage = message;
    }

    // 根据错误码获取错误描述
    public static String getErrMsgByErrCode(int errCode,String errorMessage){
        // Both inputs are logged through CommonLogger before any mapping happens.
        CommonLogger.d(TAG,"errCode:"+errCode);
        CommonLogger.d(TAG,"errorMessage:"+errorMessage);
        // Fallback text returned for any code the switch does not list, for example 1003
        // (HTTP_ERROR_NO_CONNECT) or 0.
        String msg = "请求异常";
        // 40199 is checked before the switch and returns errorMessage unchanged, even when it is
        // null; every other code ignores errorMessage.
        if (errCode==_40199_USE_SERVER_ERROR_MESSAGE){ // 服务器返回错误信息
            msg = errorMessage;
            return msg;
        }
        switch (errCode) {
            case QDMobileException.HTTP_ERROR_URL:
                msg = "网络请求错误";
                break;
            // A timeout (1001) breaks without assigning, so it gets the fallback text "请求异常".
            case QDMobileException.HTTP_ERROR_TIME_OUT:break;
            case QDMobileException.HTTP_ERROR_UNKNOW:
                msg = "网络未知异常";
                break;
            case QDMobileException.HTTP_ERROR_UNEXPECTED_CODE:
                msg = "不明飞行物";
                break;
            // Business codes map one-to-one to fixed texts; for example 40392 returns
            // "操作太频繁，请稍后再尝试" and 50002 returns "数据库忙,请稍后再试".
            case QDApiException._40001_PARAM_INVALD :
                msg = "参数无效";
                break;
            case QDApiException._40002_PARAM_WITH_SENSITIVE_WORDS :
                msg = "参数含有敏感词";
                break;
            case QDApiException._40101_AUTH_FAILURE :
                msg = "验证失败";
                break;
            case QDApiException._40102_INVALD_USERNAME_OR_PWD :
                msg = "用户名或密码错误";
                break;
            case QDApiException._40103_DATA_IS_EXISTS :
                msg = "数据已经存在";
                break;
            case QDApiException._40301_INTERNAL_VALID_FAILURE :
                msg = "内部验证失败";
                break;
            case QDApiException._40302_FORBIDDEN_ACCESS :
                msg = "没有访问权限";
                break;
            case QDApiException._40303_ACCESS_EXPIRED :
                msg = "访问已过期，没有访问权限";
                break;
            case QDApiException._40304_AUTH_FAILURE_FORBIDDEN_ACCESS :
                msg = "认证失败，没有访问权限";
                break;
            case QDApiException._40311_NOT_BE_OPERATED_AGAIN :
                msg = "已经操作过了，不能再次操作";
                break;
            case QDApiException._40312_EXCEED_OPERATION_TIMES :
                msg = "机会已经用光了，不能操作了";
                break;
            case QDApiException._40321_DIAMOND_NOT_ENOUGH :
                msg = "钻石不足，不能操作";
                break;
            case QDApiException._40392_USER_EXCEED_FIVE :
                msg = "操作太频繁，请稍后再尝试";
                break;
            case QDApiException._40397_USER_IS_KICKED_OUT :
                msg = "用户被踢出";
                break;
            case QDApiException._40398_ACCESS_FORBIDDEN :
                msg = "你的帐号已被封禁，请1天后再尝试登录";
                break;
            case QDApiException._40399_SYSTEM_MAINTAIN :
                msg = "系统维护中，请稍后再来";
                break;
            case QDApiException._40401_NOT_FOUND :
                msg = "指定的资源不存在";
                break;
            case QDApiException._40402_USER_NOT_EXIST :
                msg = "用户信息不存在";
                break;
            case QDApiException._50001_SYSTEM_ERROR :
                msg = "系统错误，请重试";
                break;
            case QDApiException._50002_DB_IS_BUSY :
                msg = "数据库忙,请稍后再试";
                break;

            case QDApiException._50403_DEPENDENT_SERVICE_FAILURE :
                msg = "请求依赖服务失败";
                break;
        }
        return msg;
    }
}
