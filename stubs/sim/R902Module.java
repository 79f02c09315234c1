/*
 * Stand-in for an R902 reader module (a device): plays the module's side of r902Command's frames
 * over the connections of the ModuleSimulator. A request is 0xAA, a length, an opcode, the payload
 * and a CRC-16 over length to payload; a reply is 0xAA, a length, the opcode, a status, the data
 * and the CRC. Each opcode is answered from the module's state: its tags (SimTag), power,
 * region and channels, session, antennas, GPIO levels and network settings. A bad CRC, an
 * unknown opcode or a bad value gets an error status.
 */
package sim;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

public class R902Module {
    static final int OK = 0x00, NO_TAG = 0x01, BAD_OPTION = 0x02, BAD_MEMORY = 0x21, LOCKED = 0x22,
            OPFAILED = 0x30, BAD_PASSWORD = 0x50;
    /** Bank of each filter bank code: tag ID, TID, USER, EPC. */
    static final int[] FILTER_BANKS = {-1, SimTag.EPC, SimTag.TID, SimTag.USER, SimTag.EPC};
    /** Ports the module has, all connected; the antenna masks have bit n-1 for port n. */
    static final int PORTS = 4;
    static final int POWER_MAX = 30;
    static final byte[] VERSION = {2, 1, 0, 7};

    /** Thrown to answer a frame with an error status. */
    static class Status extends Exception {
        final int code;

        Status(int code) {
            this.code = code;
        }
    }

    final List<SimTag> tags;
    int power = POWER_MAX, region = 1, session, antennas = 1, gpio, rounds;
    int[] channels = channels(1);
    /** Tags of the last inventory that were not fetched yet. */
    final Deque<SimTag> found = new ArrayDeque<SimTag>();
    final int[] counts;
    /** IP, subnet, gateway, MAC and port bytes, as GetUrlAddr reports them. */
    final byte[] net = {(byte) 192, (byte) 168, 1, (byte) 200, (byte) 255, (byte) 255, (byte) 255, 0,
            (byte) 192, (byte) 168, 1, 1, 0x02, 0x00, 0x5E, 0x10, 0x20, 0x30, 0x1F, (byte) 0x90};

    public R902Module(List<SimTag> tags) {
        this.tags = tags;
        counts = new int[tags.size()];
    }

    /** Channels in kHz of a region: NA, Europe, Korea and China bands; none for others. */
    static int[] channels(int region) {
        int[][] bands = {{}, {902750, 500, 50}, {865700, 600, 4}, {910700, 150, 18}, {920625, 250, 16}};
        int[] b = region > 0 && region < bands.length ? bands[region] : new int[]{0, 0, 0};
        int[] c = new int[b[2]];
        for (int i = 0; i < c.length; i++)
            c[i] = b[0] + i * b[1];
        return c;
    }

