// Stand-in for the JCE displayer (com.qq.taf.jce): prints struct fields as readable text.
package com.qq.taf.jce;

import java.util.Collection;
import java.util.Map;

/**
 * {@code a(value, "name")} appends one line "name: value" indented by the level (nested structs,
 * lists and maps go one level deeper). {@code a(value, more)} is the one-line form: it appends the
 * value and, when more is true, a "|" separator for the next field.
 */
public class JceDisplayer {

    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    public JceDisplayer a(boolean v, String name) {
        return line(name, String.valueOf(v));
    }

    public JceDisplayer a(byte v, String name) {
        return line(name, String.valueOf(v));
    }

    public JceDisplayer a(short v, String name) {
        return line(name, String.valueOf(v));
    }

    public JceDisplayer a(int v, String name) {
        return line(name, String.valueOf(v));
    }

    public JceDisplayer a(long v, String name) {
        return line(name, String.valueOf(v));
    }

    public JceDisplayer a(String v, String name) {
        return line(name, v == null ? "null" : v);
    }

    public JceDisplayer a(byte[] v, String name) {
        return line(name, v == null ? "null" : hex(v));
    }

    public JceDisplayer a(JceStruct v, String name) {
        if (v == null) {
            return line(name, "null");
        }
        line(name, "{");
        v.display(sb, level + 1);
        return line(null, "}");
    }

    public JceDisplayer a(Collection<?> v, String name) {
        if (v == null) {
            return line(name, "null");
        }
        line(name, v.size() + ", [");
        JceDisplayer inner = new JceDisplayer(sb, level + 1);
        for (Object element : v) {
            inner.any(element, null);
        }
        return line(null, "]");
    }

    public JceDisplayer a(Map<?, ?> v, String name) {
        if (v == null) {
            return line(name, "null");
        }
        line(name, v.size() + ", {");
        JceDisplayer inner = new JceDisplayer(sb, level + 1);
        for (Map.Entry<?, ?> entry : v.entrySet()) {
            inner.any(entry.getValue(), String.valueOf(entry.getKey()));
        }
        return line(null, "}");
    }

    public JceDisplayer a(boolean v, boolean more) {
        return item(String.valueOf(v), more);
    }

    public JceDisplayer a(byte v, boolean more) {
        return item(String.valueOf(v), more);
    }

    public JceDisplayer a(short v, boolean more) {
        return item(String.valueOf(v), more);
    }

    public JceDisplayer a(int v, boolean more) {
        return item(String.valueOf(v), more);
    }

    public JceDisplayer a(long v, boolean more) {
        return item(String.valueOf(v), more);
    }

    public JceDisplayer a(String v, boolean more) {
        return item(v == null ? "null" : v, more);
    }

    public JceDisplayer a(byte[] v, boolean more) {
        return item(v == null ? "null" : hex(v), more);
    }

    public JceDisplayer a(JceStruct v, boolean more) {
        if (v == null) {
            return item("null", more);
        }
        sb.append("{");
        StringBuilder inner = new StringBuilder();
        v.display(inner, 0);
        sb.append(inner.toString().trim().replace("\n", "|").replaceAll("\\s*\\|\\s*", "|"));
        return item("}", more);
    }

    public JceDisplayer a(Collection<?> v, boolean more) {
        if (v == null) {
            return item("null", more);
        }
        sb.append("[");
        int i = 0;
        for (Object element : v) {
            new JceDisplayer(sb, 0).anySimple(element, ++i < v.size());
        }
        return item("]", more);
    }

    public JceDisplayer a(Map<?, ?> v, boolean more) {
        if (v == null) {
            return item("null", more);
        }
        sb.append("{");
        int i = 0;
        for (Map.Entry<?, ?> entry : v.entrySet()) {
            sb.append(entry.getKey()).append("=");
            new JceDisplayer(sb, 0).anySimple(entry.getValue(), ++i < v.size());
        }
        return item("}", more);
    }

    private void any(Object v, String name) {
        if (v instanceof JceStruct) {
            a((JceStruct) v, name);
        } else if (v instanceof Collection) {
            a((Collection<?>) v, name);
        } else if (v instanceof Map) {
            a((Map<?, ?>) v, name);
        } else if (v instanceof byte[]) {
            a((byte[]) v, name);
        } else {
            line(name, String.valueOf(v));
        }
    }

    private void anySimple(Object v, boolean more) {
        if (v instanceof JceStruct) {
            a((JceStruct) v, more);
        } else if (v instanceof Collection) {
            a((Collection<?>) v, more);
        } else if (v instanceof Map) {
            a((Map<?, ?>) v, more);
        } else if (v instanceof byte[]) {
            a((byte[]) v, more);
        } else {
            item(String.valueOf(v), more);
        }
    }

    private JceDisplayer line(String name, String value) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        if (name != null) {
            sb.append(name).append(": ");
        }
        sb.append(value).append('\n');
        return this;
    }

    private JceDisplayer item(String value, boolean more) {
        sb.append(value);
        if (more) {
            sb.append('|');
        }
        return this;
    }

    /**
     * Hex digits come out in lower case here, while the library's displayer writes bytes as
     * upper-case hex.
     */
    private static String hex(byte[] v) {
        StringBuilder out = new StringBuilder(v.length * 2);
        for (byte b : v) {
            out.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return out.toString();
    }
}
