/*
 * Shows incoming gift events in four on-screen slots, and merges repeats of the same gift from the
 * same user that arrive within 3000 ms into one combo display. Callers bind each slot's views with
 * bindGroupNViews, then push gifts through enqueueGift into a bounded blocking queue. queueRunner,
 * on a pool thread, assigns each gift to one of four pending lists, and four slot runners turn
 * those lists into entry, refresh and exit events posted on the default EventBus. startAnimation
 * receives these events on the main thread, fills the slot's views and runs slide-in, digit bounce
 * or fade-out animations. The lastGiftN models, pending lists and groupNRunning flags are shared
 * between worker threads and the main thread, and release stops the loops, shuts the pool down and
 * unregisters from the bus.
 */
package com.calrovel.live.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.model.GiftAnimationModel;
import com.calrovel.live.view.RichText;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnimationFactory {

    /**
     * Views of display slot 1, stored by bindGroup1Views and read by startAnimation and its
     * helpers on the main thread. They must be bound before the first gift reaches this slot,
     * since startAnimation dereferences them directly.
     */
    private RelativeLayout group1Root;
    private ImageView vipIcon1;
    private ImageView levelIcon1;
    private ImageView numberBg1;
    private ImageView numberEnd1;
    private TextView nameText1;
    private TextView giftText1;
    private TextView numberText1;
    private ImageView medalIcon1;
    private ImageView sparkA1;
    private ImageView sparkB1;
    private ImageView avatar1;
    private ImageView avatarCrop1;
    private ImageView multiplierIcon1;
    private LinearLayout numberLayout1;

    /**
     * Slot 2 views, in the same roles as slot 1, except that bannerImage2 takes the place of
     * numberEnd and is hidden at the start of each slot-2 entry.
     */
    private RelativeLayout group2Root;
    private ImageView vipIcon2;
    private ImageView levelIcon2;
    private ImageView numberBg2;
    private ImageView bannerImage2;
    private TextView nameText2;
    private TextView giftText2;
    private TextView numberText2;
    private ImageView medalIcon2;
    private ImageView sparkA2;
    private ImageView sparkB2;
    private ImageView avatar2;
    private ImageView avatarCrop2;
    private ImageView multiplierIcon2;
    private LinearLayout numberLayout2;

    /**
     * Slot 3 views, in the same roles as slot 1.
     */
    private RelativeLayout group3Root;
    private ImageView vipIcon3;
    private ImageView levelIcon3;
    private ImageView numberBg3;
    private ImageView numberEnd3;
    private TextView nameText3;
    private TextView giftText3;
    private TextView numberText3;
    private ImageView medalIcon3;
    private ImageView sparkA3;
    private ImageView sparkB3;
    private ImageView avatar3;
    private ImageView avatarCrop3;
    private ImageView multiplierIcon3;
    private LinearLayout numberLayout3;

    /**
     * Slot 4 views, in the same roles as slot 1.
     */
    private RelativeLayout group4Root;
    private ImageView vipIcon4;
    private ImageView levelIcon4;
    private ImageView numberBg4;
    private ImageView numberEnd4;
    private TextView nameText4;
    private TextView giftText4;
    private TextView numberText4;
    private ImageView medalIcon4;
    private ImageView sparkA4;
    private ImageView sparkB4;
    private ImageView avatar4;
    private ImageView avatarCrop4;
    private ImageView multiplierIcon4;
    private LinearLayout numberLayout4;

    private RelativeLayout countArea1;  //按礼物数量切换背景的布局
    private RelativeLayout countArea2;
    private RelativeLayout countArea3;
    private RelativeLayout countArea4;


    private LinearLayout numberRow1;   //显示数字放置图片所需要的图片包裹
    private LinearLayout numberRow2;
    private LinearLayout numberRow3;
    private LinearLayout numberRow4;

    private ImageView medalImage1;
    private ImageView medalImage2;
    private ImageView medalImage3;
    private ImageView medalImage4;

    /**
     * Spark animations loaded by playWinAnimation. There is one pair for all four slots, so the
     * latest win in any slot replaces them, and resetGroup on any slot cancels them.
     */
    private Animation numberShrinkAnim1;
    private Animation numberShrinkAnim2;
    /**
     * Pop-in scale for the multiplier digit row, also a single instance shared by all slots.
     */
    private ScaleAnimation shrinkScale;
    /**
     * slideInAnim, scaleBounceSet and fadeOutAnim are templates built once in startWorkers.
     * startAnimation and showGiftInGroup clone them for each use, so each clone carries its own
     * target and listener.
     */
    private ObjectAnimator slideInAnim;
    private AnimatorSet scaleBounceSet;
    private ObjectAnimator fadeOutAnim;
    /**
     * Holds only the most recently started slide-in or fade-out clone of any slot; numberBounceSet
     * likewise holds the latest digit bounce. release cancels what these fields hold.
     */
    private ObjectAnimator currentAnim;
    private AnimatorSet numberBounceSet;

    /**
     * lastGiftN is the newest gift assigned to slot N. queueRunner compares incoming gifts against
     * its user name, gift name and add time to detect combos, and slot runner N uses its add time
     * to decide when the slot has been idle for 3000 ms.
     */
    private GiftAnimationModel lastGift1 = new GiftAnimationModel();

    private GiftAnimationModel lastGift2 = new GiftAnimationModel();
    /**
     * pendingN holds gifts assigned to slot N that have not yet been shown as refreshes.
     * queueRunner appends to it, slot runner N reads and removes the head, and release clears it,
     * each on a different thread; Vector's methods are synchronized.
     */
    private List<GiftAnimationModel> pending1 = new Vector();
    private List<GiftAnimationModel> pending2 = new Vector();
    private GiftAnimationModel lastGift3 = new GiftAnimationModel();


    private GiftAnimationModel lastGift4 = new GiftAnimationModel();
    private List<GiftAnimationModel> pending3 = new Vector();
    private List<GiftAnimationModel> pending4 = new Vector();
    private final int maxGiftQueue = 100;
    // 线程池
    private ExecutorService executor = Executors.newFixedThreadPool(5);
    // 线程安全的阻塞队列
    private ArrayBlockingQueue<GiftAnimationModel> incomingGifts = new ArrayBlockingQueue<GiftAnimationModel>(500);
    /**
     * Loop condition for all five worker loops; the constructor sets it true and release sets it
     * false.
     */
    private boolean running = false;


    /**
     * The lastGift accessors are synchronized on this factory, the same lock release holds while
     * it replaces the models, so slot runners read the current reference after queueRunner swaps
     * it.
     */
    private synchronized GiftAnimationModel getLastGift1() {
        return lastGift1;
    }

    private synchronized void setLastGift1(GiftAnimationModel lastGift1) {
        this.lastGift1 = lastGift1;
    }

    private synchronized GiftAnimationModel getLastGift2() {
        return lastGift2;
    }

    private synchronized void setLastGift2(GiftAnimationModel lastGift2) {
        this.lastGift2 = lastGift2;
    }

    private synchronized GiftAnimationModel getLastGift3() {
        return lastGift3;
    }

    private synchronized void setLastGift3(GiftAnimationModel lastGift3) {
        this.lastGift3 = lastGift3;
    }

    private synchronized GiftAnimationModel getLastGift4() {
        return lastGift4;
    }

    private synchronized void setLastGift4(GiftAnimationModel lastGift4) {
        this.lastGift4 = lastGift4;
    }


    /**
     * Stamps the gift with the current time, which is what the 3000 ms combo window is measured
     * against, and offers it without blocking. When the queue already holds 500 gifts, offer
     * returns false and this gift is not queued.
     */
    public void enqueueGift(GiftAnimationModel gift) {  //设置一个Gift类的队列进行缓冲
        DebugLogs.log("startAnimation--setDataFactory getGiftCount  "+gift.getGiftCount());
        gift.setmAddTime(System.currentTimeMillis());
        incomingGifts.offer(gift);

    }

    /**
     * Single consumer of incomingGifts that routes each gift to a slot. A gift joins slot N when
     * it has the same user name and gift name as lastGiftN and arrived less than 3000 ms after it.
     * A slot is free when its last gift is at least 3000 ms old and its pending list is empty; a
     * free slot first lets any other slot with a matching combo take the gift before starting a
     * new combo itself. Slots are tried in order 1 to 4.
     */
    private Runnable queueRunner = new Runnable() {
        @Override
        public void run() {
            while (running) {
                try {
                    // take blocks until a gift is available, so this loop does not spin while the
                    // queue is empty.
                    GiftAnimationModel nextGift = incomingGifts.take();
                    if (nextGift != null) {
                        // Combo in slot 1. Example: lastGift1 is user U sending "rose" at 10000
                        // ms, and U sends "rose" again at 12500 ms. Since 2500 < 3000 and both
                        // names match, the gift is appended to pending1 and becomes the new
                        // lastGift1, which extends the window to 15500 ms.
                        if (nextGift.getmAddTime() - getLastGift1().getmAddTime() < 3000 &&
                                TextUtils.equals(nextGift.getUserName(), getLastGift1().getUserName())
                                && TextUtils.equals(nextGift.getName(), getLastGift1().getName())
                                ) {
                            pending1.add(nextGift);
                            setLastGift1(nextGift);
                        } else if (nextGift.getmAddTime() - getLastGift1().getmAddTime() >= 3000 && pending1.isEmpty()) {
                            if (TextUtils.equals(nextGift.getName(), getLastGift2().getName())
                                    && TextUtils.equals(nextGift.getUserName(), getLastGift2().getUserName())
                                    && nextGift.getmAddTime() - getLastGift2().getmAddTime() < 3000) {
                                pending2.add(nextGift);
                                setLastGift2(nextGift);
                            } else if (TextUtils.equals(nextGift.getName(), getLastGift3().getName())
                                    && TextUtils.equals(nextGift.getUserName(), getLastGift3().getUserName())
                                    && nextGift.getmAddTime() - getLastGift3().getmAddTime() < 3000) {
                                pending3.add(nextGift);
                                setLastGift3(nextGift);
                            } else if (TextUtils.equals(nextGift.getName(), getLastGift4().getName())
                                    && TextUtils.equals(nextGift.getUserName(), getLastGift4().getUserName())
                                    && nextGift.getmAddTime() - getLastGift4().getmAddTime() < 3000) {
                                pending4.add(nextGift);
                                setLastGift4(nextGift);
                            } else {
                                pending1.add(nextGift);
                                setLastGift1(nextGift);
                            }

                        } else if (nextGift.getmAddTime() - getLastGift2().getmAddTime() < 3000 &&
                                TextUtils.equals(nextGift.getUserName(), getLastGift2().getUserName())
                                && TextUtils.equals(nextGift.getName(), getLastGift2().getName())) {
                            pending2.add(nextGift);
                            setLastGift2(nextGift);
                        } else if (nextGift.getmAddTime() - getLastGift2().getmAddTime() >= 3000 && pending2.isEmpty()) {
                            if (TextUtils.equals(nextGift.getName(), getLastGift1().getName())
                                    && TextUtils.equals(nextGift.getUserName(), getLastGift1().getUserName())
                                    && nextGift.getmAddTime() - getLastGift1().getmAddTime() < 3000) {
                                pending1.add(nextGift);
                                setLastGift1(nextGift);
                            } else if (TextUtils.equals(nextGift.getName(), getLastGift3().getName())
                                    && TextUtils.equals(nextGift.getUserName(), getLastGift3().getUserName())
                                    && nextGift.getmAddTime() - getLastGift3().getmAddTime() < 3000) {
                                pending3.add(nextGift);
                                setLastGift3(nextGift);
                            } else if (TextUtils.equals(nextGift.getName(), getLastGift4().getName())
                                    && TextUtils.equals(nextGift.getUserName(), getLastGift4().getUserName())
                                    && nextGift.getmAddTime() - getLastGift4().getmAddTime() < 3000) {
                                pending4.add(nextGift);
                                setLastGift4(nextGift);
                            } else {
                                pending2.add(nextGift);
                                setLastGift2(nextGift);
                            }

                        } else if (nextGift.getmAddTime() - getLastGift3().getmAddTime() < 3000 &&
                                TextUtils.equals(nextGift.getUserName(), getLastGift3().getUserName())
                                && TextUtils.equals(nextGift.getName(), getLastGift3().getName())) {
                            pending3.add(nextGift);
                            setLastGift3(nextGift);
                        } else if (nextGift.getmAddTime() - getLastGift3().getmAddTime() >= 3000 && pending3.isEmpty()) {
                            if (TextUtils.equals(nextGift.getName(), getLastGift1().getName())
                                    && TextUtils.equals(nextGift.getUserName(), getLastGift1().getUserName())
                                    && nextGift.getmAddTime() - getLastGift1().getmAddTime() < 3000) {
                                pending1.add(nextGift);
                                setLastGift1(nextGift);
                            } else if (TextUtils.equals(nextGift.getName(), getLastGift2().getName())
                                    && TextUtils.equals(nextGift.getUserName(), getLastGift2().getUserName())
                                    && nextGift.getmAddTime() - getLastGift2().getmAddTime() < 3000) {
                                pending2.add(nextGift);
                                setLastGift2(nextGift);
                            } else if (TextUtils.equals(nextGift.getName(), getLastGift4().getName())
                                    && TextUtils.equals(nextGift.getUserName(), getLastGift4().getUserName())
                                    && nextGift.getmAddTime() - getLastGift4().getmAddTime() < 3000) {
                                pending4.add(nextGift);
                                setLastGift4(nextGift);
                            } else {
                                pending3.add(nextGift);
                                setLastGift3(nextGift);
                            }


                        } else if (nextGift.getmAddTime() - getLastGift4().getmAddTime() < 3000 &&
                                TextUtils.equals(nextGift.getUserName(), getLastGift4().getUserName())
                                && TextUtils.equals(nextGift.getName(), getLastGift4().getName())) {
                            pending4.add(nextGift);
                            setLastGift4(nextGift);
                        } else if (nextGift.getmAddTime() - getLastGift4().getmAddTime() >= 3000 && pending4.isEmpty()) {

                            if (TextUtils.equals(nextGift.getName(), getLastGift1().getName())
                                    && TextUtils.equals(nextGift.getUserName(), getLastGift1().getUserName())
                                    && nextGift.getmAddTime() - getLastGift1().getmAddTime() < 3000) {
                                pending1.add(nextGift);
                                setLastGift1(nextGift);
                            } else if (TextUtils.equals(nextGift.getName(), getLastGift3().getName())
                                    && TextUtils.equals(nextGift.getUserName(), getLastGift3().getUserName())
                                    && nextGift.getmAddTime() - getLastGift3().getmAddTime() < 3000) {
                                pending3.add(nextGift);
                                setLastGift3(nextGift);
                            } else if (TextUtils.equals(nextGift.getName(), getLastGift2().getName())
                                    && TextUtils.equals(nextGift.getUserName(), getLastGift2().getUserName())
                                    && nextGift.getmAddTime() - getLastGift2().getmAddTime() < 3000) {
                                pending2.add(nextGift);
                                setLastGift2(nextGift);
                            } else {
                                pending4.add(nextGift);
                                setLastGift4(nextGift);
                            }

                        } else {
                            nextGift.setmAddTime(System.currentTimeMillis());
                            incomingGifts.offer(nextGift);
                        }
                        // Paces routing at about one gift per 100 ms.
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    };



    /**
     * Context used to create the digit ImageViews and the RichText view.
     */
    private Context context;

    /**
     * Sets running before startWorkers so the worker loops do not exit on their first check. It
     * also registers with the default EventBus so the slot runners' posts reach startAnimation.
     * Each slot must be bound with its bindGroupNViews call before enqueueGift is used.
     */
    public AnimationFactory(Context context) {
        running = true;
        this.context = context;
        EventBus.getDefault().register(this);
        startWorkers();
    }


    /**
     * True while slot 1 is on screen. group1Runner sets it on its worker thread when it posts the
     * entry, and the fade-out end listener clears it on the main thread. While it is true, new
     * gifts in pending1 become refreshes and the idle exit timer is active.
     */
    private boolean group1Running = false;

    /**
     * Per-slot driver, polled every 100 ms. The head of pending1 is posted first as an entry (506)
     * and is not removed. After the main thread has handled the entry, the same head is posted as
     * a refresh (762) and removed.
     * Each later gift produces only a refresh.
     */
    private Runnable group1Runner = new Runnable() {
        @Override
        public void run() {
            while (running) {
                GiftAnimationModel updated = null;
                // Idle exit: with the slot shown and nothing pending, a fresh model of type 1018
                // is posted once 3000 ms have passed since lastGift1's add time. Example: last add
                // at 20000 ms, checked at 23050 ms, gives 3050 >= 3000, so the exit is posted.
                // Until the fade-out end clears group1Running, every 100 ms pass that still meets
                // this condition posts another exit.
                if (pending1.isEmpty()) {
                    if (group1Running) {
                        if (System.currentTimeMillis() - getLastGift1().getmAddTime() >= 3000) {
                            updated = new GiftAnimationModel();
                            updated.setAnimatorType(1018);
                        }
                    }
                } else {
                    updated = pending1.get(0);
                    if (!group1Running) {
                        group1Running = true;
                        updated.setAnimatorType(506);
                    } else if (updated.getAnimatorType() == 506) {
                        updated = null;
                    } else {
                        updated.setAnimatorType(762);
                        pending1.remove(updated);
                    }
                }
                if (updated != null) {
                    EventBus.getDefault().post(updated);
                }
                // The 100 ms poll interval also bounds how often refreshes and exits are posted.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    };
    private boolean group2Running = false;
    /**
     * Slot 2 counterpart of group1Runner over pending2 and lastGift2, using 507 for entry, 763 for
     * refresh and 1019 for exit.
     */
    private Runnable group2Runner = new Runnable() {
        @Override
        public void run() {
            while (running) {
                GiftAnimationModel updated = null;
                if (pending2.isEmpty()) {
                    if (group2Running) {
                        if (System.currentTimeMillis() - getLastGift2().getmAddTime() >= 3000) {
                            updated = new GiftAnimationModel();
                            updated.setAnimatorType(1019);
                        }
                    }
                } else {
                    updated = pending2.get(0);
                    if (!group2Running) {
                        group2Running = true;
                        updated.setAnimatorType(507);
                    } else if (updated.getAnimatorType() == 507) {
                        updated = null;
                    } else {
                        updated.setAnimatorType(763);
                        pending2.remove(updated);
                    }
                }
                if (updated != null) {
                    EventBus.getDefault().post(updated);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    };

    private boolean group3Running = false;
    /**
     * Slot 3 counterpart over pending3 and lastGift3, with codes 508, 764 and 1020.
     */
    private Runnable group3Runner = new Runnable() {
        @Override
        public void run() {
            while (running) {
                GiftAnimationModel updated = null;
                if (pending3.isEmpty()) {
                    if (group3Running) {
                        if (System.currentTimeMillis() - getLastGift3().getmAddTime() >= 3000) {
                            updated = new GiftAnimationModel();
                            updated.setAnimatorType(1020);
                        }
                    }
                } else {
                    updated = pending3.get(0);
                    if (!group3Running) {
                        group3Running = true;
                        updated.setAnimatorType(508);
                    } else if (updated.getAnimatorType() == 508) {
                        updated = null;
                    } else {
                        updated.setAnimatorType(764);
                        pending3.remove(updated);
                    }
                }
                if (updated != null) {
                    EventBus.getDefault().post(updated);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    };
    private boolean group4Running = false;
    /**
     * Slot 4 counterpart over pending4 and lastGift4, with codes 509, 765 and 1021.
     */
    private Runnable group4Runner = new Runnable() {
        @Override
        public void run() {
            while (running) {
                GiftAnimationModel updated = null;
                if (pending4.isEmpty()) {
                    if (group4Running) {
                        if (System.currentTimeMillis() - getLastGift4().getmAddTime() >= 3000) {
                            updated = new GiftAnimationModel();
                            updated.setAnimatorType(1021);
                        }
                    }
                } else {
                    updated = pending4.get(0);
                    if (!group4Running) {
                        group4Running = true;
                        updated.setAnimatorType(509);
                    } else if (updated.getAnimatorType() == 509) {
                        updated = null;
                    } else {
                        updated.setAnimatorType(765);
                        pending4.remove(updated);
                    }
                }
                if (updated != null) {
                    EventBus.getDefault().post(updated);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    };

    /**
     * Digit images indexed by digit value, so digitResIds[7] is the image for 7;
     * showGiftCountDigits relies on this order.
     */
    int[] digitResIds = {
            R.mipmap.num0, R.mipmap.num1, R.mipmap.num2,
            R.mipmap.num3, R.mipmap.num4, R.mipmap.num5,
            R.mipmap.num6, R.mipmap.num7, R.mipmap.num8, R.mipmap.num9
    };


    /**
     * Stops the factory. It is synchronized, so it cannot run while showGiftInGroup is cloning the
     * bounce set or while a lastGift accessor runs. The executor is shut down and startWorkers is
     * called only from the constructor, so a released factory cannot be restarted; a new instance
     * is needed.
     */
    public synchronized void release() {
        // Each worker loop exits at its next running check.
        running = false;

        // Cancels the latest tracked animators and the templates; earlier clones that are no
        // longer referenced are not reached here.
        if (currentAnim != null) {
            currentAnim.cancel();
            currentAnim = null;
        }
        if (numberBounceSet != null) {
            numberBounceSet.cancel();
            numberBounceSet = null;
        }

        if (scaleBounceSet != null) {
            scaleBounceSet.cancel();
            scaleBounceSet = null;
        }

        if (slideInAnim != null) {
            slideInAnim.cancel();
            slideInAnim = null;
        }

        if (fadeOutAnim != null) {
            fadeOutAnim.cancel();
            fadeOutAnim = null;
        }

        // The last-gift models are replaced with fresh ones rather than set to null, so a worker
        // that reads one after this point still gets a non-null model.
        if (lastGift1 != null) {
            lastGift1 = new GiftAnimationModel();
        }

        if (lastGift2 != null) {
            lastGift2 = new GiftAnimationModel();
        }

        if (lastGift3 != null) {
            lastGift3 = new GiftAnimationModel();
        }

        if (lastGift4 != null) {
            lastGift4 = new GiftAnimationModel();
        }


        // The lists are cleared but kept, so a worker that is still between its running check
        // and its list access finds an empty list.
        if (pending1 != null) {
            pending1.clear();
        }

        if (pending2 != null) {
            pending2.clear();
        }

        if (pending3 != null) {
            pending3.clear();
        }

        if (pending4 != null) {
            pending4.clear();
        }
        // shutdownNow interrupts the pool threads, which wakes queueRunner if it is blocked in
        // take.
        if (executor != null)
            executor.shutdownNow();
        // Removes every sticky event on the default bus, not only ones from this class, then
        // unregisters so startAnimation stops receiving events.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the animator templates before the workers start, because startAnimation clones them
     * for the first events the workers produce.
     */
    private void startWorkers() {
        slideInAnim = new ObjectAnimator();

        // Slide-in: translationX from -200 to 0 pixels over 50 ms.
        slideInAnim.setDuration(50);

        slideInAnim.setPropertyName("translationX");

        slideInAnim.setFloatValues(-200, 0);


        // Digit bounce: scaleX and scaleY run together through 1.8, 0.6, 1 and 1.
        scaleBounceSet = new AnimatorSet();
        ObjectAnimator scaleXAnim = new ObjectAnimator();
        ObjectAnimator scaleYAnim = new ObjectAnimator();
        scaleXAnim.setDuration(100);
        scaleXAnim.setPropertyName("scaleX");
        scaleXAnim.setFloatValues(1.8f, 0.6f, 1f, 1f);
        scaleYAnim.setDuration(100);
        scaleYAnim.setPropertyName("scaleY");
        scaleYAnim.setFloatValues(1.8f, 0.6f, 1f, 1f);
        scaleBounceSet.playTogether(scaleXAnim, scaleYAnim);
        // AnimatorSet.setDuration applies 100 ms to each child animator.
        scaleBounceSet.setDuration(100);

        // Fade-out: alpha from 1 to 0 over 50 ms.
        fadeOutAnim = new ObjectAnimator();

        fadeOutAnim.setDuration(50);

        fadeOutAnim.setPropertyName("alpha");

        fadeOutAnim.setFloatValues(1f, 0f);


        // Five never-ending loops go to a five-thread pool, one thread each. Another task
        // submitted to this pool would wait until one of these loops ends.
        executor.execute(queueRunner);

        executor.execute(group1Runner);

        executor.execute(group2Runner);

        executor.execute(group3Runner);

        executor.execute(group4Runner);
    }


    /**
     * Stores slot 1's views. Their roles in later code: numberLayout shows the gift count digits,
     * numberRow shows the multiplier digit images, and numberText shows the multiplier text.
     * numberBg and numberEnd are hidden on every reset, countArea gets a background chosen by gift
     * count, and medalIcon with sparkA and sparkB form the win effect.
     */
    public void bindGroup1Views(RelativeLayout root, ImageView vipIcon, ImageView levelIcon,
                                TextView nameText, TextView giftText, ImageView numberBg, ImageView multiplierIcon, LinearLayout numberLayout,
                                TextView numberText, ImageView avatar, ImageView avatarCrop, ImageView numberEnd, RelativeLayout countArea,
                                LinearLayout numberRow, ImageView medalImage, ImageView medalIcon, ImageView sparkA, ImageView sparkB) {
        this.group1Root = root;
        this.vipIcon1 = vipIcon;
        this.levelIcon1 = levelIcon;
        this.nameText1 = nameText;
        this.giftText1 = giftText;
        this.numberBg1 = numberBg;
        this.numberText1 = numberText;
        this.numberEnd1 = numberEnd;
        this.countArea1 = countArea;
        this.numberRow1 = numberRow;
        this.medalImage1 = medalImage;
        this.medalIcon1 = medalIcon;
        this.avatar1 = avatar;
        this.avatarCrop1 = avatarCrop;
        this.multiplierIcon1 = multiplierIcon;
        this.numberLayout1=numberLayout;
        this.sparkA1 = sparkA;
        this.sparkB1 = sparkB;
    }

    /**
     * Same as bindGroup1Views for slot 2, except that numberEnd is stored in bannerImage2.
     */
    public void bindGroup2Views(RelativeLayout root, ImageView vipIcon, ImageView levelIcon,
                                TextView nameText, TextView giftText, ImageView numberBg, ImageView multiplierIcon, LinearLayout numberLayout, TextView numberText,
                                ImageView avatar, ImageView avatarCrop, ImageView numberEnd, RelativeLayout countArea, LinearLayout numberRow,
                                ImageView medalImage, ImageView medalIcon, ImageView sparkA, ImageView sparkB) {
        this.group2Root = root;
        this.vipIcon2 = vipIcon;
        this.levelIcon2 = levelIcon;
        this.nameText2 = nameText;
        this.giftText2 = giftText;
        this.numberBg2 = numberBg;
        this.multiplierIcon2 = multiplierIcon;
        this.numberText2 = numberText;
        this.avatar2 = avatar;
        this.avatarCrop2 = avatarCrop;
        this.bannerImage2 = numberEnd;
        this.countArea2 = countArea;
        this.numberRow2 = numberRow;
        this.medalImage2 = medalImage;
        this.medalIcon2 = medalIcon;
        this.sparkA2 = sparkA;
        this.sparkB2 = sparkB;
        this.numberLayout2=numberLayout;
    }

    /**
     * Same as bindGroup1Views for slot 3.
     */
    public void bindGroup3Views(RelativeLayout root, ImageView vipIcon, ImageView levelIcon,
                                TextView nameText, TextView giftText, ImageView numberBg, ImageView multiplierIcon, LinearLayout numberLayout,
                                TextView numberText, ImageView avatar, ImageView avatarCrop, ImageView numberEnd, RelativeLayout countArea,
                                LinearLayout numberRow, ImageView medalImage, ImageView medalIcon, ImageView sparkA, ImageView sparkB) {
        this.group3Root = root;
        this.vipIcon3 = vipIcon;
        this.levelIcon3 = levelIcon;
        this.nameText3 = nameText;
        this.giftText3 = giftText;
        this.numberBg3 = numberBg;
        this.avatar3 = avatar;
        this.numberLayout3=numberLayout;
        this.numberText3 = numberText;
        this.avatarCrop3 = avatarCrop;
        this.multiplierIcon3 = multiplierIcon;
        this.numberEnd3 = numberEnd;
        this.countArea3 = countArea;
        this.numberRow3 = numberRow;
        this.medalImage3 = medalImage;
        this.medalIcon3 = medalIcon;
        this.sparkA3 = sparkA;
        this.sparkB3 = sparkB;
    }

    /**
     * Same as bindGroup1Views for slot 4.
     */
    public void bindGroup4Views(RelativeLayout root, ImageView vipIcon, ImageView levelIcon,
                                TextView nameText, TextView giftText, ImageView numberBg, ImageView multiplierIcon, LinearLayout numberLayout, TextView numberText,
                                ImageView avatar, ImageView avatarCrop, ImageView numberEnd, RelativeLayout countArea, LinearLayout numberRow,
                                ImageView medalImage, ImageView medalIcon, ImageView sparkA, ImageView sparkB) {
        this.group4Root = root;
        this.vipIcon4 = vipIcon;
        this.levelIcon4 = levelIcon;
        this.nameText4 = nameText;
        this.giftText4 = giftText;
        this.numberBg4 = numberBg;
        this.multiplierIcon4 = multiplierIcon;
        this.numberText4 = numberText;
        this.sparkA4 = sparkA;
        this.sparkB4 = sparkB;
        this.numberEnd4 = numberEnd;
        this.countArea4 = countArea;
        this.numberRow4 = numberRow;
        this.medalImage4 = medalImage;
        this.medalIcon4 = medalIcon;
        this.avatar4 = avatar;
        this.avatarCrop4 = avatarCrop;
        this.numberLayout4=numberLayout;
    }

    // 506-509 入场, 762-765 刷新连击, 1018-1021 退场; 每组对应一个展示位
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    public void startAnimation(GiftAnimationModel model) {

        DebugLogs.log("startAnimation---getGiftCount"+model.getGiftCount());

        if (model == null) return;
        // Entry and refresh both refill slot 1's header, so each combo refresh shows the latest
        // gift's user name, icons, text and images.
        if (model.getAnimatorType() == 506 || model.getAnimatorType() == 762) {
            // VIP and level icons are loaded from app assets by number: VIP level 3 gives
            // vip/vip_3.png, and level 12 gives level/12.png.
            Glide.with(vipIcon1.getContext()).load("file:///android_asset/vip/vip_" + model.getVipLevel() + ".png").diskCacheStrategy(DiskCacheStrategy.RESULT).into(vipIcon1);
            Glide.with(levelIcon1.getContext()).load("file:///android_asset/level/" + model.getLevel() + ".png").diskCacheStrategy(DiskCacheStrategy.RESULT).into(levelIcon1);
            nameText1.setText(model.getUserName());

            // Without a recipient the text is "送出 " plus the gift name. With one, it is "送给 "
            // followed by the recipient's name in orange #ff9600, parsed by Html.fromHtml.
            if (model.getOthersName() == null) {
                giftText1.setText("送出 " + model.getName());
            } else {
                giftText1.setText(Html.fromHtml("送给 <font color='#ff9600'>" + model.getOthersName() + "</font>"));
            }

            // Gift image at 120×120, with defult shown on error; Glide caches both the source and
            // the resized result on disk.
            Glide.with(avatar1.getContext()).load(model.getImg()).error(R.drawable.defult).override(120, 120).diskCacheStrategy(DiskCacheStrategy.ALL).into(avatar1);

            String userIconUrl = model.getUserIconUrl();
            // Sender avatar at 80×80, cropped to a circle, with defult_crop as placeholder and on
            // error. thumbnail(0.1f) first shows a copy at a tenth of the size.
            Glide.with(avatarCrop1.getContext()).load(userIconUrl).placeholder(R.drawable.defult_crop).override(80, 80).error(R.drawable.defult_crop).bitmapTransform
                    (new Transformation[]{new CropCircleTransformation(avatarCrop1.getContext())}).thumbnail(0.1f).into(avatarCrop1);

        }


        // Slot 2 header, the same as slot 1 except that the gift image uses defult as a
        // placeholder rather than as the error image.
        if (model.getAnimatorType() == 507 || model.getAnimatorType() == 763) {
            Glide.with(vipIcon2.getContext()).load("file:///android_asset/vip/vip_" + model.getVipLevel() + ".png").diskCacheStrategy(DiskCacheStrategy.RESULT).into(vipIcon2);
            Glide.with(levelIcon2.getContext()).load("file:///android_asset/level/" + model.getLevel() + ".png").diskCacheStrategy(DiskCacheStrategy.RESULT).into(levelIcon2);
            nameText2.setText(model.getUserName());
            if (model.getOthersName() == null) {
                giftText2.setText("送出 " + model.getName());
            } else {
                giftText2.setText(Html.fromHtml("送给 <font color='#ff9600'>" + model.getOthersName() + "</font>"));
            }
            Glide.with(avatar2.getContext()).load(model.getImg()).placeholder(R.drawable.defult).override(120, 120).diskCacheStrategy(DiskCacheStrategy.ALL).into(avatar2);
            String userIconUrl = model.getUserIconUrl();
            Glide.with(avatarCrop2.getContext()).load(userIconUrl).placeholder(R.drawable.defult_crop).override(80, 80).bitmapTransform(new Transformation[]{new CropCircleTransformation(avatarCrop2.getContext())}).placeholder(R.drawable.defult_crop)
                    .error(R.drawable.defult_crop).thumbnail(0.1f).into(avatarCrop2);


        }
        // Slot 3 header, the same as slot 2.
        if (model.getAnimatorType() == 508 || model.getAnimatorType() == 764) {
            Glide.with(vipIcon3.getContext()).load("file:///android_asset/vip/vip_" + model.getVipLevel() + ".png").diskCacheStrategy(DiskCacheStrategy.RESULT).into(vipIcon3);
            Glide.with(levelIcon3.getContext()).load("file:///android_asset/level/" + model.getLevel() + ".png").diskCacheStrategy(DiskCacheStrategy.RESULT).into(levelIcon3);
            nameText3.setText(model.getUserName());
            if (model.getOthersName() == null) {
                giftText3.setText("送出 " + model.getName());
            } else {
                giftText3.setText(Html.fromHtml("送给 <font color='#ff9600'>" + model.getOthersName() + "</font>"));
            }
            Glide.with(avatar3.getContext()).load(model.getImg()).placeholder(R.drawable.defult).override(120, 120).diskCacheStrategy(DiskCacheStrategy.ALL).into((avatar3));
            String userIconUrl = model.getUserIconUrl();
            Glide.with(avatarCrop3.getContext()).load(userIconUrl).placeholder(R.drawable.defult_crop).override(80, 80).bitmapTransform(new Transformation[]{new CropCircleTransformation(avatarCrop3.getContext())}).placeholder(R.drawable.defult_crop)
                    .error(R.drawable.defult_crop).thumbnail(0.1f).into(avatarCrop3);

        }
        // Slot 4 header, the same as slot 2.
        if (model.getAnimatorType() == 509 || model.getAnimatorType() == 765) {
            Glide.with(vipIcon4.getContext()).load("file:///android_asset/vip/vip_" + model.getVipLevel() + ".png").diskCacheStrategy(DiskCacheStrategy.RESULT).into(vipIcon4);
            Glide.with(levelIcon4.getContext()).load("file:///android_asset/level/" + model.getLevel() + ".png").diskCacheStrategy(DiskCacheStrategy.RESULT).into(levelIcon4);
            nameText4.setText(model.getUserName());
            if (model.getOthersName() == null) {
                giftText4.setText("送出 " + model.getName());
            } else {
                giftText4.setText(Html.fromHtml("送给 <font color='#ff9600'>" + model.getOthersName() + "</font>"));
            }

            Glide.with(avatar4.getContext()).load(model.getImg()).placeholder(R.drawable.defult).override(120, 120).diskCacheStrategy(DiskCacheStrategy.ALL).into(avatar4);
            String userIconUrl = model.getUserIconUrl();
            Glide.with(avatarCrop4.getContext()).load(userIconUrl).placeholder(R.drawable.defult_crop).override(80, 80).bitmapTransform(new Transformation[]{new CropCircleTransformation(avatarCrop4.getContext())}).placeholder(R.drawable.defult_crop)
                    .error(R.drawable.defult_crop).thumbnail(0.1f).into(avatarCrop4);


        }


        // Each case drives only the slot its code belongs to. Entry cases also switch the model to
        // the refresh code that the slot runner waits for.
        switch (model.getAnimatorType()) {
            case 506:


                // Clones the template so this slot's animator has its own target and listener
                // while the template stays unchanged.
                currentAnim = slideInAnim.clone();

                currentAnim.setTarget(group1Root);

                currentAnim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                        // Alpha is reset because the last fade-out left the root at alpha 0 and
                        // INVISIBLE; without this, the slot would slide in unseen.
                        group1Root.setAlpha(1.0f);

                        group1Root.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                currentAnim.start();
                // Tells group1Runner the entry has been handled. On its next pass it posts this
                // same model as a refresh and removes it from pending1, and that refresh draws the
                // gift count.
                model.setAnimatorType(762);

                break;
            case 507:

                currentAnim = slideInAnim.clone();

                currentAnim.setTarget(group2Root);

                currentAnim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Slot 2 hides bannerImage2 when its entry starts.
                        bannerImage2.setVisibility(View.GONE);
                        group2Root.setAlpha(1.0f);

                        group2Root.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                currentAnim.start();
                // Same hand-off to group2Runner.
                model.setAnimatorType(763);
                break;
            case 508:
                currentAnim = slideInAnim.clone();

                currentAnim.setTarget(group3Root);

                currentAnim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                        group3Root.setAlpha(1.0f);

                        group3Root.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                currentAnim.start();
                model.setAnimatorType(764);
                break;
            case 509:
                currentAnim = slideInAnim.clone();

                currentAnim.setTarget(group4Root);

                currentAnim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                        group4Root.setAlpha(1.0f);

                        group4Root.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                currentAnim.start();
                model.setAnimatorType(765);
                break;
            case 762:
                // Clears the previous count, multiplier and win effect before drawing this gift's.
                resetGroup(numberBg1, numberRow1, numberText1, numberEnd1, sparkA1, sparkB1, medalIcon1);
                showGiftInGroup(model, numberRow1, numberBg1, numberText1, numberEnd1, multiplierIcon1,
                        numberLayout1,countArea1, medalImage1, sparkA1, sparkB1, medalIcon1);
                break;
            case 763:
                resetGroup(numberBg2, numberRow2, numberText2, bannerImage2, sparkA2, sparkB2, medalIcon2);
                showGiftInGroup(model, numberRow2, numberBg2, numberText2, bannerImage2, multiplierIcon2,
                        numberLayout2,countArea2, medalImage2, sparkA2, sparkB2, medalIcon2);
                break;
            case 764:
                resetGroup(numberBg3, numberRow3, numberText3, numberEnd3, sparkA3, sparkB3, medalIcon3);
                showGiftInGroup(model, numberRow3, numberBg3, numberText3, numberEnd3, multiplierIcon3,
                        numberLayout3,countArea3, medalImage3, sparkA3, sparkB3, medalIcon3);
                break;
            case 765:
                resetGroup(numberBg4, numberRow4, numberText4, numberEnd4, sparkA4, sparkB4, medalIcon4);
                showGiftInGroup(model, numberRow4, numberBg4, numberText4, numberEnd4, multiplierIcon4,
                        numberLayout4,countArea4, medalImage4, sparkA4, sparkB4, medalIcon4);
                break;
            case 1018:
                // Fade-out for slot 1, cloned from the template like the slide-in.
                currentAnim = fadeOutAnim.clone();

                currentAnim.setTarget(group1Root);

                currentAnim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Resets the counters as the fade begins, so they are not shown while the
                        // slot fades.
                        resetGroup(numberBg1, numberRow1, numberText1, numberEnd1, sparkA1, sparkB1, medalIcon1);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // Hides the count views and the root when the fade ends; the root's alpha
                        // stays 0 until the next entry restores it.
                        multiplierIcon1.setVisibility(View.INVISIBLE);
                        numberLayout1.setVisibility(View.INVISIBLE);
                        group1Root.setVisibility(View.INVISIBLE);
                        // Frees the slot: with group1Running false, group1Runner treats the next
                        // pending gift as a new entry.
                        group1Running = false;

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                currentAnim.start();
                break;
            case 1019:
                currentAnim = fadeOutAnim.clone();

                currentAnim.setTarget(group2Root);

                currentAnim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        resetGroup(numberBg2, numberRow2, numberText2, bannerImage2, sparkA2, sparkB2, medalIcon2);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        multiplierIcon2.setVisibility(View.INVISIBLE);
                        numberLayout2.setVisibility(View.INVISIBLE);
                        group2Root.setVisibility(View.INVISIBLE);
                        group2Running = false;


                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                currentAnim.start();

                break;
            case 1020:
                currentAnim = fadeOutAnim.clone();

                currentAnim.setTarget(group3Root);

                currentAnim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        resetGroup(numberBg3, numberRow3, numberText3, numberEnd3, sparkA3, sparkB3, medalIcon3);

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        multiplierIcon3.setVisibility(View.INVISIBLE);
                        numberLayout3.setVisibility(View.INVISIBLE);
                        group3Root.setVisibility(View.INVISIBLE);
                        group3Running = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                currentAnim.start();
                break;
            case 1021:
                currentAnim = fadeOutAnim.clone();

                currentAnim.setTarget(group4Root);

                currentAnim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        resetGroup(numberBg4, numberRow4, numberText4, numberEnd4, sparkA4, sparkB4, medalIcon4);

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        multiplierIcon4.setVisibility(View.INVISIBLE);
                        numberLayout4.setVisibility(View.INVISIBLE);
                        group4Root.setVisibility(View.INVISIBLE);
                        group4Running = false;


                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                currentAnim.start();
                break;
            // Codes outside these twelve fall through here after the header checks above.
            default:
                break;


        }
    }


    /**
     * Redraws a slot for a refresh. The parameters are the slot's views under other names: rowRoot
     * is numberRow, bg is numberBg, gift is numberText, banner is numberEnd (bannerImage2 for slot
     * 2), layout is numberLayout and sparkC is medalIcon. The multiplier is drawn first, then the
     * gift count digits with a bounce, then the count-based background.
     */
    private void showGiftInGroup(GiftAnimationModel model, LinearLayout rowRoot, ImageView bg,
                                 TextView gift, ImageView banner, ImageView multiplierIcon, LinearLayout layout,RelativeLayout countArea, ImageView medalImage, ImageView sparkA, ImageView sparkB,
                                 ImageView sparkC) {
        // -1 means no multiplier; it stays -1 when model.data or its multiplier string is null or
        // empty.
        int mutil = -1;
        if (model.data != null && model.data.getMutil() != null && !model.data.getMutil().isEmpty()) {
            mutil = Integer.parseInt(model.data.getMutil());
        }

        // Example: a multiplier of 600 from another user plays the win effect. 600 from the
        // current user, whose uid equals App.currentUser.uid, shows nothing for the multiplier. 50
        // shows "50倍奖励" in the text view, and 0 or -1 skips both paths.
        if (model.data != null && mutil > 0) {
            if (mutil >= 500) {
                if (!model.getUid().equals(App.currentUser.uid)) {
                    playWinAnimation(sparkA, sparkB, mutil, rowRoot, sparkC);
                }
            } else {
                // The small-multiplier path resets the slot again before showing the text, which
                // clears any win effect still showing.
                resetGroup(bg, rowRoot, gift, banner, sparkA, sparkB, sparkC);
                gift.setVisibility(View.VISIBLE);
                gift.setText(buildMultiplierText(mutil));
            }
        }


        int giftCount = model.getGiftCount();

        // Shows the multiplier icon and count layout, which the last fade-out left INVISIBLE.
        multiplierIcon.setVisibility(View.VISIBLE);

        layout.setVisibility(View.VISIBLE);
        // Draws the count as digit images; for example, 25 gives num2 then num5.
        showGiftCountDigits(giftCount, layout);


        // Cloned under this factory's lock, which release also takes while it cancels
        // numberBounceSet and sets it to null.
        synchronized (this) {
            numberBounceSet = scaleBounceSet.clone();

            numberBounceSet.setTarget(layout);


            numberBounceSet.start();
        }

        // Background by count: 1-99 bg1, 100-199 bg2, 200-519 bg3, 520-999 bg4, 1000-1313 bg5,
        // 1314-4999 bg6, and 5000 or more bg7. For example, 520 selects bg4, 1313 selects bg5 and
        // 1314 selects bg6. A count of 0 or less matches no range and leaves the previous
        // background in place.
        if(giftCount>0&&giftCount<=99){
            countArea.setBackgroundResource(R.drawable.room_item_bg1);
        }else if(giftCount>=100&&giftCount<=199){
            countArea.setBackgroundResource(R.drawable.room_item_bg2);
        }else if(giftCount>=200&&giftCount<=519){
            countArea.setBackgroundResource(R.drawable.room_item_bg3);
        }else if(giftCount>=520&&giftCount<=999){
            countArea.setBackgroundResource(R.drawable.room_item_bg4);
        }else if(giftCount>=1000&&giftCount<=1313){
            countArea.setBackgroundResource(R.drawable.room_item_bg5);
        }else if(giftCount>=1314&&giftCount<=4999){
            countArea.setBackgroundResource(R.drawable.room_item_bg6);
        }else if(giftCount>=5000){
            countArea.setBackgroundResource(R.drawable.room_item_bg7);
        }
    }

    /**
     * Win effect: shows medalIcon and both sparks, runs two XML animations on the sparks, fills
     * numberRow with the multiplier digit images and scales the row up.
     */
    private void playWinAnimation(ImageView sparkA, ImageView sparkB, int mutil, LinearLayout numberRow, ImageView medalIcon) {
        medalIcon.setVisibility(View.VISIBLE);

        sparkA.setVisibility(View.VISIBLE);
        sparkB.setVisibility(View.VISIBLE);
        // The loaded animations are kept in shared fields so resetGroup can cancel them later.
        numberShrinkAnim1 = AnimationUtils.loadAnimation(sparkA.getContext(), R.anim.win_500_small_bg_anim1);
        sparkA.startAnimation(numberShrinkAnim1);
        numberShrinkAnim2 = AnimationUtils.loadAnimation(sparkB.getContext(), R.anim.win_500_small_bg_anim2);
        sparkB.startAnimation(numberShrinkAnim2);
        showMultiplierDigits(mutil, numberRow);
        numberRow.setVisibility(View.VISIBLE);
        // Scales from 0 to 1 on both axes about the row's center.
        shrinkScale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        shrinkScale.setDuration(500);

        // Starts after a 500 ms delay and lasts 500 ms, so the row reaches full size 1000 ms after
        // this call.
        shrinkScale.setStartOffset(500);
        numberRow.startAnimation(shrinkScale);
    }

    /**
     * Hides a slot's count and win views. It runs before each refresh, at the start of each
     * fade-out, and before the small-multiplier text.
     */
    private void resetGroup(ImageView bg, LinearLayout row, TextView gift, ImageView banner, ImageView sparkA, ImageView sparkB, ImageView medalIcon) {
        bg.setVisibility(View.GONE);
        row.setVisibility(View.GONE);
        // Drops the old multiplier images so the next win does not append to them.
        row.removeAllViews();
        gift.setVisibility(View.GONE);
        banner.setVisibility(View.GONE);
        banner.clearAnimation();
        medalIcon.setVisibility(View.GONE);
        sparkA.setVisibility(View.GONE);
        sparkB.setVisibility(View.GONE);
        // These fields hold the animations of the most recent win in any slot, so resetting one
        // slot cancels them even when they run on another slot's sparks.
        if (numberShrinkAnim1 != null) {
            numberShrinkAnim1.cancel();
            sparkA.clearAnimation();
            sparkA.setVisibility(View.GONE);
        }
        if (numberShrinkAnim2 != null) {
            numberShrinkAnim2.cancel();
            sparkB.clearAnimation();
            sparkB.setVisibility(View.GONE);
        }

        if (shrinkScale != null) {
            shrinkScale.cancel();
        }

    }

    /**
     * Builds the multiplier text; for example, 120 becomes an orange "120" followed by 倍奖励.
     */
    private CharSequence buildMultiplierText(int mutil) {
        // The two-argument fromHtml exists from API 24 (N) on; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml("<font color='#ff9600'>" + mutil + "</font>倍奖励", Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml("<font color='#ff9600'>" + mutil + "</font>倍奖励");

        }
    }

    /**
     * Replaces numberRow's content with a RichText view that holds one asset image per multiplier
     * digit and then a trailing multiplier image.
     */
    private void showMultiplierDigits(int mutil, LinearLayout numberRow) {
        numberRow.removeAllViews();
        // split("") can yield a leading empty string on some Java runtimes; the isEmpty check
        // below skips it.
        String[] digits = String.valueOf(mutil).split("");
        StringBuilder sb = new StringBuilder();
        for (String c : digits) {
            if (c.isEmpty()) continue;
            // Example: 600 gives medal/shuzi06.png, medal/shuzi00.png and medal/shuzi00.png, then
            // beishu_small.png.
            sb.append("<img src='file:///android_asset/medal/shuzi0").append(c).append(".png").append("'>");
        }
        sb.append("<img src='file:///android_asset/medal/beishu_small.png'>");
        RichText richText = new RichText(context);
        richText.setRichText2(sb.toString());
        numberRow.addView(richText);
    }

    /**
     * Replaces countRow's children with one ImageView per digit of giftCount.
     */
    private void showGiftCountDigits(int giftCount, LinearLayout countRow) {
        DebugLogs.log("startAnimation-->loadNumber  "+giftCount);
        countRow.removeAllViews();
        String[] digits = String.valueOf(giftCount).split("");

        for (String c : digits) {
            if (c.isEmpty()) continue;
            ImageView imageView = new ImageView(context);

            // Each character is parsed back to its digit value and used as the index into
            // digitResIds.
            imageView.setImageResource(digitResIds[Integer.valueOf(c)]);

            // addView runs before getLayoutParams because a view added without params receives
            // LinearLayout's default params here; before it is added, getLayoutParams would return
            // null.
            countRow.addView(imageView);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Each digit is sized with ScreenUtils.dip2px from 20 for the width and 26 for the
            // height.
            layoutParams.width = ScreenUtils.dip2px(context, 20);
            layoutParams.height = ScreenUtils.dip2px(context, 26);
            imageView.setLayoutParams(layoutParams);
        }
    }
}
