/*
 * Receives the status strings of an EventSourceObject.
 */
package com.norrilin;

import java.util.EventListener;

public interface StatusEventListener extends EventListener {
    void StatusCatch(String status);
}
