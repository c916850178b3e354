/*
 * Base for fragments that load data lazily. lazyLoad runs from onActivityCreated and from the
 * first setUserVisibleHint(true), and only the second and later calls reach onReload. Later
 * visibility changes go to the empty hooks onVisibleAgain, onFirstInvisible and onInvisible, which
 * subclasses override. onResume and onPause report to the Umeng analytics agent.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

public class BaseLazyFragment extends BaseFragment implements View.OnClickListener {

    //数据是否加载过
    private boolean dataLoaded = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyLoad();
    }

    private boolean firstVisible = true;
    private boolean firstInvisible = true;
    /**
     * The first onResume skips the analytics resume call, and every later resume reports it.
     */
    private boolean firstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        //umeng
        if (firstResume) {
            firstResume = false;
        } else {
            MobclickAgent.onResume(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onInvisible fires on pause only while the fragment is marked visible to the user.
        if (getUserVisibleHint()) {
            onInvisible();
        }
        //umeng
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstVisible) {// 不可见变为可见，第一次可见的时候，加载数据，第二次可见的时候，重载的时候，
                firstVisible = false;
                lazyLoad();
            } else {
                onVisibleAgain();
            }
        } else {
            if (firstInvisible) {//可见变为不可见，第一次状态是不可见
                firstInvisible = false;
                onFirstInvisible();
            } else {
                onInvisible();
            }
        }
    }

    /**
     * The first call only marks data as loaded. For example, if the visibility hint turns true
     * before onActivityCreated, that onActivityCreated call is the second one and triggers
     * onReload.
     */
    public synchronized void lazyLoad() {
        if (dataLoaded) {
            onReload();
        } else {
            dataLoaded = true;
        }
    }

    public void onReload() {

    }

    public void onVisibleAgain() {//用户感受的可见

    }

    public void onFirstInvisible() {//第一次用户感受不可见

    }

    public void onInvisible() {//用户感受不可见

    }

    @Override
    public void onClick(View v) {

    }
}
