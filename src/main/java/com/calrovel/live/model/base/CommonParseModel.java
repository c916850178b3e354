/*
 * Generic single-object reply: data holds a T, and errorCode and errorInfo sit beside code and
 * message.
 */
package com.calrovel.live.model.base;

import java.io.Serializable;

/**
 * 带数据对象的通用返回；开播、下播接口另用 errorCode / errorInfo
 */
public class CommonParseModel<T> implements Serializable {
    public String code;
    public String message;
    public T data;
    public String errorCode;
    public String errorInfo;
}
