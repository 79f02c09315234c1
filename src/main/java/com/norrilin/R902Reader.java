/*
 * Reader of R902 modules. InitMrdr starts r902Command on the link, and each hook sends the
 * command's frames, built and decoded by its own codec classes. A module's error status comes
 * back as the ReaderException that r902Command raises. The parameter table holds only what these
 * commands serve: read power, region and hop table, session, antennas, read plan, version and the
 * access password that tag operations send.
 */
package com.norrilin;

import com.drarilor.inf.Communication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class R902Reader extends Reader {
    /**
     * One command object owns the link and its shared frame buffer, and every exchange goes
     * through send, which is synchronized on this reader.
     */
    r902Command cmd = new r902Command();
    /**
     * Listeners registered here receive each batch and status message of the tag-event thread.
     */
    EventSourceObject eso = new EventSourceObject();
    /** Time in ms the module may take for one tag operation. */
    static final int OPTIMEOUT = 1000;
    /** Metadata fetched with each tag: read count, RSSI, antenna and frequency. */
    static final int METAFLAG = 0x0F;
    /** Length in ms of each inventory while tag events run. */
    static final int EVENTREAD = 200;
    /**
     * Volatile so the event thread sees the null written by EndTagEvent__ and leaves its loop. A
     * non-null value also marks tag events as running.
     */
    volatile Thread eventThread;

    @Override
    public EventSourceObject Eobject() {
        return eso;
    }

    /**
     * Sends one command and returns the checked reply frame; the command's shared buffer allows
     * one exchange at a time.
     */
    private synchronized byte[] send(r902Command.R902CmdCodeE op, byte[] data) throws ReaderException {
        // A null payload picks the overload for commands without data, such as ModuleReset and the
        // Get queries.
        return data == null ? cmd.Build_ToOp_Cmds(op) : cmd.Build_ToOp_Cmds(op, data);
    }

    /** The data bytes of the reply, after its status. */
    private byte[] data(r902Command.R902CmdCodeE op, byte[] data) throws ReaderException {
        // send already raises an error status as ReaderException. GetData splits the checked
        // frame, and Data returns what follows the status.
        r902Command.R902DataCmdReturn ret = cmd.new R902DataCmdReturn();
        ret.GetData(send(op, data));
        return ret.Data();
    }

    private r902Command.R902Filter filter(TagFilter tf) throws ReaderException {
        // A null filter is passed on as null. Any other filter must be a Gen2TagFilter, since it
        // is cast.
        return tf == null ? null : cmd.new R902Filter((Gen2.Gen2TagFilter) tf);
    }

    private byte[] password() throws ReaderException {
        // The access password comes from the table, 0 until set, and goes with memory, EPC and
        // lock operations. KillTag__ sends its own password instead.
        return cmd.new R902PassWord(((Gen2.Gen2Password) paramGet(ParamNames.Reader_Gen2_AccessPassword)).password).PassWord();
    }

    private static Gen2.MemBankE gen2Bank(Enum<?> bank) {
        // Any bank enum other than Gen2's falls back to the EPC bank.
        return bank instanceof Gen2.MemBankE ? (Gen2.MemBankE) bank : Gen2.MemBankE.EPC;
    }

    /** Rewrites each part of a dotted address as a signed byte, which r902Command also takes, or back. */
    private static String dotted(String addr, boolean signed) throws ReaderException {
        StringBuilder sb = new StringBuilder();
        try {
            for (String part : addr.split("\\.")) {
                int v = Integer.parseInt(part);
                // With signed set, 200 becomes -56; unset, -56 becomes 200. Parts outside byte
                // range fold the same way, e.g. 300 becomes 44.
                sb.append(sb.length() == 0 ? "" : ".").append(signed ? (byte) v : v & 0xFF);
            }
        } catch (NumberFormatException e) {
            // Any part that is not a number, including an empty part between doubled dots, rejects
            // the whole address.
            throw new ReaderException(ReaderException.ERROR.PARAMS_EORROR, "address " + addr);
        }
        return sb.toString();
    }

    @Override
    public void DisConnect() {
        try {
            // Stops and joins the event thread before the link closes, so no inventory is left
            // using the link. Errors on the way out are dropped.
            EndTagEvent__();
            cmd.Close();
        } catch (ReaderException e) {
        }
    }

    @Override
    public String[] GetIP_arm7b() throws ReaderException {
        ReaderIpInfo rif = cmd.GetUrlAddr();
        // Each signed part from the module is turned back into unsigned text, so a part of -56
        // reads as 200.
        return new String[]{dotted(rif.IP(), false), dotted(rif.Subnet(), false), dotted(rif.GateWay(), false)};
    }

    /** Keeps the module's MAC and port, which SetUrlAddr sends with the addresses. */
    @Override
    public void SetIP_arm7b(String ip, String subnet, String gateway) throws ReaderException {
        ReaderIpInfo cur = cmd.GetUrlAddr();
        // The current settings are read first because SetUrlAddr also takes the MAC and port. The
        // new addresses go out in the signed form r902Command takes.
        cmd.SetUrlAddr(new ReaderIpInfo(dotted(ip, true), cur.Mac(), dotted(subnet, true), dotted(gateway, true), cur.Port()));
    }

    @Override
    public GPioPin[] GpioGet_arm7b() throws ReaderException {
        return GPIGet__();
    }

    @Override
    public boolean GpioSet_arm7b(GPioPin[] gp) throws ReaderException {
        GPOSet__(gp);
        // Always true; a pin that fails raises from GPOSet__ instead.
        return true;
    }

    @Override
    public void ResetModule_arm7b() throws ReaderException {
        send(r902Command.R902CmdCodeE.ModuleReset, null);
    }

    @Override
    protected void InitMrdr(ReaderType.ReaderTypeE type, Communication comm) throws ReaderException {
        // Init binds the command to the module type and link before Open connects it, and
        // InitParams then rebuilds the parameter table.
        cmd.Init(type, comm);
        cmd.Open();
        InitParams();
    }

    private void InitParams() {
        paramClear();
        addParam(ParamNames.Reader_Gen2_AccessPassword, Password.class, new Gen2.Gen2Password(0), true, null);
        // Read power goes through R902Power in both directions: the first data byte of the
        // GetRFPower reply is decoded, and a set sends the encoded Integer with RFPwdSet.
        addParam(ParamNames.Reader_Radio_ReadPower, Integer.class, null, true, new SettingAction() {
            public Object Get(Object value) throws ReaderException {
                return cmd.new R902Power(data(r902Command.R902CmdCodeE.GetRFPower, null)[0]).Power();
            }

            public Object Set(Object value) throws ReaderException {
                send(r902Command.R902CmdCodeE.RFPwdSet, cmd.new R902Power((Integer) value).To_CmdData());
                return value;
            }
        });
        // Region and hop table both decode the same GetCurrentFrequency reply, one taking the
        // region and the other the frequency list.
        addParam(ParamNames.Reader_Region_Id, Region.RegionE.class, null, true, new SettingAction() {
            public Object Get(Object value) throws ReaderException {
                return cmd.new R902Region(data(r902Command.R902CmdCodeE.GetCurrentFrequency, null)).To_ModuleTech_Type();
            }

            public Object Set(Object value) throws ReaderException {
                send(r902Command.R902CmdCodeE.FrequencySelect, cmd.new R902Region((Region.RegionE) value).To_CmdData());
                return value;
            }
        });
        addParam(ParamNames.Reader_Region_HopTable, int[].class, null, true, new SettingAction() {
            public Object Get(Object value) throws ReaderException {
                return cmd.new R902Region(data(r902Command.R902CmdCodeE.GetCurrentFrequency, null)).Frequencys();
            }

            public Object Set(Object value) throws ReaderException {
                // The list is cloned before sorting so the caller's array keeps its order. The
                // module gets the sorted copy with CustomFrequencySelect.
                r902Command.R902Frequency fre = cmd.new R902Frequency(((int[]) value).clone());
                fre.Sort(fre);
                send(r902Command.R902CmdCodeE.CustomFrequencySelect, fre.To_CmdData());
                return value;
            }
        });
        addParam(ParamNames.Reader_Gen2_Session, Gen2.SessionE.class, null, true, new SettingAction() {
            public Object Get(Object value) throws ReaderException {
                // The first data byte indexes SessionE, so a reply of 2 gives Session2.
                return Gen2.SessionE.values()[data(r902Command.R902CmdCodeE.GetCurrentSession, null)[0]];
            }

            public Object Set(Object value) throws ReaderException {
                send(r902Command.R902CmdCodeE.SetSession, new byte[]{(byte) ((Gen2.SessionE) value).ordinal()});
                return value;
            }
        });
        addParam(ParamNames.Reader_Antenna_PortList, int[].class, null, true, new SettingAction() {
            public Object Get(Object value) throws ReaderException {
                return cmd.new R902AntsUse(data(r902Command.R902CmdCodeE.GetAntSetVal, null)).Ants();
            }

            public Object Set(Object value) throws ReaderException {
                send(r902Command.R902CmdCodeE.SetAnt, cmd.new R902AntsUse((int[]) value).To_CmdData());
                return value;
            }
        });
        // Connected ports are only queried, never sent, so this entry takes a ReadOnlyAction and
        // passes false.
        addParam(ParamNames.Reader_Antenna_ConnectedPortList, int[].class, null, false, new ReadOnlyAction() {
            public Object Get(Object value) throws ReaderException {
                return cmd.new R902AntsUse(data(r902Command.R902CmdCodeE.GetConnetedAnt, null)).Ants();
            }
        });
        // The plan's antennas go to the module; its filter is sent with each inventory.
        addParam(ParamNames.Reader_Read_Plan, SimpleReadPlan.class, new SimpleReadPlan(), true, new SettingAction() {
            // Returns the value it is handed, so the plan is never asked of the module.
            public Object Get(Object value) {
                return value;
            }

            public Object Set(Object value) throws ReaderException {
                // A plan's antennas are sent through the port-list entry. If that command fails,
                // the exception leaves this Set before the plan is returned.
                paramSet(ParamNames.Reader_Antenna_PortList, ((SimpleReadPlan) value).Ants());
                return value;
            }
        });
        addParam(ParamNames.Reader_Version_Software, String.class, null, false, new ReadOnlyAction() {
            public Object Get(Object value) throws ReaderException {
                StringBuilder sb = new StringBuilder();
                // Each version byte is printed unsigned and joined with dots, e.g. bytes 1, 2 and
                // C8 give 1.2.200.
                for (byte b : data(r902Command.R902CmdCodeE.GetVersion, null))
                    sb.append(sb.length() == 0 ? "" : ".").append(b & 0xFF);
                return sb.toString();
            }
        });
    }

    /** Inventories for the duration, then fetches the tags the module counted. */
    @Override
    protected TagReadData[] read__(long duration) throws ReaderException {
        // The plan's filter goes with every inventory, so a filter set on the plan limits each
        // read, including those of tag events.
        SimpleReadPlan plan = (SimpleReadPlan) paramGet(ParamNames.Reader_Read_Plan);
        r902Command.R902InventorySendData isd = cmd.new R902InventorySendData((int) duration, filter(plan.TF()));
        // The inventory reply gives only a count; the tags themselves are fetched in batches
        // below.
        r902Command.R902InventoryRevData ird = cmd.new R902InventoryRevData(data(r902Command.R902CmdCodeE.MuliteTagInventry, isd.To_CmdData()));
        List<TagReadData> tags = new ArrayList<TagReadData>();
        // Fetching continues until as many tags as were counted are collected, or until a fetch
        // returns none, which ends the loop early.
        while (tags.size() < ird.TagCount()) {
            r902Command.R902TagsInvenInfo tii = cmd.new R902TagsInvenInfo(data(r902Command.R902CmdCodeE.FetchTag, cmd.new R902FetTags(METAFLAG).To_CmdData()));
            if (tii.Count() == 0)
                break;
            tags.addAll(Arrays.asList(tii.ToTagReadData()));
        }
        return tags.toArray(new TagReadData[0]);
    }

    private r902Command.R902ReadMemOpRevData readMem(TagFilter target, Gen2.MemBankE bank, int wordAddress, int wordCount) throws ReaderException {
        r902Command.R902OpSendData osd = cmd.new R902OpSendData(OPTIMEOUT, bank, wordAddress, wordCount, filter(target), null, password());
        byte[] frame = send(r902Command.R902CmdCodeE.ReadTagMem, osd.To_CmdData());
        // Drops the first three and last two bytes of the reply frame before decoding, instead of
        // going through data().
        return cmd.new R902ReadMemOpRevData(Arrays.copyOfRange(frame, 3, frame.length - 2));
    }

    @Override
    protected short[] ReadTagMemWords__(TagFilter target, Gen2.MemBankE bank, int wordAddress, int wordCount) throws ReaderException {
        return readMem(target, bank, wordAddress, wordCount).To_UReadData();
    }

    @Override
    protected <E extends Enum<E>> byte[] ReadTagMemBytes__(TagFilter target, E bank, int byteAddress, int byteCount) throws ReaderException {
        // Whole words around the bytes are read and the bytes cut out. byteAddress 3 with
        // byteCount 2 gives off 1, word 1 and (1+2+1)/2 = 2 words covering bytes 2 to 5, and bytes
        // 3 and 4 are returned.
        int off = byteAddress % 2;
        byte[] words = readMem(target, gen2Bank(bank), byteAddress / 2, (off + byteCount + 1) / 2).ReadData();
        return Arrays.copyOfRange(words, off, off + byteCount);
    }

    @Override
    protected void WriteTagMemWords__(TagFilter target, Gen2.MemBankE bank, int address, short[] data) throws ReaderException {
        byte[] bytes = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Each word is split high byte first, so 0x1234 goes out as 0x12 then 0x34.
            bytes[2 * i] = (byte) (data[i] >> 8);
            bytes[2 * i + 1] = (byte) data[i];
        }
        r902Command.R902OpSendData osd = cmd.new R902OpSendData(OPTIMEOUT, bank, address, bytes, filter(target), null, password(), r902Command.WriteWayE.WordWrite);
        send(r902Command.R902CmdCodeE.WriteTagMem, osd.To_CmdData());
    }

    /** The module writes whole words: bytes that share a word with the data are read first. */
    @Override
    protected <E extends Enum<E>> void WriteTagMemBytes__(TagFilter target, E bank, int byteaddress, byte[] data) throws ReaderException {
        int off = byteaddress % 2;
        byte[] words = data;
        // Aligned, even-length data is sent as it is. Otherwise the covering words are read first
        // and the data is laid over them.
        if (off != 0 || data.length % 2 != 0) {
            // For example, byteaddress 3 with two bytes gives off 1 and reads 4 bytes from byte 2.
            // The data lands at indexes 1 and 2, and the write starts at word 3/2 = 1, which is
            // byte 2. With byteaddress 2 and three bytes, byte 5 is read so it keeps its value.
            words = ReadTagMemBytes__(target, bank, byteaddress - off, (off + data.length + 1) / 2 * 2);
            System.arraycopy(data, 0, words, off, data.length);
        }
        r902Command.R902OpSendData osd = cmd.new R902OpSendData(OPTIMEOUT, gen2Bank(bank), byteaddress / 2, words, filter(target), null, password(), r902Command.WriteWayE.WordWrite);
        send(r902Command.R902CmdCodeE.WriteTagMem, osd.To_CmdData());
    }

    @Override
    protected void InitTag__(TagFilter tf, TagData td) throws ReaderException {
        // The EPC from td is written word by word to the tag the filter selects, with the access
        // password from the table.
        r902Command.R902OpSendData osd = cmd.new R902OpSendData(OPTIMEOUT, td.Epc(), filter(tf), null, password(), r902Command.WriteWayE.WordWrite);
        send(r902Command.R902CmdCodeE.WriteEPC, osd.To_CmdData());
    }

    @Override
    protected void LockTag__(TagFilter target, TagLockAction action) throws ReaderException {
        Gen2.Gen2LockAction la = (Gen2.Gen2LockAction) action;
        // Mask and action are narrowed to short for the command.
        r902Command.R902OpSendData osd = cmd.new R902OpSendData(OPTIMEOUT, filter(target), password(), (short) la.mask, (short) la.action);
        send(r902Command.R902CmdCodeE.LockTag, osd.To_CmdData());
    }

    @Override
    protected void KillTag__(TagFilter target, int password) throws ReaderException {
        // The kill password comes from the caller, not from the access password in the table.
        r902Command.R902OpSendData osd = cmd.new R902OpSendData(OPTIMEOUT, filter(target), cmd.new R902PassWord(password).PassWord());
        send(r902Command.R902CmdCodeE.KillTag, osd.To_CmdData());
    }

    @Override
    protected GPioPin[] GPIGet__() throws ReaderException {
        return cmd.new R902GPIO(data(r902Command.R902CmdCodeE.GetIOStatus, null)).To_ModuleTech_Type();
    }

    /** One SetIO a pin, each naming its pin in the mask. */
    @Override
    protected void GPOSet__(GPioPin[] state) throws ReaderException {
        // A failure on one pin throws, leaving the pins after it unset while the earlier ones are
        // already sent.
        for (GPioPin p : state)
            send(r902Command.R902CmdCodeE.SetIO, cmd.new R902GPIO(p.ID(), p.High()).To_CmdData());
    }

    /**
     * Inventories in a thread until EndTagEvent: each batch goes to the data listeners, and the
     * start, the stop and an error to the status listeners.
     */
    @Override
    protected boolean StartTagEvent__() throws ReaderException {
        // A start while a thread is running changes nothing and returns false.
        if (eventThread != null)
            return false;
        eventThread = new Thread(new Runnable() {
            public void run() {
                eso.notifies_status(new DataEvent("inventory started"));
                try {
                    // The loop runs while eventThread still names this thread. EndTagEvent__
                    // clears the field, so the loop ends after the inventory in progress.
                    while (eventThread == Thread.currentThread()) {
                        TagReadData[] tags = read__(EVENTREAD);
                        // Empty inventories are not reported, so data listeners only see batches
                        // that hold tags.
                        if (tags.length > 0)
                            eso.notifies(new DataEvent(tags));
                    }
                } catch (ReaderException e) {
                    // A reader error ends the loop; the status listeners get its message, then the
                    // stop notice.
                    eso.notifies_status(new DataEvent(e.GetInfo()));
                }
                eso.notifies_status(new DataEvent("inventory stopped"));
            }
        }, "r902-tag-events");
        // Daemon, so a running event thread does not keep the JVM alive.
        eventThread.setDaemon(true);
        eventThread.start();
        return true;
    }

    @Override
    protected boolean EndTagEvent__() throws ReaderException {
        // The field is taken and cleared before the join, so the thread's next loop check fails
        // and join waits out at most its last inventory.
        Thread t = eventThread;
        eventThread = null;
        if (t == null)
            return false;
        try {
            t.join();
        } catch (InterruptedException e) {
            // An interrupt during the wait is restored on this thread rather than lost, and the
            // method still returns true.
            Thread.currentThread().interrupt();
        }
        return true;
    }

    @Override
    protected Custom.CustomResult CustomCmd__(TagFilter target, Custom.CustomCmdType type, Custom.CustomPara para) throws ReaderException {
        // Custom commands are not offered on R902 modules and always raise PARAMS_EORROR.
        throw new ReaderException(ReaderException.ERROR.PARAMS_EORROR, "custom commands unsupported on R902");
    }

    @Override
    protected void BootApp_() throws ReaderException {
        // Booting the application is refused the same way.
        throw new ReaderException(ReaderException.ERROR.PARAMS_EORROR, "boot app unsupported on R902");
    }
}
