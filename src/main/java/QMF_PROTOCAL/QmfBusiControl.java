/*
 * Carries four fields that describe how the business payload is compressed, and passes them to and
 * from the Jce stream classes under tags 0 to 3. writeTo and readFrom use the same tags in the
 * same order, display and displaySimple hand the fields to a JceDisplayer, and equals compares
 * them pair by pair.
 */
package QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * Business compression control. Tags are a 0 (1 when BusiBuff is compressed), b 1 (length before
 * compression), c 2 (compression the reply may use) and d 3.
 */
public final class QmfBusiControl extends JceStruct
        implements Cloneable {
    public int a = 0;
    public int b = 0;
    public int c = 0;
    public boolean d = false;

    public QmfBusiControl() {
    }

    public QmfBusiControl(int a, int b, int c, boolean d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    public String className() {
        return "QMF_PROTOCAL.QmfBusiControl";
    }

    /**
     * Shallow copy: arrays, lists and nested structs are shared with the original.
     */
    public Object clone() {
        Object copy = null;
        try {
            copy = super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached, since the class implements Cloneable; the catch is there only
            // because the exception is checked.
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
    }

    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.a(this.a, true);
        displayer.a(this.b, true);
        displayer.a(this.c, true);
        displayer.a(this.d, false);
    }

    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // Null gives false; otherwise the four JceUtil.a calls must all return true.
        QmfBusiControl o = (QmfBusiControl) other;
        return JceUtil.a(this.a, o.a)
                && JceUtil.a(this.b, o.b)
                && JceUtil.a(this.c, o.c)
                && JceUtil.a(this.d, o.d);
    }

    public String fullClassName() {
        return "QMF_PROTOCAL.QmfBusiControl";
    }

    public int hashCode() {
        try {
            // Always returns 0 after printing a stack trace.
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void readFrom(JceInputStream stream) {
        // Each call gets the field's current value with its tag, and the field takes the returned
        // value.
        this.a = stream.a(this.a, 0, false);
        this.b = stream.a(this.b, 1, false);
        this.c = stream.a(this.c, 2, false);
        this.d = stream.a(this.d, 3, false);
    }

    public void writeTo(JceOutputStream stream) {
        // All four fields are primitives, so every tag is always written and none is skipped.
        stream.a(this.a, 0);
        stream.a(this.b, 1);
        stream.a(this.c, 2);
        stream.a(this.d, 3);
    }
}
