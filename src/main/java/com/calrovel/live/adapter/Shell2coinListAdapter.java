/*
 * Fills AbsListView rows for a shell-to-coin exchange list, showing the shell and coin amounts
 * through HTML-formatted string resources. Each row's exchange button hands that row's shell value
 * to the CallBack given at construction.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.model.Shell2coinListModel;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class Shell2coinListAdapter extends CommonAdapter<Shell2coinListModel> {


    public Shell2coinListAdapter(Context context, int layoutId, List<Shell2coinListModel> datas,CallBack callBack) {
        super(context, layoutId, datas);
        this.callBack=callBack;
    }

    private CallBack callBack;
    @Override
    protected void convert(ViewHolder holder, final Shell2coinListModel model, int position) {
        ((TextView)holder.getView(R.id.strShell)).setText(Html.fromHtml(String.format(mContext.getString(R.string.shell_user_pearl),model.getShell())));
        ((TextView)holder.getView(R.id.strCoins)).setText(Html.fromHtml(String.format(mContext.getString(R.string.shell_user_coins),model.getCoin())));
        // The model is captured as final, so each button reports the shell of its own row even
        // after the holder is reused.
        holder.setOnClickListener(R.id.btnExchange, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback the exchange button does nothing.
                if (callBack!=null){
                    callBack.onExchange(model.getShell());
                }
            }
        });
    }
    /**
     * Receives the shell amount as the same string the row displays.
     */
    public interface CallBack{
        void onExchange(String shell);
    }
}