    /** Answers the frames that arrive on one connection until it closes. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        try {
            while (true) {
                int b = in.read();
                if (b < 0)
                    return;
                if (b != 0xAA)
                    continue;
                int len = readByte(in);
                byte[] frame = new byte[len + 5];
                frame[0] = (byte) 0xAA;
                frame[1] = (byte) len;
                for (int i = 2; i < frame.length; i++)
                    frame[i] = (byte) readByte(in);
                byte[] reply = handle(frame);
                if (reply != null) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (EOFException e) {
            // the reader closed the link mid-frame
        }
    }

    static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0)
            throw new EOFException();
        return b;
    }

    synchronized byte[] handle(byte[] f) {
        int op = f[2] & 0xFF;
        int crc = ModuleSimulator.crc(f, 1, f.length - 3);
        if (crc != ((f[f.length - 2] & 0xFF) << 8 | (f[f.length - 1] & 0xFF)))
            return reply(op, OPFAILED, new byte[0]);
        byte[] p = Arrays.copyOfRange(f, 3, f.length - 2);
        try {
            switch (op) {
                case 0x17: // SetUrlAddr: no reply
                    System.arraycopy(p, 0, net, 0, net.length);
                    return null;
                case 0x18: // GetUrlAddr: the reader takes 25 bytes and checks no CRC
                    return reply(op, OK, Arrays.copyOf(net, 19));
                default:
                    return reply(op, OK, command(op, p));
            }
        } catch (Status s) {
            return reply(op, s.code, new byte[0]);
        } catch (SimTag.TagError e) {
            return reply(op, e.code == SimTag.TagError.MEMORY ? BAD_MEMORY : e.code == SimTag.TagError.LOCKED ? LOCKED : BAD_PASSWORD, new byte[0]);
        } catch (RuntimeException e) {
            return reply(op, BAD_OPTION, new byte[0]);
        }
    }

    public static byte[] reply(int op, int status, byte[] data) {
        byte[] r = new byte[data.length + 6];
        r[0] = (byte) 0xAA;
        r[1] = (byte) data.length;
        r[2] = (byte) op;
        r[3] = (byte) status;
        System.arraycopy(data, 0, r, 4, data.length);
        int crc = ModuleSimulator.crc(r, 1, r.length - 3);
        r[r.length - 2] = (byte) (crc >> 8);
        r[r.length - 1] = (byte) crc;
        return r;
    }

    byte[] command(int op, byte[] p) throws Status, SimTag.TagError {
        switch (op) {
            case 0x45: // CarrytoProgram: running the application
                return new byte[]{0};
            case 0x0E: // ModuleReset
                found.clear();
                return new byte[0];
            case 0x0F: // RFPwdSet
                if (p[0] < 0 || p[0] > POWER_MAX)
                    throw new Status(BAD_OPTION);
                power = p[0];
                return new byte[0];
            case 0x41: // GetRFPower
                return new byte[]{(byte) power};
            case 0x10: // FrequencySelect
                if (channels(p[0]).length == 0)
                    throw new Status(BAD_OPTION);
                region = p[0];
                channels = channels(region);
                return new byte[0];
            case 0x11: { // CustomFrequencySelect: count, then each channel in four bytes
                int[] c = new int[p[0] & 0xFF];
                for (int i = 0; i < c.length; i++)
                    c[i] = word(p, 1 + 4 * i, 4);
                region = 0;
                channels = c;
                return new byte[0];
            }
            case 0x42: { // GetCurrentFrequency: region, count, channels in 50 kHz units
                byte[] d = new byte[2 + 2 * channels.length];
                d[0] = (byte) region;
                d[1] = (byte) channels.length;
                for (int i = 0; i < channels.length; i++) {
                    d[2 + 2 * i] = (byte) (channels[i] / 50 >> 8);
                    d[3 + 2 * i] = (byte) (channels[i] / 50);
                }
                return d;
            }
            case 0x13: // SetSession
                if (p[0] < 0 || p[0] > 3)
                    throw new Status(BAD_OPTION);
                session = p[0];
                return new byte[0];
            case 0x43: // GetCurrentSession
                return new byte[]{(byte) session};
            case 0x14: { // SetAnt: ports 1-8 in the first byte, 9-16 in the second
                int a = (p[0] & 0xFF) | (p[1] & 0xFF) << 8;
                if (a == 0 || a >> PORTS != 0)
                    throw new Status(BAD_OPTION);
                antennas = a;
                return new byte[0];
            }
            case 0x15: // GetAntSetVal: the mask high byte first
                return new byte[]{(byte) (antennas >> 8), (byte) antennas};
            case 0x16: // GetConnetedAnt
                return new byte[]{0, (byte) ((1 << PORTS) - 1)};
            case 0x44: // GetVersion
                return VERSION;
            case 0x22: // MuliteTagInventry: timeout, option, 2 zero bytes, filter
                return inventory(p);
            case 0x29: // FetchTag: metadata flag, a zero byte
                return fetch(word(p, 0, 2));
            case 0x28: { // ReadTagMem: timeout, option, 00 00, bank, word address, count, password, filter
                SimTag t = target(p, 15);
                byte[] d = t.read(p[5], 2 * word(p, 6, 4), 2 * (p[10] & 0xFF), word(p, 11, 4));
                byte[] r = new byte[4 + d.length];
                r[1] = p[2];
                System.arraycopy(d, 0, r, 4, d.length);
                return r;
            }
            case 0x24: { // WriteTagMem: timeout, option, 00 00, word count, data, bank, word address, password, filter
                int n = 2 * (p[5] & 0xFF), at = 6 + n;
                SimTag t = target(p, at + 9);
                t.write(p[at], 2 * word(p, at + 1, 4), Arrays.copyOfRange(p, 6, at), word(p, at + 5, 4));
                return new byte[]{p[2], 0, 0};
            }
            case 0x23: { // WriteEPC: timeout, option, 00 00, word count, EPC, password, filter
                int n = 2 * (p[5] & 0xFF), at = 6 + n;
                SimTag t = target(p, at + 4);
                // the PC word is rewritten with the EPC, so its lock and password rule apply
                t.write(SimTag.EPC, 2, t.read(SimTag.EPC, 2, 2, 0), word(p, at, 4));
                t.setEpc(Arrays.copyOfRange(p, 6, at));
                return new byte[]{p[2], 0, 0};
            }
            case 0x25: // LockTag: timeout, option, 00 00, password, mask, action, filter
                target(p, 13).lock(word(p, 9, 2), word(p, 11, 2), word(p, 5, 4));
                return new byte[]{p[2], 0, 0};
            case 0x26: // KillTag: timeout, option, 00 00, password, 00, filter
                target(p, 10).kill(word(p, 5, 4));
                return new byte[]{p[2], 0, 0};
            case 0x50: { // SetIO: pin mask, levels
                int mask = word(p, 0, 2);
                gpio = gpio & ~mask | word(p, 2, 2) & mask;
                return new byte[0];
            }
            case 0x51: // GetIOStatus: outputs read back on the inputs
                return new byte[]{(byte) (gpio >> 8), (byte) gpio};
            default:
                throw new Status(BAD_OPTION);
        }
    }

    static int word(byte[] p, int at, int n) {
        int v = 0;
        for (int i = 0; i < n; i++)
            v = v << 8 | (p[at + i] & 0xFF);
        return v;
    }

    /** Whether the tag is heard: alive, on a port in use, and matching the filter at p[at]. */
    boolean heard(SimTag t, byte[] p, int at) throws Status {
        if (t.killed || (antennas & 1 << (t.antenna - 1)) == 0)
            return false;
        int bank = p[2] & 0x0F;
        if (bank == 0)
            return true;
        if (bank >= FILTER_BANKS.length)
            throw new Status(BAD_OPTION);
        int bits = p[at + 4] & 0xFF;
        return t.matches(FILTER_BANKS[bank], word(p, at, 4), bits, Arrays.copyOfRange(p, at + 5, p.length));
    }

