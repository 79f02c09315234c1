/*
 * A reader of one module. Create detects the module on a Communication link, builds the reader
 * that speaks its protocol and initialises it. Each public call runs the protected hook that the
 * module's reader implements. Parameters live in a table that the reader fills with addParam:
 * paramGet and paramSet run the action registered for a name, and refuse names not registered,
 * sets of read-only ones and values of the wrong type.
 */
package com.norrilin;

import com.drarilor.inf.Communication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class Reader {
    /**
     * What the detector found on the link, with the type the caller asked for as logictype.
     */
    protected HardWareDetector.HardwareDetails hwdtls_;
    /**
     * Listeners that receive each batch of tags the reader's event source reports.
     */
    protected Set<DataListener> DataListeners = new HashSet<DataListener>();

    private static class Param {
        Class<?> type;
        Object value;
        boolean setable;
        ReadOnlyAction action;
    }

    private final Map<String, Param> params = new HashMap<String, Param>();

    /**
     * Detects the module behind comm and returns its reader, connected. A link on which no module
     * answers gives a ReaderException.
     */
    public static Reader Create(Communication comm, ReaderType.ReaderTypeE type) throws ReaderException {
        HardWareDetector.HardwareDetails hd = HardWareDetector.GetHwVer(comm);
        hd.logictype = type;
        final Reader rd;
        switch (hd.module) {
            case MODOULE_NONE:
                throw new ReaderException(ReaderException.ERROR.PORT_OP_EORROR, "no module found");
            case MODOULE_R902_M1S:
                rd = new R902Reader();
                break;
            default:
                rd = new ThingMagicReader();
        }
        rd.hwdtls_ = hd;
        rd.InitMrdr(type, comm);
        rd.Eobject().addDataEventListener(new DataEventListener() {
            public void fireCusEvent(DataEvent e) {
                if (e.getSource() instanceof TagReadData[]) {
                    for (DataListener dl : rd.DataListeners)
                        dl.DataCatch((TagReadData[]) e.getSource());
                }
            }
        });
        return rd;
    }

    protected void paramClear() {
        params.clear();
    }

    /**
     * Registers a parameter. setable is false for read-only ones; a null action keeps the value
     * in the table alone.
     */
    protected void addParam(String name, Class<?> type, Object defvalue, boolean setable, ReadOnlyAction action) {
        Param p = new Param();
        p.type = type;
        p.value = defvalue;
        p.setable = setable;
        p.action = action;
        params.put(name, p);
    }

    private Param findParam(String name) throws ReaderException {
        Param p = params.get(name);
        if (p == null)
            throw new ReaderException(ReaderException.ERROR.PARAMS_EORROR, "unknown parameter " + name);
        return p;
    }

    public Object paramGet(String name) throws ReaderException {
        Param p = findParam(name);
        return p.action == null ? p.value : p.action.Get(p.value);
    }

    public void paramSet(String name, Object value) throws ReaderException {
        Param p = findParam(name);
        if (!p.setable)
            throw new ReaderException(ReaderException.ERROR.PARAMS_EORROR, "read-only parameter " + name);
        if (value != null && !p.type.isInstance(value))
            throw new ReaderException(ReaderException.ERROR.PARAMS_EORROR, name + " takes " + p.type.getSimpleName());
        p.value = p.action == null ? value : ((SettingAction) p.action).Set(value);
    }

    public TagReadData[] Read(long duration) throws ReaderException {
        return read__(duration);
    }

    public short[] ReadTagMemWords(TagFilter target, Gen2.MemBankE bank, int wordAddress, int wordCount) throws ReaderException {
        return ReadTagMemWords__(target, bank, wordAddress, wordCount);
    }

    public <E extends Enum<E>> byte[] ReadTagMemBytes(TagFilter target, E bank, int byteAddress, int byteCount) throws ReaderException {
        return ReadTagMemBytes__(target, bank, byteAddress, byteCount);
    }

    public void WriteTagMemWords(TagFilter target, Gen2.MemBankE bank, int address, short[] data) throws ReaderException {
        WriteTagMemWords__(target, bank, address, data);
    }

    public <E extends Enum<E>> void WriteTagMemBytes(TagFilter target, E bank, int byteaddress, byte[] data) throws ReaderException {
        WriteTagMemBytes__(target, bank, byteaddress, data);
    }

    /** Writes a new EPC to the tag the filter selects. */
    public void InitTag(TagFilter tf, TagData td) throws ReaderException {
        InitTag__(tf, td);
    }

    public void LockTag(TagFilter target, TagLockAction action) throws ReaderException {
        LockTag__(target, action);
    }

    public void KillTag(TagFilter target, int password) throws ReaderException {
        KillTag__(target, password);
    }

    public GPioPin[] GPIGet() throws ReaderException {
        return GPIGet__();
    }

    public void GPOSet(GPioPin[] state) throws ReaderException {
        GPOSet__(state);
    }

    public boolean StartTagEvent() throws ReaderException {
        return StartTagEvent__();
    }

    public boolean EndTagEvent() throws ReaderException {
        return EndTagEvent__();
    }

    public Custom.CustomResult CustomCmd(TagFilter target, Custom.CustomCmdType type, Custom.CustomPara para) throws ReaderException {
        return CustomCmd__(target, type, para);
    }

    public void BootApp() throws ReaderException {
        BootApp_();
    }

    public void addDataListener(DataListener listener) {
        DataListeners.add(listener);
    }

    public void removeDataListener(DataListener listener) {
        DataListeners.remove(listener);
    }

    /** The source of the reader's tag-batch and status events. */
    public abstract EventSourceObject Eobject();

    public abstract void DisConnect();

    public abstract String[] GetIP_arm7b() throws ReaderException;

    public abstract void SetIP_arm7b(String ip, String subnet, String gateway) throws ReaderException;

    public abstract GPioPin[] GpioGet_arm7b() throws ReaderException;

    public abstract boolean GpioSet_arm7b(GPioPin[] gp) throws ReaderException;

    public abstract void ResetModule_arm7b() throws ReaderException;

    protected abstract void InitMrdr(ReaderType.ReaderTypeE type, Communication comm) throws ReaderException;

    protected abstract TagReadData[] read__(long duration) throws ReaderException;

    protected abstract short[] ReadTagMemWords__(TagFilter target, Gen2.MemBankE bank, int wordAddress, int wordCount) throws ReaderException;

    protected abstract <E extends Enum<E>> byte[] ReadTagMemBytes__(TagFilter target, E bank, int byteAddress, int byteCount) throws ReaderException;

    protected abstract void WriteTagMemWords__(TagFilter target, Gen2.MemBankE bank, int address, short[] data) throws ReaderException;

    protected abstract <E extends Enum<E>> void WriteTagMemBytes__(TagFilter target, E bank, int byteaddress, byte[] data) throws ReaderException;

    protected abstract void InitTag__(TagFilter tf, TagData td) throws ReaderException;

    protected abstract void LockTag__(TagFilter target, TagLockAction action) throws ReaderException;

    protected abstract void KillTag__(TagFilter target, int password) throws ReaderException;

    protected abstract GPioPin[] GPIGet__() throws ReaderException;

    protected abstract void GPOSet__(GPioPin[] state) throws ReaderException;

    protected abstract boolean StartTagEvent__() throws ReaderException;

    protected abstract boolean EndTagEvent__() throws ReaderException;

    protected abstract Custom.CustomResult CustomCmd__(TagFilter target, Custom.CustomCmdType type, Custom.CustomPara para) throws ReaderException;

    protected abstract void BootApp_() throws ReaderException;
}
