/*
 * Queues plain danmaku entities and hands each one to the first idle DanmakuChannel, in the order
 * channels were added. An entity that finds no idle channel waits in the FIFO queue. It moves on
 * when a channel whose danAction is this manager finishes its slide and calls dispatchPending.
 */
package com.calrovel.live.view.danmu.DanmuBase;

import com.calrovel.live.model.DanmakuEntity;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

//普通弹幕管理类
public class DanmakuActionManager implements DanmakuActionInter<DanmakuEntity> {

    public List<DanmakuChannel> channels = new LinkedList<DanmakuChannel>();

    public Queue<DanmakuEntity> pendingEntities = new LinkedList<>();


    public void enqueue(DanmakuEntity danmakuEntity) {
        pendingEntities.add(danmakuEntity);
        dispatchToIdleChannels();
    }

    @Override
    public void dispatchPending() {
        dispatchToIdleChannels();
    }


    public void addChannel(DanmakuChannel channel) {
        channels.add(channel);
    }

    /**
     * Each idle channel takes at most one entity per pass, and show sets its animating flag at
     * once. If no channels are added, entities just accumulate.
     */
    public void dispatchToIdleChannels() {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).animating == false && pendingEntities.size() > 0) {
                DanmakuEntity entity = pendingEntities.poll();
                channels.get(i).show(entity);
            }
        }
    }


    /**
     * Resets idle channels only while the queue is non-empty. Queued entities are left in place.
     */
    public void clearIdleChannels() {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).animating == false && pendingEntities.size() > 0) {
                channels.get(i).reset();
            }
        }
    }
}
