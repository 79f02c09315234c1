/*
 * Reader models a caller names when it creates a Reader: the module and how its antennas are
 * wired to the module's ports.
 */
package com.norrilin;

public class ReaderType {
    public enum ReaderTypeE {
        M5E_NA7_ONEANTS,
        M5E_NA7_TWOANTS,
        M5E_NA7_THREEANTS,
        M5E_NA7_FOURANTS,
        M5E_A7_FOURANTS,
        M45_FOURANTS
    }
}
