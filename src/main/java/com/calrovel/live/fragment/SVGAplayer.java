/*
 * Queues entrance lines and plays them strictly one after another in a single SVGAImageView.
 * enqueue starts playback only when nothing is playing. playNext takes the head of the queue,
 * reads the viewer's name and level, and loads the matching asset. The finish callback calls
 * playNext again, so the chain runs until the queue is empty, and lines that cannot be parsed or
 * whose asset fails to load are skipped within the same chain.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.calrovel.live.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * Plays the entrance animations of noble viewers one after another. Each queued entry is the
 * room's chat line JSON: "nickName" is the viewer and "msg" a JSON string whose "vipLevel" picks
 * the asset vip&lt;level&gt;.svga.
 */
public class SVGAplayer extends Fragment {

    private final LinkedList<String> queue = new LinkedList<>();
    /**
     * True from the moment an entry is taken until the queue runs dry. It keeps enqueue from
     * starting a second chain.
     */
    private boolean playing = false;
    private SVGAImageView svgaView;
    private TextView nameText;
    private SVGAParser parser;

    private SVGACallback callback = new SVGACallback() {
        @Override
        public void onPause() {
        }

        // The animation finished: the next entrance plays.
        @Override
        public void onFinished() {
            if (svgaView != null) {
                svgaView.stopAnimation();
            }
            playNext();
        }

        @Override
        public void onStep(int frame, double percentage) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_svga_player, container, false);
        svgaView = (SVGAImageView) rootView.findViewById(R.id.svga_player_view);
        nameText = (TextView) rootView.findViewById(R.id.svga_player_name);
        parser = new SVGAParser(getContext());
        // Hidden until an asset has loaded.
        hide();
        return rootView;
    }

    public void enqueue(String data) {
        queue.add(data);
        if (!playing) {
            playNext();
        }
    }

    /**
     * Drops the waiting entrances and stops the one playing.
     */
    public void stopPlayback() {
        queue.clear();
        playing = false;
        if (svgaView != null) {
            svgaView.stopAnimation();
        }
        hide();
    }

    private void playNext() {
        String data = queue.poll();
        // An empty queue or a destroyed view ends the chain and resets playing, so the next
        // enqueue starts a new one.
        if (data == null || svgaView == null) {
            playing = false;
            hide();
            return;
        }
        playing = true;
        String name;
        String vipLevel;
        try {
            JSONObject line = new JSONObject(data);
            name = line.optString("nickName");
            // Example: a line whose "nickName" is Ann and whose "msg" holds {"vipLevel":"5"} shows
            // Ann and loads vip5.svga.
            vipLevel = new JSONObject(line.optString("msg")).optString("vipLevel");
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed line is skipped by moving straight on to the next entry.
            playNext();
            return;
        }
        nameText.setText(getString(R.string.svga_player_enter, name));
        parser.parse("vip" + vipLevel + ".svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                // The view may have been destroyed while the asset was parsing.
                if (svgaView == null) {
                    return;
                }
                svgaView.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.VISIBLE);
                svgaView.setImageDrawable(new SVGADrawable(svgaVideoEntity));
                svgaView.setCallback(callback);
                svgaView.startAnimation();
            }

            // An asset that cannot be read is skipped.
            @Override
            public void onError() {
                playNext();
            }
        });
    }

    private void hide() {
        if (svgaView != null) {
            svgaView.setVisibility(View.GONE);
        }
        if (nameText != null) {
            nameText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Queued entries are dropped along with the view. Because svgaView is then null, a parse
        // that is still finishing and any later playNext both stop early.
        queue.clear();
        playing = false;
        if (svgaView != null) {
            svgaView.stopAnimation();
        }
        svgaView = null;
        nameText = null;
    }
}
