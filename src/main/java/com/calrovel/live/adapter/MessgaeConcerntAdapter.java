/*
 * Binds nothing: convert is empty, and the protected constructor passes a null context, layout id
 * 0 and null data to CommonAdapter.
 */
package com.calrovel.live.adapter;

import com.calrovel.live.model.CpncernModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class MessgaeConcerntAdapter extends CommonAdapter<CpncernModel> {
    @Override
    protected void convert(ViewHolder holder, CpncernModel model, int position) {
    }

    protected MessgaeConcerntAdapter() {
        super(null, 0, null);
    }
}
