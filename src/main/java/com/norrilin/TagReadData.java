/*
 * One tag as an inventory reports it: its EPC and how, where and when it was heard, plus the data
 * a read plan's tag operation returned.
 */
package com.norrilin;

import java.util.Date;

public class TagReadData {
    byte[] epc;
    byte[] crc;
    byte[] pc;
    int antenna;
    int readcount;
    int rssi;
    int frequency;
    long time;
    byte[] data;

    public TagReadData(byte[] epc, int antenna, int readcount, int rssi, int frequency, long time, byte[] data)
            throws ReaderException {
        if (epc == null)
            throw new ReaderException(ReaderException.ERROR.PARAMS_EORROR, "no epc");
        this.epc = epc;
        this.antenna = antenna;
        this.readcount = readcount;
        this.rssi = rssi;
        this.frequency = frequency;
        this.time = time;
        this.data = data;
    }

    public TagReadData(byte[] epc, byte[] crc, byte[] pc, int antenna, int readcount, int rssi, int frequency,
            Date time, int datalength) {
        this.epc = epc;
        this.crc = crc;
        this.pc = pc;
        this.antenna = antenna;
        this.readcount = readcount;
        this.rssi = rssi;
        this.frequency = frequency;
        this.time = time.getTime();
        this.data = new byte[datalength];
    }

    public byte[] EPC() { return epc; }
    public String EPCHexstr() { return Functional.bytes_Hexstr(epc); }
    public int Antenna() { return antenna; }
    public int ReadCount() { return readcount; }
    public int Rssi() { return rssi; }
    public int Frequency() { return frequency; }
    public long Time() { return time; }
    public byte[] Data() { return data; }
}
