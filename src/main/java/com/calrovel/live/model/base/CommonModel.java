/*
 * Bare reply with only a public status code and message.
 */
package com.calrovel.live.model.base;

import java.io.Serializable;

/**
 * 服务器返回的通用结构：code 为 "200" 表示成功
 */
public class CommonModel implements Serializable {
    public String code;
    public String message;
}
