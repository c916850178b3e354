/*
 * Shows a chest image that starts an animation ten seconds after its views are built and then
 * shows random lines of text for a few seconds at a time. A delayed handler message starts the
 * cycle; two CountDownTimers then restart each other, one showing a line and one hiding it, until
 * onDestroyView cancels both. Clicking the chest calls notifyLinkFragment on the host
 * ChatRoomActivity.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.activity.ChatRoomActivity;
import com.calrovel.live.view.SceneChestAnimation;

import java.util.ArrayList;
import java.util.Random;

public class ChestFragment extends BaseFragment {
    private ImageView chestImage;
    private SceneChestAnimation chestAnimation;
    private TextView contentText;
    private ArrayList<String> contentList;
    private Random random = new Random();

    /**
     * Only onFinish matters: after 120000 ms it shows a random line and restarts both timers.
     * Worked cycle: started at 0 s, hideTimer hides the text at 4 s and restarts this timer, which
     * shows text again at 124 s, so a line is visible 4 s out of every 124 s.
     */
    private CountDownTimer contentTimer = new CountDownTimer(60000 * 2, 1000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            hideTimer.cancel();
            hideTimer.start();
            contentTimer.cancel();
            contentTimer.start();
            contentText.setVisibility(View.VISIBLE);
            // nextInt(15) yields 0 to 14, matching the 15 entries from loadContents; adding a
            // string means changing this bound here and in doHandler.
            contentText.setText(contentList.get(random.nextInt(15)));
        }
    };

    private CountDownTimer hideTimer = new CountDownTimer(4 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            contentTimer.cancel();
            contentTimer.start();
            contentText.setVisibility(View.GONE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the layout is not attached to container and the returned view
        // is the layout root.
        View rootView = inflater.inflate(R.layout.fragment_chest, container, false);
        loadContents();
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView) {
        chestImage = (ImageView)rootView.findViewById(R.id.chestImg);
        contentText = (TextView)rootView.findViewById(R.id.content);
        chestImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ChatRoomActivity)getActivity()).notifyLinkFragment();
            }
        });

        chestImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.chest));
        // Message 261 reaches doHandler after 10 s; chestAnimation, created below, exists well
        // before then.
        handler.sendEmptyMessageDelayed(261, 10000);

        chestAnimation = new SceneChestAnimation(chestImage, 100);
    }

    /**
     * 加载内容信息
     */
    private void loadContents(){
        contentList = new ArrayList<>();
        contentList.add(getString(R.string.chest_content_1));
        contentList.add(getString(R.string.chest_content_2));
        contentList.add(getString(R.string.chest_content_3));
        contentList.add(getString(R.string.chest_content_4));
        contentList.add(getString(R.string.chest_content_5));
        contentList.add(getString(R.string.chest_content_6));
        contentList.add(getString(R.string.chest_content_7));
        contentList.add(getString(R.string.chest_content_8));
        contentList.add(getString(R.string.chest_content_9));
        contentList.add(getString(R.string.chest_content_10));
        contentList.add(getString(R.string.chest_content_11));
        contentList.add(getString(R.string.chest_content_12));
        contentList.add(getString(R.string.chest_content_13));
        contentList.add(getString(R.string.chest_content_14));
        contentList.add(getString(R.string.chest_content_15));
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:{

                // Clears the static chest drawable set in bindViews before the animation starts.
                chestImage.setImageDrawable(null);
                chestAnimation.start();
                contentTimer.start();
                hideTimer.start();
                 contentText.setVisibility(View.VISIBLE);
                 contentText.setText(contentList.get(random.nextInt(15)));
            }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the animation and both timers so none keeps running on views that are gone.
        chestAnimation.stop();
        hideTimer.cancel();
        contentTimer.cancel();
    }
}
