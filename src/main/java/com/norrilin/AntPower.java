/*
 * Read and write power of one antenna, in hundredths of a dBm.
 */
package com.norrilin;

public class AntPower {
    public int antid;
    public int readPower;
    public int writePower;

    public AntPower(int antid, int readPower, int writePower) {
        this.antid = antid;
        this.readPower = readPower;
        this.writePower = writePower;
    }
}
