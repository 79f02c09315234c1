/*
 * Lists the vendor-specific custom tag operations and defines the parameter and result types for
 * the KUNRUI ones. A caller fills a KUNRUI_CustomParam through one of its three Set_ methods,
 * which also records the chosen variant, then calls ToCmdByteData to serialize the fields into the
 * command byte sequence. An optional Gen2 tag filter adds both an option byte near the start and
 * address, length and data bytes at the end. The parameter and result classes are non-static inner
 * classes, so they are created through a Custom instance.
 */
package com.norrilin;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom tag operation
 */
public class Custom {

    /**
     * Big-endian split into four bytes, e.g. 0x00000120 becomes {0x00, 0x00, 0x01, 0x20}; used for
     * the filter address.
     */
    private byte[] IntToByteArray(int n) {
        return new byte[]{(byte) (n >> 24 & 0xff), (byte) (n >> 16 & 0xff), (byte) (n >> 8 & 0xff), (byte) (n & 0xff)};
    }

    /**
     * Custom Operation definition
     */
    public enum CustomCmdType {
        NXP_SetReadProtect,
        NXP_ResetReadProtect,
        NXP_ChangeEAS,
        NXP_EASAlarm,
        NXP_Calibrate,
        ALIEN_Higgs2_PartialLoadImage,
        ALIEN_Higgs2_FullLoadImage,
        ALIEN_Higgs3_FastLoadImage,
        ALIEN_Higgs3_LoadImage,
        ALIEN_Higgs3_BlockReadLock,
        ALIEN_Higgs3_BlockPermaLock,
        IMPINJ_M4_Qt,
        KUNRUI_ChangeAreaPwd,
        KUNRUI_ChangeAreaLock,
        KUNRUI_ChangeAreaLockWithoutPwd
    }

    /**
     * Custom Operation abstract Parameter class
     */
    public abstract class CustomPara {
    }

    /**
     * Custom Operation abstract Result class
     */
    public abstract class CustomResult {
    }

    /**
     * Holds one of three KUNRUI area commands; each Set_ call overwrites type and its own fields,
     * and ToCmdByteData reads only the fields that belong to the current type.
     */
    public class KUNRUI_CustomParam extends Custom.CustomPara {
        short ptimeout; byte[] papwd = null;
        byte parea;
        byte[] pnewapwd; byte[] ppwd; byte ppayload_action;
        short ppayload; TagFilter ptf;
        /**
         * 0 = change area password, 1 = change area lock with password, 2 = change area lock
         * without password; this selects the payload branch in ToCmdByteData.
         */
        int type;
        public short Timeout() { return ptimeout; }
        public byte[] AP() { return papwd; }
        public byte Area() { return parea; }
        public byte[] NewAPwd() { return pnewapwd; }
        public TagFilter Tagfilter() { return ptf; }
        public short Payload() { return ppayload; }

