/*
 * One GPIO pin: its number, from 1, and its level.
 */
package com.norrilin;

public class GPioPin {
    int id;
    boolean high;

    public GPioPin(int id, boolean high) {
        this.id = id;
        this.high = high;
    }

    public int ID() {
        return id;
    }

    public boolean High() {
        return high;
    }
}
