// Stand-in for the WUP attribute base (com.qq.jce.wup): holds the string encoding of an attribute map.
package com.qq.jce.wup;

/** Base of {@link UniAttribute}; {@link #a(String)} sets the charset its strings use. */
public class OldUniAttribute {

    protected String encodeName = "UTF-8";

    /** Sets the charset used for the names and string values (default UTF-8). */
    public void a(String encodeName) {
        this.encodeName = encodeName;
    }
}
