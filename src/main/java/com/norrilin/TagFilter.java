/*
 * Selects the tags an operation applies to; each protocol gives its own subclass.
 */
package com.norrilin;

public abstract class TagFilter {
}
