/*
 * Reader of R902 modules, through r902Command. (Skeleton: hooks are being written.)
 */
package com.norrilin;

import com.drarilor.inf.Communication;

public class R902Reader extends Reader {
    r902Command cmd = new r902Command();
    EventSourceObject eso = new EventSourceObject();

    private static ReaderException todo() {
        return new ReaderException(ReaderException.ERROR.UNDEFINE_EORROR, "not done");
    }

    @Override public EventSourceObject Eobject() { return eso; }
    @Override public void DisConnect() { }
    @Override public String[] GetIP_arm7b() throws ReaderException { throw todo(); }
    @Override public void SetIP_arm7b(String ip, String subnet, String gateway) throws ReaderException { throw todo(); }
    @Override public GPioPin[] GpioGet_arm7b() throws ReaderException { throw todo(); }
    @Override public boolean GpioSet_arm7b(GPioPin[] gp) throws ReaderException { throw todo(); }
    @Override public void ResetModule_arm7b() throws ReaderException { throw todo(); }
    @Override protected void InitMrdr(ReaderType.ReaderTypeE type, Communication comm) throws ReaderException { throw todo(); }
    @Override protected TagReadData[] read__(long duration) throws ReaderException { throw todo(); }
    @Override protected short[] ReadTagMemWords__(TagFilter target, Gen2.MemBankE bank, int wordAddress, int wordCount) throws ReaderException { throw todo(); }
    @Override protected <E extends Enum<E>> byte[] ReadTagMemBytes__(TagFilter target, E bank, int byteAddress, int byteCount) throws ReaderException { throw todo(); }
    @Override protected void WriteTagMemWords__(TagFilter target, Gen2.MemBankE bank, int address, short[] data) throws ReaderException { throw todo(); }
    @Override protected <E extends Enum<E>> void WriteTagMemBytes__(TagFilter target, E bank, int byteaddress, byte[] data) throws ReaderException { throw todo(); }
    @Override protected void InitTag__(TagFilter tf, TagData td) throws ReaderException { throw todo(); }
    @Override protected void LockTag__(TagFilter target, TagLockAction action) throws ReaderException { throw todo(); }
    @Override protected void KillTag__(TagFilter target, int password) throws ReaderException { throw todo(); }
    @Override protected GPioPin[] GPIGet__() throws ReaderException { throw todo(); }
    @Override protected void GPOSet__(GPioPin[] state) throws ReaderException { throw todo(); }
    @Override protected boolean StartTagEvent__() throws ReaderException { throw todo(); }
    @Override protected boolean EndTagEvent__() throws ReaderException { throw todo(); }
    @Override protected Custom.CustomResult CustomCmd__(TagFilter target, Custom.CustomCmdType type, Custom.CustomPara para) throws ReaderException { throw todo(); }
    @Override protected void BootApp_() throws ReaderException { throw todo(); }
}
