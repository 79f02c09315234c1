/*
 * Stand-in for the com.thingmagic reader library (no registry serves it): selects the tags an
 * operation applies to: a Gen2.Select, or a TagData matching the EPC.
 */
package com.thingmagic;

public interface TagFilter {
}
