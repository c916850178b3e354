/*
 * Declares a single callback for asking a gift view to refresh its panel.
 */
package com.calrovel.live.fragment.newChatRoom;

public interface IGiftViewFragment {
    void refreshGiftPanel();
}
