/*
 * Stand-in for the com.thingmagic reader library (no registry serves it): reads the tags of one
 * protocol on the given antennas, those the filter selects, running the tag operation on each.
 * The weight is the plan's share of a read's time inside a MultiReadPlan.
 */
package com.thingmagic;

public class SimpleReadPlan {
    final int[] ants;
    final TagProtocol protocol;
    final TagFilter filter;
    final TagOp op;
    final int weight;

    public SimpleReadPlan(int[] ants, TagProtocol protocol) {
        this(ants, protocol, null, null, 1000);
    }

    public SimpleReadPlan(int[] ants, TagProtocol protocol, TagFilter filter, int weight) {
        this(ants, protocol, filter, null, weight);
    }

    public SimpleReadPlan(int[] ants, TagProtocol protocol, TagFilter filter, TagOp op, int weight) {
        this.ants = ants;
        this.protocol = protocol;
        this.filter = filter;
        this.op = op;
        this.weight = weight;
    }
}
