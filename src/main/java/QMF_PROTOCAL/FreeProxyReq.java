/*
 * Holds the six fields of a proxy request and passes them to and from the Jce stream classes.
 * writeTo hands each field to the output stream with its tag, and readFrom refills the fields from
 * an input stream using the same tags 0 to 5 in the same order. display and displaySimple give the
 * fields to a JceDisplayer. The only state shared between instances is cache_g, which the first
 * readFrom creates.
 */
package QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * Proxy request written before the WNS head when the agent head is on. Tags are a 0 (app id),
 * b 1 (uin), c 2 (uin as text), d 3 (command), e 4 (operator code) and g 5 (business bytes of
 * a custom server).
 */
public final class FreeProxyReq extends JceStruct
        implements Cloneable {
    public int a = 0;
    public long b = 0;
    public String c = "";
    public String d = "";
    public int e = 0;
    public byte[] g = null;

    public FreeProxyReq() {
    }

    /**
     * Stores the arguments as given; the array g is assigned, not copied.
     */
    public FreeProxyReq(int a, long b, String c, String d, int e, byte[] g) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.g = g;
    }

    public String className() {
        return "QMF_PROTOCAL.FreeProxyReq";
    }

    /**
     * Shallow copy: arrays, lists and nested structs are shared with the original.
     */
    public Object clone() {
        Object copy = null;
        try {
            copy = super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone() does not throw here; the catch
            // exists only because the exception is checked.
            assert (false);
        }
        return copy;
    }

    public void display(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.a(this.a, "a");
        displayer.a(this.b, "b");
        displayer.a(this.c, "c");
        displayer.a(this.d, "d");
        displayer.a(this.e, "e");
        displayer.a(this.g, "g");
    }

    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.a(this.a, true);
        displayer.a(this.b, true);
        displayer.a(this.c, true);
        displayer.a(this.d, true);
        displayer.a(this.e, true);
        displayer.a(this.g, false);
    }

    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        FreeProxyReq o = (FreeProxyReq) other;
        // A null other gives false; otherwise all six JceUtil.a calls must return true.
        return JceUtil.a(this.a, o.a)
                && JceUtil.a(this.b, o.b)
                && JceUtil.a(this.c, o.c)
                && JceUtil.a(this.d, o.d)
                && JceUtil.a(this.e, o.e)
                && JceUtil.a(this.g, o.g);
    }

    public String fullClassName() {
        return "QMF_PROTOCAL.FreeProxyReq";
    }

    public int hashCode() {
        try {
            // Always returns 0, printing a stack trace on every call.
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void readFrom(JceInputStream stream) {
        // Each primitive call passes the field's current value with its tag, and the returned
        // value replaces the field.
        this.a = stream.a(this.a, 0, false);
        this.b = stream.a(this.b, 1, false);
        this.c = stream.a(2, false);
        this.d = stream.a(3, false);
        this.e = stream.a(this.e, 4, false);
        // cache_g is built once as a one-byte array, then every instance reuses it for the tag 5
        // call.
        if (cache_g == null) {
            cache_g = new byte[1];
            cache_g[0] = 0;
        }
        this.g = ((byte[]) stream.a(cache_g, 5, false));
    }

    public void writeTo(JceOutputStream stream) {
        stream.a(this.a, 0);
        stream.a(this.b, 1);
        // Tags 2, 3 and 5 are left out of the output while their field is null; the primitives at
        // tags 0, 1 and 4 are always written.
        if (this.c != null) {
            stream.a(this.c, 2);
        }
        if (this.d != null) {
            stream.a(this.d, 3);
        }
        stream.a(this.e, 4);
        if (this.g != null) {
            stream.a(this.g, 5);
        }
    }

    static byte[] cache_g;
}
