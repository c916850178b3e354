// Stand-in for the JCE struct base class (com.qq.taf.jce): a struct writes its fields by tag and reads them back by tag.
package com.qq.taf.jce;

/**
 * Base of every generated struct. Subclasses write their fields in tag order in {@link #writeTo}
 * and read them back in the same order in {@link #readFrom}; a nested struct is framed by
 * {@link JceOutputStream} and {@link JceInputStream}, so a struct never writes its own markers.
 * Subclasses that want {@code clone()} implement Cloneable and call {@code super.clone()}.
 */
public abstract class JceStruct {

    public abstract void writeTo(JceOutputStream out);

    public abstract void readFrom(JceInputStream in);

    /** Appends the fields as "name: value" lines; structs override it, the base writes nothing. */
    public void display(StringBuilder sb, int level) {
    }
}