    /** The first tag heard that the operation's filter selects. */
    SimTag target(byte[] p, int filterAt) throws Status {
        for (SimTag t : tags)
            if (heard(t, p, filterAt))
                return t;
        throw new Status(NO_TAG);
    }

    byte[] inventory(byte[] p) throws Status {
        int timeout = word(p, 0, 2);
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        found.clear();
        rounds++;
        for (int i = 0; i < tags.size(); i++)
            if (heard(tags.get(i), p, 5)) {
                found.add(tags.get(i));
                counts[i] = Math.max(1, timeout / 20);
            }
        return new byte[]{p[2], (byte) (antennas >> 8), (byte) antennas, (byte) found.size()};
    }

    /** As many found tags as a reply holds, each with the flagged metadata and PC, EPC, CRC. */
    byte[] fetch(int flag) {
        byte[] d = new byte[255];
        int n = 0, at = 4;
        while (!found.isEmpty()) {
            SimTag t = found.peek();
            byte[] epc = t.epc();
            byte[] meta = new byte[8];
            int m = 0;
            if ((flag & 1) != 0) {
                int c = counts[tags.indexOf(t)];
                meta[m++] = (byte) (c >> 8);
                meta[m++] = (byte) c;
            }
            if ((flag & 2) != 0)
                meta[m++] = (byte) (t.rssi - (POWER_MAX - power));
            if ((flag & 4) != 0)
                meta[m++] = (byte) t.antenna;
            if ((flag & 8) != 0) {
                int fr = channels.length == 0 ? 0 : channels[(rounds + n) % channels.length];
                for (int i = 0; i < 4; i++)
                    meta[m++] = (byte) (fr >> 8 * i);
            }
            if (at + m + 6 + epc.length > d.length)
                break;
            System.arraycopy(meta, 0, d, at, m);
            at += m;
            d[at++] = 0;
            d[at++] = (byte) (epc.length + 4);
            d[at++] = (byte) (t.pc() >> 8);
            d[at++] = (byte) t.pc();
            System.arraycopy(epc, 0, d, at, epc.length);
            at += epc.length;
            d[at++] = (byte) (t.crc() >> 8);
            d[at++] = (byte) t.crc();
            found.poll();
            n++;
        }
        d[0] = (byte) (flag >> 8);
        d[1] = (byte) flag;
        d[2] = (byte) (found.isEmpty() ? 1 : 0);
        d[3] = (byte) n;
        return Arrays.copyOf(d, at);
    }
}
