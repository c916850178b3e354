/*
 * Renders chat lines in a list view. Each line's msg JSON is parsed into a MsgModel, its
 * userAction code picks which of four row views is visible, and text lines get an HTML string of
 * badges, a colored nickname and the message, handed to RichText. Private and directed lines
 * rewrite the nickname label by comparing names and ids with App.currentUser. A tap on the message
 * view passes the line's userId to the AdapterCallBack.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.funaction.AdapterCallBack;
import com.calrovel.live.model.ChatLineModel;
import com.calrovel.live.model.MsgModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.view.RichText;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class ChatMsgAdapter extends CommonAdapter<ChatLineModel> {

    private UserMemberLevel memberLevel;
    private AdapterCallBack callback;
    /**
     * Overwritten on every bind with the bound line's sender id, so it holds the last bound row's
     * sender, not the signed-in user.
     */
    private String currentUserId;

    public ChatMsgAdapter(Context context, int layoutRes, List datas, AdapterCallBack callBack) {
        super(context, layoutRes, datas);
        memberLevel = new UserMemberLevel(context);
        this.callback = callBack;
    }

    @Override
    protected void convert(ViewHolder holder, ChatLineModel chatLineModel, int position) {

        final RichText msg_view = (RichText) holder.getView(R.id.tv_content_msg_img);
        String nickName = chatLineModel.nickName;
        String vipLevel = chatLineModel.vipLevel;
        int isNewAgent = chatLineModel.isNewAgent;
        int action = chatLineModel.userAction;
        String msg = chatLineModel.msg;

        // The JSON carries the level, whisper flag, target names, manager text and message body; a
        // line that fails to parse or has no level is skipped before any view is touched.
        MsgModel model = JsonUtil.getInstance().fromJson(msg,MsgModel.class);
        if (model == null||model.level==null)
            return;
        String isManagerStr = model.isManagerStr;
        String whisper_cmd = model.whisper_cmd;
        String whisperToId = model.whisperToId;
        String sendToName = model.sendToName;
        String atString = model.atString;
        String level = model.level;
        if (TextUtils.isEmpty(level)) {
            level = model.level;
        }
        String normal_Msg = model.normal_Msg;
        currentUserId = chatLineModel.userId;
        // An empty or null nickname falls back to the sender id.
        if (TextUtils.isEmpty(nickName)) {
            nickName = currentUserId;
        }
        // Every branch sets all four row views, because a recycled row keeps the visibility of the
        // line it showed before.
        switch (action) {
            // Announcements show only the raw message body, with no badges or nickname.
            case 10:
                holder.setVisible(R.id.tv_content_msg_img,false);
                holder.setVisible(R.id.layoutHead, false);
                holder.setVisible(R.id.tipsLayout, false);
                holder.setVisible(R.id.strAnnounce, true);
                holder.setVisible(R.id.tv_content_msg_img,false);
                holder.setText(R.id.strAnnounce, normal_Msg);
                break;
            // The nickname is HTML-encoded inside the yellow font tag, so markup in a name shows
            // as text; the caption says a guest came in from WeChat, and 256 and 257 differ only
            // in QQ or Sina Weibo wording and icon.
            case 255:
                holder.setVisible(R.id.tv_content_msg_img,false);
                holder.setVisible(R.id.tipsLayout, true);
                holder.setVisible(R.id.layoutHead, false);
                holder.setVisible(R.id.strAnnounce, false);
                TextView strAction = (TextView) holder.getView(R.id.strAction);
                strAction.setText(Html.fromHtml("游客 <font color='#ffd800'>" + TextUtils.htmlEncode(nickName) + " </font>" + " 从微信进来了"));
                holder.setImageResource(R.id.icon, R.drawable.login_wechat_2);
                break;
            case 256:
                holder.setVisible(R.id.tv_content_msg_img,false);
                holder.setVisible(R.id.tipsLayout, true);
                holder.setVisible(R.id.layoutHead, false);
                holder.setVisible(R.id.strAnnounce,false);
                TextView strAction1 = (TextView) holder.getView(R.id.strAction);
                strAction1.setText(Html.fromHtml("游客 <font color='#ffd800'>" + TextUtils.htmlEncode(nickName) + " </font>" + " 从QQ进来了"));
                holder.setImageResource(R.id.icon, R.drawable.login_qq_2);
                break;
            case 257:
                holder.setVisible(R.id.tv_content_msg_img,false);
                holder.setVisible(R.id.tipsLayout, true);
                holder.setVisible(R.id.layoutHead, false);
                holder.setVisible(R.id.strAnnounce, false);
                TextView strAction2 = (TextView) holder.getView(R.id.strAction);
                strAction2.setText(Html.fromHtml("游客 <font color='#ffd800'>" + TextUtils.htmlEncode(nickName) + " </font>" + " 从新浪微博进来了"));
                holder.setImageResource(R.id.icon, R.drawable.login_sina_2);
                break;
            case 260:
                // A whisper_cmd of "1" marks a private line; any other value is a public line
                // addressed by atString.
                if (whisper_cmd.equals("1")) {//私聊

                    // A private line is shown only when the signed-in user is its recipient or
                    // sender; for anyone else all four views are hidden and break leaves the
                    // switch, though the click listener below is still attached.
                    if (whisperToId.equals(App.currentUser.uid) || currentUserId.equals(App.currentUser.uid)) {
                        if (!(atString == null || sendToName == null)) {
                            if (!atString.equals("")) {
                                if (App.currentUser.nickname.equals(nickName)) {
                                    nickName = "我对" + sendToName + "说";
                                }
                                if (App.currentUser.nickname.equals(sendToName)) {
                                    nickName = nickName + "对我说";
                                }

                                if (App.currentUser.nickname.equals(atString)) {

                                    nickName = nickName + "悄悄对我说";

                                }
                            } else {
                                // An empty atString gives "X whispered to Y"; for example Bob and
                                // Ann become "Bob悄悄对Ann说".
                                nickName = nickName + "悄悄对" + sendToName + "说";

                            }
                        }
                    } else {
                        holder.setVisible(R.id.tipsLayout, false);
                        holder.setVisible(R.id.layoutHead, false);
                        holder.setVisible(R.id.strAnnounce, false);
                        holder.setVisible(R.id.tv_content_msg_img,false);
                        break;
                    }
                    holder.setVisible(R.id.tipsLayout, false);
                    holder.setVisible(R.id.layoutHead, false);
                    holder.setVisible(R.id.strAnnounce, false);
                    holder.setVisible(R.id.tv_content_msg_img,true);
                    // Color code 0 gives private lines the nickname color #b3b1ff.
                    msg_view.setRichText(buildMessageHtml(nickName, level, normal_Msg, currentUserId, vipLevel, isManagerStr, isNewAgent,0));
                } else {
                    if (!(atString == null || atString.equals(""))) {

                        if (App.currentUser.nickname.equals(atString)) {
                            nickName = nickName + "对我说";
                        } else if (App.currentUser.nickname.equals(nickName)) {
                            nickName = "我对" + atString + "说";
                        } else if (!App.currentUser.nickname.equals(atString) && !App.currentUser.nickname.equals(nickName)) {
                            nickName = nickName + "对" + atString + "说";
                        }
                    }

                    holder.setVisible(R.id.tipsLayout, false);
                    holder.setVisible(R.id.layoutHead, false);
                    holder.setVisible(R.id.strAnnounce, false);
                    holder.setVisible(R.id.tv_content_msg_img,true);

                    // Public lines under action 260 use color code 1, nickname #36d3d6.
                    msg_view.setRichText(buildMessageHtml(nickName, level, normal_Msg, currentUserId, vipLevel, isManagerStr, isNewAgent,1));


                }
                break;
            default:

                holder.setVisible(R.id.tv_content_msg_img,true);
                holder.setVisible(R.id.tipsLayout, false);
                holder.setVisible(R.id.layoutHead, false);
                holder.setVisible(R.id.strAnnounce, false);
                // Every other action uses color code 2, nickname #86fcf9.
                msg_view.setRichText(buildMessageHtml(nickName, level, normal_Msg, currentUserId, vipLevel, isManagerStr, isNewAgent,2));
                break;
        }

        // The listener is replaced on every bind and captures this bind's chatLineModel, so a tap
        // reports the sender of the line the row shows now rather than the shared field.
        msg_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onResult(chatLineModel.userId);
                }
            }
        });
    }

    /**
     * Builds the RichText HTML in a fixed order: a level badge from the asset folder named after
     * the level, a VIP badge for vipLavel 1 to 6, a super-manager badge when isManager is exactly
     * "是超管", an agent badge when isNewAgent is 1, then the colored nickname and the message in
     * #eaeaea. For example level "12", VIP "2" and color 2 give 12.png, 2222.png, then <font
     * color='#86fcf9'>Bob</font> and the message.
     */
    private String buildMessageHtml(String nickName, String level, String normal_msg, String creatorId, String vipLavel, String isManager, int isNewAgent,int color) {
        StringBuffer stralist = new StringBuffer();
        // Nickname, message and level are HTML-encoded first, so quotes in the level cannot close
        // the src attribute and tags in names or text show as plain text.
        nickName = nickName == null ? null : TextUtils.htmlEncode(nickName);
        normal_msg = normal_msg == null ? null : TextUtils.htmlEncode(normal_msg);
        level = level == null ? null : TextUtils.htmlEncode(level);
        stralist.append("<img src='file:///android_asset/level/").append(level + ".png'>").append("  ");
        if (vipLavel != null && vipLavel.equals("1")) {
            stralist.append("<img src='file:///android_asset/level/1111.png'>").append("  ");
        }

        if (vipLavel != null && vipLavel.equals("2")) {
            stralist.append("<img src='file:///android_asset/level/2222.png'>").append("  ");
        }

        if (vipLavel != null && vipLavel.equals("3")) {
            stralist.append("<img src='file:///android_asset/level/3333.png'>").append("  ");
        }

        if (vipLavel != null && vipLavel.equals("4")) {
            stralist.append("<img src='file:///android_asset/level/4444.png'>").append("  ");
        }

        if (vipLavel != null && vipLavel.equals("5")) {
            stralist.append("<img src='file:///android_asset/level/5555.png'>").append("  ");
        }

        if (vipLavel != null && vipLavel.equals("6")) {
            stralist.append("<img src='file:///android_asset/level/6666.png'>").append("  ");
        }

        if (isManager.equals("是超管")) {
            stralist.append("<img src='file:///android_asset/level/99999.png'>").append("  ");
        }
        if (isNewAgent == 1) {
            stralist.append("<img src='file:///android_asset/level/88888.png'>").append("  ");
        }
        if (color == 0){
            stralist.append("<font color='#b3b1ff'>").append(nickName).append("</font>").append(" ");
        }else if (color == 1){
            stralist.append("<font color='#36d3d6'>").append(nickName).append("</font>").append(" ");
        }else {
            stralist.append("<font color='#86fcf9'>").append(nickName).append("</font>").append(" ");
        }
        stralist.append("<font color='#eaeaea'>").append(normal_msg).append("</font>");
        return stralist.toString();
    }
}
