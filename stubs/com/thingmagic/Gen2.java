/*
 * Stand-in for the com.thingmagic reader library (no registry serves it): the Gen2 types, its
 * banks and air-link settings, the Select filter, lock action, password, Q algorithms and the tag
 * operations a read plan can run.
 */
package com.thingmagic;

import java.util.Arrays;

public class Gen2 {
    /** Declared in bank-number order, so ordinal() is the bank number. */
    public enum Bank { RESERVED, EPC, TID, USER }

    public enum Session { S0, S1, S2, S3 }

    public enum TagEncoding { FM0, M2, M4, M8 }

    public enum Target { A, B, AB, BA }

    public enum WriteMode { WORD_ONLY, BLOCK_ONLY }

    public enum Tari { TARI_25US, TARI_12_5US, TARI_6_25US }

    public enum DivideRatio { DR8, DR64_3 }

    /** Selects tags whose bank holds length bits of data from bit address; invert selects the others. */
    public static class Select implements TagFilter {
        final boolean invert;
        final Bank bank;
        final int address;
        final int length;
        final byte[] data;

        public Select(boolean invert, Bank bank, int address, int length, byte[] data) {
            this.invert = invert;
            this.bank = bank;
            this.address = address;
            this.length = length;
            this.data = data;
        }
    }

    /** The mask and action words of the Gen2 Lock command. */
    public static class LockAction extends TagLockAction {
        final int mask;
        final int action;

        public LockAction(int mask, int action) {
            this.mask = mask;
            this.action = action;
        }
    }

    public static class Password {
        public final int value;

        public Password(int value) {
            this.value = value;
        }
    }

    public static abstract class Q {
    }

    public static class DynamicQ extends Q {
    }

    public static class StaticQ extends Q {
        public final int initialQ;

        public StaticQ(int initialQ) {
            this.initialQ = initialQ;
        }
    }

    public static class TagData extends com.thingmagic.TagData {
        public TagData(byte[] epc) {
            super(epc);
        }
    }

    /** Reads length words (taken unsigned) from a word address. */
    public static class ReadData extends TagOp {
        final Bank bank;
        final int address;
        final byte length;

        public ReadData(Bank bank, int address, byte length) {
            this.bank = bank;
            this.address = address;
            this.length = length;
        }
    }

    public static class WriteData extends TagOp {
        final Bank bank;
        final int address;
        final short[] data;

        public WriteData(Bank bank, int address, short[] data) {
            this.bank = bank;
            this.address = address;
            this.data = data;
        }
    }

    /** Writes the first count words of data, as a WriteData does. */
    public static class BlockWrite extends WriteData {
        public BlockWrite(Bank bank, int address, byte count, short[] data) {
            super(bank, address, Arrays.copyOf(data, count & 0xFF));
        }
    }

    /** The simulated tags have no block permalock, so this operation reads nothing. */
    public static class BlockPermaLock extends TagOp {
        public BlockPermaLock(Bank bank, byte readLock, int blockPtr, byte blockRange, short[] mask) {
        }
    }

    public static class Kill extends TagOp {
        final int password;

        public Kill(int password) {
            this.password = password;
        }
    }

    public static class Lock extends TagOp {
        final int password;
        final LockAction action;

        public Lock(int password, LockAction action) {
            this.password = password;
            this.action = action;
        }
    }

    public static class WriteTag extends TagOp {
        final TagData epc;

        public WriteTag(TagData epc) {
            this.epc = epc;
        }
    }
}
