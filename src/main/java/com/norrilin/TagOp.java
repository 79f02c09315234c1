/*
 * An operation a read plan runs on each tag it finds; the Gen2 operations are in Gen2.
 */
package com.norrilin;

public abstract class TagOp {
}
