/*
 * Binds OfficialNoticeFragment's notice list and back image to their views by id, and reset nulls
 * both again. The field ivOfficialNoticeBcak is bound to the id iv_official_notice_back, even
 * though the two are spelled differently.
 */
package com.calrovel.live.fragment;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class OfficialNoticeFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.OfficialNoticeFragment target, Object source) {
    target.rvOfficialNotice = (com.jcodecraeer.xrecyclerview.XRecyclerView) finder.findRequiredView(source, R.id.rv_official_notice, "field 'rvOfficialNotice'");
    target.ivOfficialNoticeBcak = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_official_notice_back, "field 'ivOfficialNoticeBcak'");
  }

  public static void reset(com.calrovel.live.fragment.OfficialNoticeFragment target) {
    target.rvOfficialNotice = null;
    target.ivOfficialNoticeBcak = null;
  }
}
