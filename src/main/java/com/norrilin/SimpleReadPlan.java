/*
 * Reads tags of one protocol on the given antennas, optionally only those matching a filter and
 * running a tag operation on each.
 */
package com.norrilin;

public class SimpleReadPlan extends ReadPlan {
    int[] ants;
    TagProtocol.TagProtocolE protocol;
    TagFilter tf;
    TagOp top;

    /** Antenna 1, Gen2, no filter and no tag operation. */
    public SimpleReadPlan() {
        this(new int[]{1}, TagProtocol.TagProtocolE.Gen2);
    }

    public SimpleReadPlan(int[] ants, TagProtocol.TagProtocolE protocol) {
        this(ants, protocol, null, null, 1000);
    }

    public SimpleReadPlan(int[] ants, TagProtocol.TagProtocolE protocol, TagFilter tf, TagOp top, int weight) {
        super(weight);
        this.ants = ants;
        this.protocol = protocol;
        this.tf = tf;
        this.top = top;
    }

    public int[] Ants() { return ants; }
    public TagProtocol.TagProtocolE TagProtocol() { return protocol; }
    public TagFilter TF() { return tf; }
    public TagOp TOP() { return top; }
}
