/*
 * Stand-in for the com.thingmagic reader library (no registry serves it): a failure of the link to
 * the module.
 */
package com.thingmagic;

public class ReaderCommException extends ReaderException {
    public ReaderCommException(String message) {
        super(message);
    }
}
