/*
 * Serializable holder of a share path, a money total kept as a String and a list of share entries,
 * with plain getters and setters.
 */
package com.calrovel.live.model;

import java.io.Serializable;
import java.util.List;

public class shareuser implements Serializable{

    private String share_path;
    private String count_money;
    /**
     * The wildcard element type lets the setter accept any kind of list, but callers only get
     * Object elements back and must cast them; serialization needs both the list and its elements
     * to be Serializable.
     */
    private List<?> share_list;

    public String getShare_path() {
        return share_path;
    }

    public void setShare_path(String share_path) {
        this.share_path = share_path;
    }

    public String getCount_money() {
        return count_money;
    }

    public void setCount_money(String count_money) {
        this.count_money = count_money;
    }

    public List<?> getShare_list() {
        return share_list;
    }

    public void setShare_list(List<?> share_list) {
        this.share_list = share_list;
    }


}
