/*
 * Generic paged list reply in public fields: callers check code, read data and request page npi
 * next until it is -1. The other counters and lists are filled only by endpoints that send them
 * and otherwise stay 0, false or null.
 */
package com.calrovel.live.model.base;

import com.calrovel.live.model.GiftModel;

import java.io.Serializable;
import java.util.List;

/**
 * 列表类通用返回；npi 为下一页页码，-1 表示没有更多。其余字段只有部分接口带
 */
public class CommonListResult<T> implements Serializable {
    public String code;
    public String message;
    public List<T> data;
    public int npi;
    public int countNum;
    public long count;
    public int frequence;
    public String total;
    public int pageCount;
    public int todayGain;
    public boolean status;
    public String countGain;
    public List<String> multiLick;
    public List<String> luckyGrabsPrivileges;
    public List<GiftModel> coinGrabs;
}
