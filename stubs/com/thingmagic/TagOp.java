/*
 * Stand-in for the com.thingmagic reader library (no registry serves it): an operation a read plan
 * runs on each tag it reads.
 */
package com.thingmagic;

public abstract class TagOp {
}
