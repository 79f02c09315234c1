/*
 * Stand-in for the com.thingmagic reader library (no registry serves it): the base of its errors.
 */
package com.thingmagic;

public class ReaderException extends Exception {
    ReaderException(String message) {
        super(message);
    }
}
