/*
 * Callback reporting a selected item from an adapter as a string.
 */
package com.calrovel.live.funaction;

public interface AdapterItemCallBack {
    void onItemSelected(String str);
}
