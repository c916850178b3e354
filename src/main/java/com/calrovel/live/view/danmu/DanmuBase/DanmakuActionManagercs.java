/*
 * Queues AlltransferModel items and hands each one, together with the click listener given at
 * construction, to the first Danmakuchuansong whose showing flag is false. Items that find no such
 * channel stay queued until dispatchPending is called.
 */
package com.calrovel.live.view.danmu.DanmuBase;

import com.calrovel.live.model.AlltransferModel;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

//传送弹幕管理类
public class DanmakuActionManagercs implements DanmakuActionInter<AlltransferModel> {

    public List<Danmakuchuansong> channels = new LinkedList<Danmakuchuansong>();

    public Queue<AlltransferModel> pendingModels = new LinkedList<>();
    /**
     * Passed unchanged to every showDanmaku call, so all channels report clicks to the same
     * listener.
     */
    private DanmuOnClick clickListener;

    public DanmakuActionManagercs(DanmuOnClick clickListener) {
        this.clickListener = clickListener;
    }

    public void enqueue(AlltransferModel danmakuEntity) {
        pendingModels.add(danmakuEntity);
        dispatchToIdleChannels();
    }

    @Override
    public void dispatchPending() {
        dispatchToIdleChannels();
    }

    public void addChannel(Danmakuchuansong channel) {
        channels.add(channel);
    }

    /**
     * Idleness is read from each channel's showing field, not from an animating flag. Each channel
     * gets at most one model per pass.
     */
    private void dispatchToIdleChannels() {
        for (int i = 0; i < channels.size(); i++) {
            if (!channels.get(i).showing && pendingModels.size() > 0) {
                AlltransferModel model = pendingModels.poll();
                channels.get(i).showDanmaku(model, clickListener);
            }
        }
    }

    /**
     * Resets channels whose showing is false, but only while models are still queued.
     */
    public void clearIdleChannels() {
        for (int i = 0; i < channels.size(); i++) {
            if (!channels.get(i).showing && pendingModels.size() > 0) {
                channels.get(i).reset();
            }
        }
    }
}
