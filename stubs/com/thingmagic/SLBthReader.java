/*
 * Stand-in for the com.thingmagic reader library (no registry serves it): the batch of tags a
 * reader's tag events deliver, as the source of a DataEvent.
 */
package com.thingmagic;

public class SLBthReader {
    public static class SLBTaginfo {
        final byte[] epc;
        final int rssi;
        final int frequency;
        final byte[] emd;

        SLBTaginfo(byte[] epc, int rssi, int frequency, byte[] emd) {
            this.epc = epc;
            this.rssi = rssi;
            this.frequency = frequency;
            this.emd = emd;
        }

        public byte[] EPC() { return epc; }
        public int Rssi() { return rssi; }
        public int Frequency() { return frequency; }
        /** The data the read plan's tag operation read. */
        public byte[] EMD() { return emd; }
    }

    /**
     * Read option 0: each tag carries its own EPC, RSSI, frequency and data. ReadEpc and
     * ReadData give the first tag's, or null for an empty batch.
     */
    public static class SLBTagsInvenInfo {
        final SLBTaginfo[] tags;

        SLBTagsInvenInfo(SLBTaginfo[] tags) {
            this.tags = tags;
        }

        public int Count() { return tags.length; }
        public SLBTaginfo getTag(int i) { return tags[i]; }
        public int ReadOption() { return 0; }
        public byte[] ReadEpc() { return tags.length > 0 ? tags[0].epc : null; }
        public byte[] ReadData() { return tags.length > 0 ? tags[0].emd : null; }
    }
}
