/*
 * Stand-in for the com.thingmagic reader library (no registry serves it): a lock to apply to a tag.
 */
package com.thingmagic;

public abstract class TagLockAction {
}
