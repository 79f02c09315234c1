/*
 * Regulatory regions, each with its own frequency band.
 */
package com.norrilin;

public class Region {
    public enum RegionE {
        Unknown,
        NA,
        Europe,
        Korea,
        China
    }
}