        public void Set_ChangeAreaPwd(short timeout,
                byte[] ap,
                byte area,
                byte[] newpwd,
                byte[] pwd,
                TagFilter tf) {
            this.ptimeout = timeout;
            this.papwd = ap;
            this.parea = area;
            this.pnewapwd = newpwd;
            this.ppwd = pwd;
            this.ptf = tf;
            type = 0;
        }
        public void Set_ChangeAreaLock(short timeout,
                byte[] ap,
                byte area,
                short payload,
                byte[] pwd,
                TagFilter tf) {
            this.ptimeout = timeout;
            this.papwd = ap;
            this.parea = area;
            this.ppayload = payload;
            this.ppwd = pwd;
            this.ptf = tf;
            type = 1;
        }
        public void Set_ChangeAreaLockwithoutPwd(short timeout,
                byte[] ap,
                byte area,
                byte payload,
                TagFilter tf) {
            this.ptimeout = timeout;
            this.papwd = ap;
            this.parea = area;
            // This variant stores its one-byte payload in ppayload_action rather than ppayload, so
            // Payload() does not return it.
            this.ppayload_action = payload;
            this.ptf = tf;
            type = 2;
        }
        // Layout: timeout, filter option, access password, area, type-specific payload, filter data
        public Byte[] ToCmdByteData() {
            List<Byte> lb = new ArrayList<Byte>();
            // Timeout goes out high byte first, e.g. 3000 (0x0BB8) gives 0x0B, 0xB8.
            lb.add((byte)((ptimeout & 0xFF00) >> 8));
            lb.add((byte)(ptimeout & 0x0FF));
            Gen2.Gen2TagFilter gen2 = null;
            byte option = 0;
            if (null != ptf) {

                gen2 = (Gen2.Gen2TagFilter) ptf;

                if (null != gen2) {
                    byte MB = 0;
                    // The low bits of the option byte encode the filter bank: reserved 0, EPC 1,
                    // TID 2, any other bank 3.
                    Gen2.MemBankE MBE = ((Gen2.MemBankE) gen2.GetAttribe());
                    if (MBE == Gen2.MemBankE.EPC)
                        MB = 0x01;
                    else if (MBE == Gen2.MemBankE.RESERVED)
                        MB = 0x00;
                    else if (MBE == Gen2.MemBankE.TID)
                        MB = 0x02;
                    else
                        MB = 0x03;
                    // An EPC filter starting at bit address 32 keeps code 1, and one at any other
                    // address uses code 4, e.g. an EPC filter at address 0 gives 4.
                    if (MB == 0x01) {
                        if (gen2.Filteraddress() == 32)
                            MB = 0x01;
                        else
                            MB = 0x04;
                    }
                    option |= MB;
                    // Bit 3 marks an inverted match, e.g. an inverted TID filter gives option
                    // 0x0A.
                    option |= gen2.Invert() ? 0x08 : 0x00;
                }
            }
            // With no filter the option byte stays 0 and no filter bytes follow at the end.
            lb.add(option);
            for (int i = 0; i < papwd.length; i++) lb.add(papwd[i]);
            lb.add(parea);
            switch (type) {
                case 0:
                    // Type 0 appends the new password, then the password bytes.
                    for (int i = 0; i < pnewapwd.length; i++) lb.add(pnewapwd[i]);
                    for (int i = 0; i < ppwd.length; i++) lb.add(ppwd[i]);

                    break;
                case 1:
                    // Type 1 appends the two-byte payload high byte first, then the password
                    // bytes.
                    lb.add((byte)((ppayload & 0xFF00) >> 8));
                    lb.add((byte)(ppayload & 0xFF));
                    for (int i = 0; i < ppwd.length; i++) lb.add(ppwd[i]);
                    break;
                case 2:
                    lb.add((byte)(ppayload_action & 0xFF));
                    break;
            }
            if (null != gen2) {
                // The four address bytes are left out exactly when the option code is 1, so code 1
                // carries address 32 implicitly.
                if (!((((Gen2.MemBankE) gen2.GetAttribe()) == Gen2.MemBankE.EPC) && (gen2.Filteraddress() == 32))) {
                    byte[] addressbyte = IntToByteArray(gen2.Filteraddress());
                    for (int i = 0; i < addressbyte.length; i++) {
                        lb.add(addressbyte[i]);
                    }
                }
                // The filter length is cast to a single byte, so only its low 8 bits are sent; the
                // filter data bytes follow.
                lb.add((byte)(gen2.Filterlength()));
                for (int i = 0; i < gen2.FilterData().length; i++) {
                    lb.add(gen2.FilterData()[i]);
                }
            }
            return lb.toArray(new Byte[lb.size()]);
        }
    }
    /**
     * Plain holder with public fields and no logic of its own.
     */
    public class KUNRUI_CustomResult extends Custom.CustomResult {
        public byte length;
        public byte[] pc;
        public byte[] epcid;
    }
}
