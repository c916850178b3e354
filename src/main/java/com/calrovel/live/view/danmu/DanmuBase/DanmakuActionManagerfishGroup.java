/*
 * Queues DanmakuEntity items for DanmakufishGroup channels and passes each idle channel one entity
 * plus the index field. The index comes from the latest enqueue call, not from the call that
 * queued that entity.
 */
package com.calrovel.live.view.danmu.DanmuBase;

import com.calrovel.live.model.DanmakuEntity;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

//鱼管理类
public class DanmakuActionManagerfishGroup implements DanmakuActionInter2<DanmakuEntity> {

    public List<DanmakufishGroup> channels = new LinkedList<>();

    public Queue<DanmakuEntity> pendingEntities = new LinkedList<>();

    /**
     * Overwritten by each enqueue call. For example, if enqueue(a, 1) queues a while all channels
     * are busy and then enqueue(b, 2) runs, a is later shown with 2.
     */
    private int index = 0;


    public void enqueue(DanmakuEntity danmakuEntity, int i) {
        index = i;
        pendingEntities.add(danmakuEntity);
        dispatchToIdleChannels();
    }

    @Override
    public void dispatchPending() {
        dispatchToIdleChannels();
    }


    public void addChannel(DanmakufishGroup channel) {
        channels.add(channel);
    }

    /**
     * Idleness is read from each channel's showing field. Each channel gets at most one entity per
     * pass.
     */
    private void dispatchToIdleChannels() {
        for (int i = 0; i < channels.size(); i++) {
            if (!channels.get(i).showing && pendingEntities.size() > 0) {
                DanmakuEntity entity = pendingEntities.poll();
                channels.get(i).showDanmaku(entity, index);
            }
        }
    }


    /**
     * Resets channels whose showing is false, but only while entities are still queued.
     */
    public void clearIdleChannels() {
        for (int i = 0; i < channels.size(); i++) {
            if (!channels.get(i).showing && pendingEntities.size() > 0) {
                channels.get(i).reset();
            }
        }
    }
}
