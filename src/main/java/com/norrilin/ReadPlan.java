/*
 * Base of the read plans; the weight sets a plan's share of the time inside a MultiReadPlan.
 */
package com.norrilin;

public class ReadPlan {
    int weight;

    public ReadPlan() {
        this(1000);
    }

    public ReadPlan(int weight) {
        this.weight = weight;
    }
}
