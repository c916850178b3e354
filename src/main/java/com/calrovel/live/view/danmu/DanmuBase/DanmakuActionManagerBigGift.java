/*
 * Queues AllWorldModel big-gift items and starts each one on the first idle DanmakuBigGift in list
 * order. Items left over wait until a finishing channel calls dispatchPending, and are then taken
 * in arrival order.
 */
package com.calrovel.live.view.danmu.DanmuBase;

import com.calrovel.live.model.AllWorldModel;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

//大礼物弹幕管理类
public class DanmakuActionManagerBigGift implements DanmakuActionInter<AllWorldModel> {

    public List<DanmakuBigGift> channels = new LinkedList<DanmakuBigGift>();

    public Queue<AllWorldModel> pendingModels = new LinkedList<>();


    public void enqueue(AllWorldModel danmakuEntity) {
        pendingModels.add(danmakuEntity);
        dispatchToIdleChannels();
    }


    @Override
    public void dispatchPending() {
        dispatchToIdleChannels();
    }

    public void addChannel(DanmakuBigGift channel) {
        channels.add(channel);
    }

    /**
     * One pass gives each idle channel at most one model. Busy channels are skipped, and the pass
     * stops taking items once the queue is empty.
     */
    private void dispatchToIdleChannels() {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).animating == false && pendingModels.size() > 0) {
                AllWorldModel model = pendingModels.poll();
                channels.get(i).show(model);
            }
        }
    }


    /**
     * Resets each idle channel, but only while models are still queued. The queue itself is not
     * cleared.
     */
    public void clearIdleChannels() {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).animating == false && pendingModels.size() > 0) {
                channels.get(i).reset();
            }
        }
    }
}
