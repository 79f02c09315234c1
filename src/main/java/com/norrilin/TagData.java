/*
 * A tag's EPC, as written by InitTag.
 */
package com.norrilin;

public class TagData {
    byte[] epc;

    public TagData(byte[] epc) {
        this.epc = epc;
    }

    public TagData(String hexepc) throws ReaderException {
        this(Functional.hexstr_Bytes(hexepc));
    }

    public byte[] Epc() {
        return epc;
    }
}
