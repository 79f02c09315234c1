/*
 * A lock to apply to a tag; each protocol gives its own subclass.
 */
package com.norrilin;

public abstract class TagLockAction {
}
