/*
 * Generic response envelope that pairs a payload of type T with a numeric status code, a message,
 * two type strings and optional paging data. The fragment in this document fills it from server
 * JSON with Gson. The constants name the status codes the code field may carry.
 */
package com.seldavan.zhyqpark.bean;

import java.io.Serializable;

public class ValidateEntity<T> implements Serializable{

	/**
	 * Fixed so that serialized instances stay compatible while the field layout is unchanged.
	 */
	private static final long serialVersionUID = -3861002445666269273L;
	private T entity;  
    private String type;
    private int code;  
    private String msg;  
    private String abnormalType;
	/**
	 * Null when the response has no paging block, so readers must check it before use, as the
	 * fragment's parseJson does.
	 */
	private Pagetion page;
    
    /**
     * These are plain values to compare with getCode(). Some follow HTTP status numbers and others
     * are app-specific. Nothing in this class checks that code holds one of them.
     */
    public static final int SUCCEED = 200;//成功请求。
    public static final int FOOD_ERROR = 406;//不接受该请求
    public static final int SHOP_ERROR = 405;//不允许请求使用的方法
    public static final int USER_ERROR = 404;//请求不存在对应资源
    public static final int PARAMETER_ERROR = 400;//请求参数错误
    public static final int CREATE_FAIL = 478;//创建失败
    public static final int FIND_FAIL = 490;//查找失败
    public static final int DELETE_FAIL = 467;//删除失败
    public static final int UPDATE_FAIL = 432;//更新失败
    public static final int SERVER_ERROR = 500;//服务器内部失败

    public static final int  SEND_MSG_ERROR = 6012;//发送失败验证码
    public static final int  CODE_ERROR = 5701;//验证码失败
    public static final int  PHONE_ERROR = 7040;//手机号没有主车号
    public static final int  PASSWORD_ERROR = 5731;//用户登录密码错误
    public static final int  USER_EXIST = 489;//注册用户已经存在系统中
    public static final int  USER_LOGIN_OUT = 414;//用户验证token没有通过
    public static final int NOT_FRIEND = 5741;//不是好友
    public static final int DYNAMIC_NOT_EXIST = 6545;//动态不存在
    public static final int DYNAMIC_NOT_BELONG = 6708;//动态不属于该用户
    public static final int  USER_LOGIN_FAILED = 9404;//登录失败
    public static final int  USER_BANNED = 9123;//用户被封禁
    
    public Pagetion getPage() {
		return page;
	}
	public void setPage(Pagetion page) {
		this.page = page;
	}
	public T getEntity() {
        return entity;  
    }  
    public void setEntity(T entity) {
        this.entity = entity;
    }  
    public String getType() {
        return type;  
    } 
    public void setType(String type) {
        this.type = type;
    } 
    public int getCode() {
        return code;  
    }  
    public void setCode(int code) {
        this.code = code;
    }  
    public String getMsg() {
        return msg;  
    }  
    public void setMsg(String msg) {
        this.msg = msg;
    }
	public String getAbnormalType() {
		return abnormalType;
	}
	public void setAbnormalType(String abnormalType) {
		this.abnormalType = abnormalType;
	}  
	
  
}
