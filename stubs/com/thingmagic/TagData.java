/*
 * Stand-in for the com.thingmagic reader library (no registry serves it): a tag's EPC. As a filter
 * it selects the tag with exactly this EPC.
 */
package com.thingmagic;

public class TagData implements TagFilter {
    final byte[] epc;

    public TagData(byte[] epc) {
        this.epc = epc;
    }

    public byte[] epcBytes() {
        return epc;
    }
}
