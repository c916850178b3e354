package com.calrovel.live.utils;

/**
 * 网络任务的基类，子类在 run 里完成请求，可交给线程执行
 */
public abstract class HttpCommon implements Runnable {
}
