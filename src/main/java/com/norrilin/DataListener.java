/*
 * Receives each batch of tags a reader reports while tag events run.
 */
package com.norrilin;

public interface DataListener {
    void DataCatch(TagReadData[] tags);
}
