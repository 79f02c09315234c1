/*
 * Stand-in for a Gen2 tag, shared by the simulated modules in stubs/ (the com.thingmagic library
 * stand-in and the TCP module simulator). It holds the four memory banks as bytes, the Gen2 lock
 * bits and the killed state, and is loaded from a text file of one tag a line, named by the
 * system property rfid.tagfile (default stubs/tags.txt):
 *   epc=HEX tid=HEX user=HEX [access=8HEX] [kill=8HEX] [ant=N] [rssi=N]
 * Blank lines and lines starting with # are skipped.
 */
package sim;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimTag {
    public static final int RESERVED = 0, EPC = 1, TID = 2, USER = 3;

    /** Thrown for an operation the tag refuses; code is the reason. */
    public static class TagError extends Exception {
        public static final int MEMORY = 1, LOCKED = 2, PASSWORD = 3;
        public final int code;

        public TagError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Banks in bank-number order; the EPC bank holds CRC, PC and EPC words. */
    final byte[][] banks = new byte[4][];
    /** Gen2 lock bits: for area a (kill, access, EPC, TID, user) bit 9-2a locks, 8-2a is perma. */
    int lockbits;
    public boolean killed;
    public int antenna = 1;
    public int rssi = -60;

    public SimTag(byte[] epc, byte[] tid, byte[] user, int access, int kill) {
        banks[RESERVED] = new byte[8];
        putInt(banks[RESERVED], 0, kill);
        putInt(banks[RESERVED], 4, access);
        banks[TID] = tid;
        banks[USER] = user;
        setEpc(epc);
    }

    public static String tagFilePath() {
        return System.getProperty("rfid.tagfile", "stubs/tags.txt");
    }

    public static List<SimTag> load(String path) throws IOException {
        List<SimTag> tags = new ArrayList<SimTag>();
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            byte[] epc = new byte[0], tid = new byte[0], user = new byte[0];
            int access = 0, kill = 0, ant = 1, rssi = -60;
            for (String f : line.split("\\s+")) {
                String[] kv = f.split("=", 2);
                if (kv.length != 2)
                    throw new IOException("bad field " + f + " in " + path);
                switch (kv[0]) {
                    case "epc": epc = hex(kv[1]); break;
                    case "tid": tid = hex(kv[1]); break;
                    case "user": user = hex(kv[1]); break;
                    case "access": access = (int) Long.parseLong(kv[1], 16); break;
                    case "kill": kill = (int) Long.parseLong(kv[1], 16); break;
                    case "ant": ant = Integer.parseInt(kv[1]); break;
                    case "rssi": rssi = Integer.parseInt(kv[1]); break;
                    default: throw new IOException("unknown field " + kv[0] + " in " + path);
                }
            }
            SimTag t = new SimTag(epc, tid, user, access, kill);
            t.antenna = ant;
            t.rssi = rssi;
            tags.add(t);
        }
        return tags;
    }

    public static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >> 24);
        b[off + 1] = (byte) (v >> 16);
        b[off + 2] = (byte) (v >> 8);
        b[off + 3] = (byte) v;
    }

    static int getInt(byte[] b, int off) {
        return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
    }

    public int killPassword() { return getInt(banks[RESERVED], 0); }

    public int accessPassword() { return getInt(banks[RESERVED], 4); }

    public byte[] epc() {
        return Arrays.copyOfRange(banks[EPC], 4, banks[EPC].length);
    }

    public short pc() {
        return (short) ((banks[EPC][2] & 0xFF) << 8 | (banks[EPC][3] & 0xFF));
    }

    public short crc() {
        return (short) ((banks[EPC][0] & 0xFF) << 8 | (banks[EPC][1] & 0xFF));
    }

    /** Replaces the EPC, setting the PC's length bits and the stored CRC-16 to match. */
    public void setEpc(byte[] epc) {
        byte[] b = new byte[4 + epc.length];
        System.arraycopy(epc, 0, b, 4, epc.length);
        int pc = (epc.length / 2) << 11;
        b[2] = (byte) (pc >> 8);
        b[3] = (byte) pc;
        int crc = 0xFFFF;
        for (int i = 2; i < b.length; i++) {
            crc ^= (b[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++)
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        crc = ~crc & 0xFFFF;
        b[0] = (byte) (crc >> 8);
        b[1] = (byte) crc;
        banks[EPC] = b;
    }

    /** Lock area of a bank: the reserved bank's passwords are checked by the caller. */
    private static int area(int bank, int byteaddr) {
        switch (bank) {
            case RESERVED: return byteaddr < 4 ? 0 : 1;
            case EPC: return 2;
            case TID: return 3;
            default: return 4;
        }
    }

    private boolean locked(int area) {
        return (lockbits & (2 << (8 - 2 * area))) != 0;
    }

    /** True when password opens the tag: it has no access password, or password matches it. */
    public boolean opens(int password) {
        return accessPassword() == 0 || accessPassword() == password;
    }

    public byte[] read(int bank, int byteaddr, int count, int password) throws TagError {
        byte[] b = banks[bank];
        if (byteaddr < 0 || count < 0 || byteaddr + count > b.length)
            throw new TagError(TagError.MEMORY, "memory overrun");
        if (bank == RESERVED && locked(area(bank, byteaddr)) && !(opens(password) && accessPassword() != 0))
            throw new TagError(TagError.LOCKED, "passwords locked");
        return Arrays.copyOfRange(b, byteaddr, byteaddr + count);
    }

    public void write(int bank, int byteaddr, byte[] data, int password) throws TagError {
        if (!opens(password))
            throw new TagError(TagError.PASSWORD, "wrong access password");
        byte[] b = banks[bank];
        if (byteaddr < 0 || byteaddr + data.length > b.length)
            throw new TagError(TagError.MEMORY, "memory overrun");
        int a = area(bank, byteaddr);
        boolean perma = (lockbits >> (8 - 2 * a) & 3) == 3;
        if (perma || locked(a) && accessPassword() == 0)
            throw new TagError(TagError.LOCKED, "bank locked");
        System.arraycopy(data, 0, b, byteaddr, data.length);
    }

    /** Applies Gen2 lock mask and action words; needs the access password when there is one. */
    public void lock(int mask, int action, int password) throws TagError {
        if (!opens(password))
            throw new TagError(TagError.PASSWORD, "wrong access password");
        for (int a = 0; a < 5; a++) {
            int bits = 3 << (8 - 2 * a);
            if ((lockbits & (1 << (8 - 2 * a))) != 0 && ((lockbits ^ action) & mask & bits) != 0)
                throw new TagError(TagError.LOCKED, "permalocked");
        }
        lockbits = lockbits & ~mask | action & mask;
    }

    /** Kills the tag; a zero kill password cannot kill. */
    public void kill(int password) throws TagError {
        if (killPassword() == 0 || killPassword() != password)
            throw new TagError(TagError.PASSWORD, "wrong kill password");
        killed = true;
    }

    /** Gen2 Select match: bitlen bits of data against the bank from bit address bitaddr. */
    public boolean matches(int bank, int bitaddr, int bitlen, byte[] data) {
        byte[] b = banks[bank];
        if (bitaddr < 0 || bitaddr + bitlen > b.length * 8 || (bitlen + 7) / 8 > data.length)
            return false;
        for (int i = 0; i < bitlen; i++) {
            int tb = b[(bitaddr + i) / 8] >> (7 - (bitaddr + i) % 8) & 1;
            int db = data[i / 8] >> (7 - i % 8) & 1;
            if (tb != db)
                return false;
        }
        return true;
    }
}
