/*
 * Strips angle-bracket markup with a regular expression; entities such as &amp; stay as they are.
 */
package com.calrovel.live.utils;

/**
 * 去掉文本里的 HTML 标签
 */
public class DelHtml {

    /**
     * 删除所有 <...> 标签，例如 "<b>abc</b>" 得到 "abc"
     */
    public static String delHtmlTags(String html) {
        return html.replaceAll("<[^>]*>", "");
    }
}
