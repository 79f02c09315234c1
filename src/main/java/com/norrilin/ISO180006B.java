/*
 * ISO 18000-6B tag types: a filter on the tag's data and a lock of one byte address.
 */
package com.norrilin;

public class ISO180006B {
    public static class ISO6BTagFilter extends TagFilter {
        byte[] data;

        public ISO6BTagFilter(byte[] data) {
            this.data = data;
        }
    }

    public static class LockAction extends TagLockAction {
        int address;

        public LockAction(int address) {
            this.address = address;
        }
    }
}
