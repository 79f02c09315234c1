/*
 * Stand-in for the com.thingmagic reader library (no registry serves it): the reader, here holding
 * a simulated module in memory that each call changes and reads: the tags of the tag file (SimTag,
 * with their memory, lock and kill state), the parameters it is given, the GPIO levels, the area
 * passwords and locks of the custom commands, and whether the module runs its application or sits
 * in its bootloader. create makes it on a Communication link; connect opens the link and loads the
 * tags; destroy closes it. The module's error statuses are ReaderCodeExceptions:
 *   257 a command the bootloader does not know (after ResetModule_arm7b, until BootApp)
 *   1024 no tag found, 1025 a bad value, 1026 an unsupported command
 *   1536 + SimTag.TagError code: 1537 memory overrun, 1538 memory locked, 1539 wrong password
 */
package com.thingmagic;

import com.drarilor.inf.Communication;
import com.drarilor.inf.CommunicationException;
import com.norrilin.AntPower;
import com.norrilin.Custom;
import com.norrilin.DataEvent;
import com.norrilin.EventSourceObject;
import com.norrilin.ReaderType;
import sim.SimTag;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Reader {
    static final int NOT_IN_APP = 257, NO_TAG = 1024, BAD_VALUE = 1025, UNSUPPORTED = 1026, TAG_ERROR = 1536;
    /** One inventory round takes this long, so a read of d ms hears each tag d / ROUND_MS times. */
    static final int ROUND_MS = 20;
    /** Tag events deliver a batch this often. */
    static final int EVENT_MS = 50;

    public enum Region { NA, EU, KR, PRC }

    public static class GpioPin {
        public final int id;
        public final boolean high;

        public GpioPin(int id, boolean high) {
            this.id = id;
            this.high = high;
        }
    }

    final Communication comm;
    final EventSourceObject eso = new EventSourceObject();
    final Map<String, Object> params = new HashMap<String, Object>();
    List<SimTag> tags;
    boolean connected;
    boolean inApp;
    final boolean[] gpio = new boolean[4];
    /** Area passwords and area lock states of the custom commands, keyed by (tag, area). */
    final Map<List<Object>, Integer> areaPwd = new HashMap<List<Object>, Integer>();
    final Map<List<Object>, Integer> areaLock = new HashMap<List<Object>, Integer>();
    /** Index of the next hop table channel. */
    int hop;
    Thread events;
    volatile boolean eventsOn;

    Reader(Communication comm) {
        this.comm = comm;
        int[][] powers = {{1, 3000}, {2, 3000}, {3, 3000}, {4, 3000}};
        params.put("/reader/antenna/checkPort", false);
        params.put("/reader/antenna/portList", new int[]{1, 2, 3, 4});
        params.put("/reader/antenna/connectedPortList", new int[]{1, 2, 3, 4});
        params.put("/reader/gen2/accessPassword", new Gen2.Password(0));
        params.put("/reader/gen2/BLF", 250);
        params.put("/reader/gen2/q", new Gen2.DynamicQ());
        params.put("/reader/gen2/tari", Gen2.Tari.TARI_25US);
        params.put("/reader/gen2/session", Gen2.Session.S0);
        params.put("/reader/gen2/tagEncoding", Gen2.TagEncoding.M4);
        params.put("/reader/gen2/target", Gen2.Target.A);
        params.put("/reader/radio/enablePowerSave", false);
        params.put("/reader/radio/portReadPowerList", powers);
        params.put("/reader/radio/portWritePowerList", powers);
        params.put("/reader/radio/portPowerList", new AntPower[]{new AntPower(1, 3000, 3000), new AntPower(2, 3000, 3000)});
        params.put("/reader/radio/powerMax", 3000);
        params.put("/reader/radio/powerMin", 500);
        params.put("/reader/radio/temperature", 34);
        params.put("/reader/radio/readPower", 3000);
        params.put("/reader/radio/writePower", 3000);
        params.put("/reader/read/plan", new SimpleReadPlan(new int[]{1}, TagProtocol.GEN2));
        params.put("/reader/region/id", Region.NA);
        params.put("/reader/region/hopTable", hopTable(Region.NA));
        params.put("/reader/tagop/antenna", 1);
        params.put("/reader/tagop/protocol", TagProtocol.GEN2);
        params.put("/reader/version/software", "01.0B.00.01");
        params.put("/reader/version/hardware", "18.00.00.01");
        params.put("/reader/version/supportedProtocols", new TagProtocol[]{TagProtocol.GEN2, TagProtocol.ISO180006B});
        params.put("/reader/commandTimeout", 1000);
        params.put("/reader/transportTimeout", 100);
    }

    public static Reader create(Communication comm, ReaderType.ReaderTypeE type) {
        return new SerialReader(comm);
    }

    /** The channels of a region's band in kHz: first channel, spacing and count. */
    static int[] hopTable(Region r) {
        int[] b = r == Region.EU ? new int[]{865700, 600, 4} : r == Region.KR ? new int[]{917300, 600, 6}
                : r == Region.PRC ? new int[]{920625, 250, 16} : new int[]{902750, 500, 50};
        int[] t = new int[b[2]];
        for (int i = 0; i < t.length; i++)
            t[i] = b[0] + i * b[1];
        return t;
    }

    public void connect() throws ReaderException {
        try {
            comm.Comm_Open();
        } catch (CommunicationException e) {
            throw new ReaderCommException("open: " + e.GetInfo());
        }
        if (tags == null) {
            try {
                tags = SimTag.load(SimTag.tagFilePath());
            } catch (IOException e) {
                comm.Comm_Close();
                throw new ReaderFatalException("tag file: " + e.getMessage());
            }
        }
        connected = true;
        inApp = true;
    }

    public void destroy() {
        stopEvents();
        connected = false;
        comm.Comm_Close();
    }

    public EventSourceObject Eobject() {
        return eso;
    }

    /** Refuses a call before connect, and one that needs the application while the bootloader runs. */
    void check(boolean app) throws ReaderException {
        if (!connected)
            throw new ReaderException("not connected");
        if (app && !inApp)
            throw new ReaderCodeException(NOT_IN_APP, "the bootloader does not know this command");
    }

    public Object paramGet(String key) throws ReaderException {
        if (!params.containsKey(key))
            throw new ReaderException("unknown parameter " + key);
        return params.get(key);
    }

    /** Setting the region also sets its hop table. */
    public void paramSet(String key, Object value) throws ReaderException {
        if (value == null || value instanceof int[] && ((int[]) value).length == 0)
            throw new ReaderCodeException(BAD_VALUE, "no value for " + key);
        params.put(key, value);
        if (key.equals("/reader/region/id"))
            params.put("/reader/region/hopTable", hopTable((Region) value));
    }

    /** Waits for the duration, then reports the tags the read plan heard in it. */
    public TagReadData[] read(long duration) throws ReaderException {
        check(true);
        try {
            Thread.sleep(duration);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        List<TagReadData> l = inventory(duration);
        return l.toArray(new TagReadData[l.size()]);
    }

    /**
     * Each plan of the read plan hears the tags present on its antennas that its filter selects,
     * once a round in its share of the duration. RSSI falls with the read power below its maximum,
     * and each tag heard takes the next channel of the hop table.
     */
    synchronized List<TagReadData> inventory(long duration) {
        Object plan = params.get("/reader/read/plan");
        SimpleReadPlan[] plans = plan instanceof MultiReadPlan ? ((MultiReadPlan) plan).plans : new SimpleReadPlan[]{(SimpleReadPlan) plan};
        int total = 0;
        for (SimpleReadPlan p : plans)
            total += p.weight;
        int[] hops = (int[]) params.get("/reader/region/hopTable");
        int fall = ((Integer) params.get("/reader/radio/powerMax") - (Integer) params.get("/reader/radio/readPower")) / 100;
        long time = System.currentTimeMillis();
        List<TagReadData> l = new ArrayList<TagReadData>();
        for (SimpleReadPlan p : plans) {
            int count = (int) Math.max(1, duration * p.weight / Math.max(1, total) / ROUND_MS);
            for (SimTag t : present(p.protocol, p.filter)) {
                boolean on = false;
                for (int a : p.ants)
                    on |= a == t.antenna;
                if (on)
                    l.add(new TagReadData(new TagData(t.epc()), t.antenna, count, t.rssi - fall,
                            hops[hop++ % hops.length], time, runOp(t, p.op)));
            }
        }
        return l;
    }

    /** Tags present and not killed, of the protocol, that the filter selects. */
    List<SimTag> present(TagProtocol protocol, TagFilter filter) {
        List<SimTag> l = new ArrayList<SimTag>();
        if (protocol == TagProtocol.GEN2)
            for (SimTag t : tags)
                if (!t.killed && matches(filter, t))
                    l.add(t);
        return l;
    }

    static boolean matches(TagFilter f, SimTag t) {
        if (f instanceof Gen2.Select) {
            Gen2.Select s = (Gen2.Select) f;
            return s.bank != null && t.matches(s.bank.ordinal(), s.address, s.length, s.data) != s.invert;
        }
        return f == null || Arrays.equals(((TagData) f).epc, t.epc());
    }

    /** Runs a tag operation on a tag and gives what it read: nothing for a write or a failure. */
    byte[] runOp(SimTag t, TagOp op) {
        try {
            if (op instanceof Gen2.ReadData) {
                Gen2.ReadData o = (Gen2.ReadData) op;
                return t.read(o.bank.ordinal(), o.address * 2, (o.length & 0xFF) * 2, password());
            } else if (op instanceof Gen2.WriteData) {
                Gen2.WriteData o = (Gen2.WriteData) op;
                t.write(o.bank.ordinal(), o.address * 2, bytes(o.data), password());
            } else if (op instanceof Gen2.Kill) {
                t.kill(((Gen2.Kill) op).password);
            } else if (op instanceof Gen2.Lock) {
                Gen2.Lock o = (Gen2.Lock) op;
                t.lock(o.action.mask, o.action.action, o.password);
            } else if (op instanceof Gen2.WriteTag) {
                writeEpc(t, ((Gen2.WriteTag) op).epc.epc);
            }
        } catch (SimTag.TagError e) {
            // the tag refused: the operation reads nothing
        }
        return new byte[0];
    }

    int password() {
        return ((Gen2.Password) params.get("/reader/gen2/accessPassword")).value;
    }

    static byte[] bytes(short[] words) {
        byte[] b = new byte[words.length * 2];
        for (int i = 0; i < words.length; i++) {
            b[2 * i] = (byte) (words[i] >> 8);
            b[2 * i + 1] = (byte) words[i];
        }
        return b;
    }

    static ReaderCodeException tagError(SimTag.TagError e) {
        return new ReaderCodeException(TAG_ERROR + e.code, e.getMessage());
    }

    /** The first tag a tag operation reaches: present, of the tagop protocol, selected by filter. */
    synchronized SimTag target(TagFilter filter) throws ReaderException {
        check(true);
        List<SimTag> l = present((TagProtocol) params.get("/reader/tagop/protocol"), filter);
        if (l.isEmpty())
            throw new ReaderCodeException(NO_TAG, "no tag found");
        return l.get(0);
    }

    static int bank(int bank) throws ReaderException {
        if (bank < 0 || bank > 3)
            throw new ReaderCodeException(BAD_VALUE, "no bank " + bank);
        return bank;
    }

    public short[] readTagMemWords(TagFilter filter, int bank, int address, int count) throws ReaderException {
        byte[] b = readTagMemBytes(filter, bank, address * 2, count * 2);
        short[] s = new short[count];
        for (int i = 0; i < count; i++)
            s[i] = (short) ((b[2 * i] & 0xFF) << 8 | b[2 * i + 1] & 0xFF);
        return s;
    }

    public synchronized byte[] readTagMemBytes(TagFilter filter, int bank, int address, int count) throws ReaderException {
        try {
            return target(filter).read(bank(bank), address, count, password());
        } catch (SimTag.TagError e) {
            throw tagError(e);
        }
    }

    public void writeTagMemWords(TagFilter filter, int bank, int address, short[] data) throws ReaderException {
        writeTagMemBytes(filter, bank, address * 2, bytes(data));
    }

    public synchronized void writeTagMemBytes(TagFilter filter, int bank, int address, byte[] data) throws ReaderException {
        try {
            target(filter).write(bank(bank), address, data, password());
        } catch (SimTag.TagError e) {
            throw tagError(e);
        }
    }

    /** Writes a new EPC, so the PC and CRC too. */
    public synchronized void writeTag(TagFilter filter, TagData data) throws ReaderException {
        try {
            writeEpc(target(filter), data.epc);
        } catch (SimTag.TagError e) {
            throw tagError(e);
        }
    }

    void writeEpc(SimTag t, byte[] epc) throws SimTag.TagError {
        // writing the PC word back as it is tells whether the EPC bank may be written
        t.write(SimTag.EPC, 2, t.read(SimTag.EPC, 2, 2, password()), password());
        t.setEpc(epc);
    }

    public synchronized void lockTag(TagFilter filter, TagLockAction action) throws ReaderException {
        SimTag t = target(filter);
        if (!(action instanceof Gen2.LockAction))
            throw new ReaderCodeException(NO_TAG, "no ISO 18000-6B tag found");
        try {
            t.lock(((Gen2.LockAction) action).mask, ((Gen2.LockAction) action).action, password());
        } catch (SimTag.TagError e) {
            throw tagError(e);
        }
    }

    public synchronized void killTag(TagFilter filter, Gen2.Password password) throws ReaderException {
        try {
            target(filter).kill(password.value);
        } catch (SimTag.TagError e) {
            throw tagError(e);
        }
    }

    /** The pins are in and out at once: each reads the level last set on it, low at first. */
    public GpioPin[] gpiGet() throws ReaderException {
        check(true);
        GpioPin[] pins = new GpioPin[gpio.length];
        for (int i = 0; i < pins.length; i++)
            pins[i] = new GpioPin(i + 1, gpio[i]);
        return pins;
    }

    public void gpoSet(GpioPin[] state) throws ReaderException {
        check(true);
        for (GpioPin p : state)
            if (p.id < 1 || p.id > gpio.length)
                throw new ReaderCodeException(BAD_VALUE, "no pin " + p.id);
        for (GpioPin p : state)
            gpio[p.id - 1] = p.high;
    }

    /** Sends "inventory started", then a batch of the tags heard every EVENT_MS, until EndTagEvent__. */
    public void StartTagEvent__() throws ReaderException {
        check(true);
        if (events != null)
            return;
        eventsOn = true;
        events = new Thread(new Runnable() {
            public void run() {
                eso.notifies(new DataEvent("inventory started"));
                while (eventsOn) {
                    try {
                        Thread.sleep(EVENT_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                    List<TagReadData> l = inventory(EVENT_MS);
                    SLBthReader.SLBTaginfo[] batch = new SLBthReader.SLBTaginfo[l.size()];
                    for (int i = 0; i < batch.length; i++) {
                        TagReadData r = l.get(i);
                        batch[i] = new SLBthReader.SLBTaginfo(r.tag.epc, r.rssi, r.frequency, r.data);
                    }
                    eso.notifies(new DataEvent(new SLBthReader.SLBTagsInvenInfo(batch)));
                }
                eso.notifies(new DataEvent("inventory stopped"));
            }
        });
        events.start();
    }

    public void EndTagEvent__() throws ReaderException {
        check(false);
        stopEvents();
    }

    /** Stops the tag events and waits for their last status. */
    void stopEvents() {
        Thread t = events;
        events = null;
        eventsOn = false;
        if (t != null) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The KUNRUI area commands, decoded from ToCmdByteData: timeout (2), option (1: bank code in
     * bits 0-2, 1 for EPC from bit 32 and 4 for EPC elsewhere, invert in bit 3), access password
     * (4), area (1), then new area password (4) and area password (4), or lock payload (2) and
     * area password (4), or lock payload (1) without password; then, with a filter, its bit
     * address (4, left out for code 1), bit length (1) and data. The tag must match both target
     * and that filter. Changing an area's lock without password needs an area with none.
     */
    public synchronized Custom.CustomResult CustomCmd__(TagFilter target, Custom.CustomCmdType type, Custom.CustomPara para) throws ReaderException {
        check(true);
        int kind = type == Custom.CustomCmdType.KUNRUI_ChangeAreaPwd ? 0 : type == Custom.CustomCmdType.KUNRUI_ChangeAreaLock ? 1
                : type == Custom.CustomCmdType.KUNRUI_ChangeAreaLockWithoutPwd ? 2 : -1;
        if (kind < 0 || !(para instanceof Custom.KUNRUI_CustomParam))
            throw new ReaderCodeException(UNSUPPORTED, "unsupported custom command " + type);
        Byte[] cmd = ((Custom.KUNRUI_CustomParam) para).ToCmdByteData();
        byte[] b = new byte[cmd.length];
        for (int i = 0; i < b.length; i++)
            b[i] = cmd[i];
        ByteBuffer bb = ByteBuffer.wrap(b);
        int access, area, newpwd = 0, pwd = 0, lock;
        TagFilter f = null;
        try {
            bb.getShort();
            int option = bb.get();
            access = bb.getInt();
            area = bb.get() & 0xFF;
            if (kind == 0) {
                newpwd = bb.getInt();
                pwd = bb.getInt();
                lock = 0;
            } else if (kind == 1) {
                lock = bb.getShort() & 0xFFFF;
                pwd = bb.getInt();
            } else
                lock = bb.get() & 0xFF;
            if (bb.hasRemaining()) {
                int code = option & 7;
                int address = code == 1 ? 32 : bb.getInt();
                int length = bb.get() & 0xFF;
                byte[] data = new byte[(length + 7) / 8];
                bb.get(data);
                f = new Gen2.Select((option & 8) != 0, Gen2.Bank.values()[code == 4 ? 1 : code], address, length, data);
            }
        } catch (BufferUnderflowException e) {
            throw new ReaderParseException("custom command too short");
        }
        SimTag t = null;
        for (SimTag c : present((TagProtocol) params.get("/reader/tagop/protocol"), target))
            if (t == null && matches(f, c))
                t = c;
        if (t == null)
            throw new ReaderCodeException(NO_TAG, "no tag found");
        List<Object> key = Arrays.<Object>asList(t, area);
        int areapwd = areaPwd.containsKey(key) ? areaPwd.get(key) : 0;
        if (!t.opens(access) || (kind == 2 ? areapwd != 0 : areapwd != pwd))
            throw new ReaderCodeException(TAG_ERROR + SimTag.TagError.PASSWORD, "wrong password");
        if (kind == 0)
            areaPwd.put(key, newpwd);
        else
            areaLock.put(key, lock);
        Custom.KUNRUI_CustomResult r = new Custom().new KUNRUI_CustomResult();
        r.pc = new byte[]{(byte) (t.pc() >> 8), (byte) t.pc()};
        r.epcid = t.epc();
        r.length = (byte) r.epcid.length;
        return r;
    }

    /** Starts the module's application; the module keeps its state. */
    public void BootApp() throws ReaderException {
        check(false);
        inApp = true;
    }
}
