/*
 * How a reader fetches a parameter: Get receives the value stored in the parameter table and
 * returns the current one.
 */
package com.norrilin;

public interface ReadOnlyAction {
    Object Get(Object value) throws ReaderException;
}
