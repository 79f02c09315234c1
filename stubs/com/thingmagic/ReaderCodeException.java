/*
 * Stand-in for the com.thingmagic reader library (no registry serves it): an error status the module
 * reported; Reader's top comment lists the codes.
 */
package com.thingmagic;

public class ReaderCodeException extends ReaderException {
    final int code;

    ReaderCodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
