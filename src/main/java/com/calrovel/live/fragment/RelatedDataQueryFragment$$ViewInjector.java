/*
 * Binds the six view fields of RelatedDataQueryFragment to the views with the matching ids inside
 * the given source, and clears them again. inject must run before any of those fields is read;
 * reset sets every field back to null so the fragment no longer holds the views.
 */
package com.calrovel.live.fragment;

import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

public class RelatedDataQueryFragment$$ViewInjector {
  /**
   * findRequiredView fails with the quoted field name in its message when an id is absent from the
   * source, so a layout without one of these ids stops injection.
   */
  public static void inject(ButterKnife.Finder finder, RelatedDataQueryFragment target, Object source) {
    target.recyclerView = (XRecyclerView) finder.findRequiredView(source, R.id.rv_related_query, "field 'recyclerView'");
        target.etQueryTime = (TextView) finder.findRequiredView(source, R.id.et_relate_query_time, "field 'etQueryTime'");
    target.etAnchorId = (EditText) finder.findRequiredView(source, R.id.et_query_anchor_id, "field 'etAnchorId'");
    target.btnStartQuery = (TextView) finder.findRequiredView(source, R.id.btn_start_query, "field 'btnStartQuery'");
    target.tvQueryType = (TextView) finder.findRequiredView(source, R.id.tv_query_type, "field 'tvQueryType'");
    target.tvDataUnit = (TextView) finder.findRequiredView(source, R.id.tv_data_unit, "field 'tvDataUnit'");
  }

  /**
   * Called from ButterKnife.reset in the fragment's onDestroy; afterwards recyclerView is null,
   * which the delayed refresh and load-more runnables check for.
   */
  public static void reset(RelatedDataQueryFragment target) {
    target.recyclerView = null;
    target.etQueryTime = null;
    target.etAnchorId = null;
    target.btnStartQuery = null;
    target.tvQueryType = null;
    target.tvDataUnit = null;
  }
}
