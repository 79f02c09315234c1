/*
 * A tag password; each protocol gives its own subclass.
 */
package com.norrilin;

public abstract class Password {
}
