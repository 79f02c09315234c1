/*
 * Stand-in for the com.thingmagic reader library (no registry serves it): an error after which the
 * module cannot be used, such as a tag file that cannot be loaded.
 */
package com.thingmagic;

public class ReaderFatalException extends ReaderException {
    ReaderFatalException(String message) {
        super(message);
    }
}
