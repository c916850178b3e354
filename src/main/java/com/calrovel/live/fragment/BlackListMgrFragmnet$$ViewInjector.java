/*
 * Binds BlackListMgrFragmnet's single XRecyclerView field to R.id.recyclerview on inject and nulls
 * it on reset. A missing view makes findRequiredView fail with the quoted field name.
 */
package com.calrovel.live.fragment;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

public class BlackListMgrFragmnet$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.BlackListMgrFragmnet target, Object source) {
        target.recyclerview = (XRecyclerView) finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
    }

    public static void reset(com.calrovel.live.fragment.BlackListMgrFragmnet target) {
        target.recyclerview = null;
    }
}
