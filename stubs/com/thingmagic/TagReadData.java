/*
 * Stand-in for the com.thingmagic reader library (no registry serves it): one tag as an inventory
 * heard it.
 */
package com.thingmagic;

public class TagReadData {
    final TagData tag;
    final int antenna;
    final int readCount;
    final int rssi;
    final int frequency;
    final long time;
    final byte[] data;

    TagReadData(TagData tag, int antenna, int readCount, int rssi, int frequency, long time, byte[] data) {
        this.tag = tag;
        this.antenna = antenna;
        this.readCount = readCount;
        this.rssi = rssi;
        this.frequency = frequency;
        this.time = time;
        this.data = data;
    }

    public TagData getTag() { return tag; }
    public int getAntenna() { return antenna; }
    public int getReadCount() { return readCount; }
    public int getRssi() { return rssi; }
    public int getFrequency() { return frequency; }
    public long getTime() { return time; }
    public byte[] getData() { return data; }
}
