// Stand-in for the JCE codec (com.qq.taf.jce): thrown when a stream cannot be read as asked.
package com.qq.taf.jce;

/** A required field is missing, a field has the wrong type, or the data ends too soon. */
public class JceDecodeException extends RuntimeException {

    public JceDecodeException(String message) {
        super(message);
    }

    public JceDecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
