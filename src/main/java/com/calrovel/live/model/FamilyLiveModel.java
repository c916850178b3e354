/*
 * Wraps the room list to match the reply's liveList key; the list is null when that key is absent.
 */
package com.calrovel.live.model;

import java.io.Serializable;
import java.util.List;

/**
 * Live rooms of a family (/q100/familyliver).
 */
public class FamilyLiveModel implements Serializable {

    private List<LiveModel> liveList;

    public List<LiveModel> getLiveList() {
        return liveList;
    }
}
