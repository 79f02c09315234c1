/*
 * Stand-in for the com.thingmagic reader library (no registry serves it): the ISO 18000-6B types.
 * The simulated tags are all Gen2, so no ISO 18000-6B tag is ever found.
 */
package com.thingmagic;

public class Iso180006b {
    /** As a filter, selects the tag with exactly this EPC. */
    public static class TagData extends com.thingmagic.TagData {
        public TagData(byte[] data) {
            super(data);
        }
    }

    public static class LockAction extends TagLockAction {
        public LockAction(int address) {
        }
    }
}
