/*
 * Gen2 (ISO 18000-6C) tag types: memory banks, air-link settings, the tag filter, lock action and
 * password, the Q algorithms, and the tag operations a read plan can run.
 */
package com.norrilin;

public class Gen2 {
    /** Declared in bank-number order: reserved 0, EPC 1, TID 2, user 3. */
    public enum MemBankE { RESERVED, EPC, TID, USER }

    /**
     * R902Reader sends a session as its ordinal, so Session2 goes out as byte 2, and a byte read
     * back indexes this same order.
     */
    public enum SessionE { Session0, Session1, Session2, Session3 }

    public enum TagEncodingE { FM0, M2, M4, M8 }

    public enum TargetE { A, B, AB, BA }

    public enum WriteModeE { WORD_ONLY, BLOCK_ONLY }

    public enum TariE { TARI_25US, TARI_12_5US, TARI_6_25US }

    public enum DivideRatioE { DR8, DR64_3 }

    /**
     * Matches tags whose bank holds the given bits from a bit address; with invert set it matches
     * the others.
     */
    public static class Gen2TagFilter extends TagFilter {
        /**
         * Bank, address and bitlength pick where the data is compared: address counts bits, and
         * bitlength, the count of data bits that take part, is given apart from data.length * 8.
         */
        MemBankE bank;
        int address;
        byte[] data;
        int bitlength;
        /**
         * The constructor leaves this false, and callers set it directly to match the tags that
         * fail the comparison.
         */
        public boolean invert;

        public Gen2TagFilter(MemBankE bank, int address, byte[] data, int bitlength) {
            this.bank = bank;
            this.address = address;
            this.data = data;
            this.bitlength = bitlength;
        }

        public Object GetAttribe() { return bank; }
        public boolean Invert() { return invert; }
        /**
         * Both accessors report bits, matching the constructor's address and bitlength.
         */
        public int Filteraddress() { return address; }
        public int Filterlength() { return bitlength; }
        public byte[] FilterData() { return data; }
    }

    /**
     * The lock mask and action words of the Gen2 Lock command.
     */
    public static class Gen2LockAction extends TagLockAction {
        /**
         * Mask picks which lock fields change and action gives their new values. R902Reader casts
         * both to short, so only their low 16 bits reach the module.
         */
        int mask;
        int action;

        public Gen2LockAction(int mask, int action) {
            this.mask = mask;
            this.action = action;
        }
    }

    public static class Gen2Password extends Password {
        /**
         * Holds all 32 bits of the password. R902Reader reads this field for the access password
         * it sends with tag operations.
         */
        int password;

        public Gen2Password(int password) {
            this.password = password;
        }
    }

    /**
     * Base of the two Q choices: DynamicQ carries no value, while StaticQ fixes the initial Q.
     */
    public static abstract class Q {
    }

    public static class DynamicQ extends Q {
    }

    public static class StaticQ extends Q {
        public int initialQ;

        public StaticQ(int initialQ) {
            this.initialQ = initialQ;
        }
    }

    /**
     * This class and the tag-operation classes below only store their constructor arguments.
     */
    public static class BlockPermaLock extends TagOp {
        MemBankE Bank;
        byte ReadLock;
        int BlockPtr;
        byte BlockRange;
        short[] Mask;

        public BlockPermaLock(MemBankE bank, byte readLock, int blockPtr, byte blockRange, short[] mask) {
            Bank = bank;
            ReadLock = readLock;
            BlockPtr = blockPtr;
            BlockRange = blockRange;
            Mask = mask;
        }
    }

    public static class BlockWrite extends TagOp {
        MemBankE Bank;
        int WordPtr;
        /**
         * The word count is held in a single byte.
         */
        byte WordCount;
        short[] Data;

        public BlockWrite(MemBankE bank, int wordPtr, byte wordCount, short[] data) {
            Bank = bank;
            WordPtr = wordPtr;
            WordCount = wordCount;
            Data = data;
        }
    }

    public static class Kill extends TagOp {
        /**
         * The 32-bit kill password that goes with this operation.
         */
        int KillPassword;

        public Kill(int killPassword) {
            KillPassword = killPassword;
        }
    }

    public static class Lock extends TagOp {
        /**
         * Carries the access password beside the lock action, whereas Gen2LockAction holds only
         * mask and action.
         */
        int AccessPassword;
        TagLockAction Action;

        public Lock(int accessPassword, TagLockAction action) {
            AccessPassword = accessPassword;
            Action = action;
        }
    }

    public static class ReadData extends TagOp {
        MemBankE Bank;
        int WordAddress;
        int Len;

        public ReadData(MemBankE bank, int wordAddress, int len) {
            Bank = bank;
            WordAddress = wordAddress;
            Len = len;
        }
    }

    public static class WriteData extends TagOp {
        MemBankE Bank;
        int WordAddress;
        short[] Data;

        public WriteData(MemBankE bank, int wordAddress, short[] data) {
            Bank = bank;
            WordAddress = wordAddress;
            Data = data;
        }
    }

    public static class WriteTag extends TagOp {
        TagData Epc;

        public WriteTag(TagData epc) {
            Epc = epc;
        }
    }
}
