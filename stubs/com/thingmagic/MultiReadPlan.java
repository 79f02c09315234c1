/*
 * Stand-in for the com.thingmagic reader library (no registry serves it): several read plans run in
 * one read, each for its weight's share of the time.
 */
package com.thingmagic;

public class MultiReadPlan {
    final SimpleReadPlan[] plans;

    public MultiReadPlan(SimpleReadPlan[] plans) {
        this.plans = plans;
    }
}
