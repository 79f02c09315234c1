/*
 * Stand-in for the com.thingmagic reader library (no registry serves it): a message that could not
 * be decoded.
 */
package com.thingmagic;

public class ReaderParseException extends ReaderException {
    ReaderParseException(String message) {
        super(message);
    }
}
