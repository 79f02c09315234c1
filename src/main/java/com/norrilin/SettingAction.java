/*
 * A parameter that can also be set: Set applies the value and returns the one to store.
 */
package com.norrilin;

public interface SettingAction extends ReadOnlyAction {
    Object Set(Object value) throws ReaderException;
}
