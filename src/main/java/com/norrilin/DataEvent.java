/*
 * An event whose source is its payload: a TagReadData[] batch, raw bytes, or a status string.
 */
package com.norrilin;

import java.util.EventObject;

public class DataEvent extends EventObject {
    public DataEvent(Object source) {
        super(source);
    }
}
