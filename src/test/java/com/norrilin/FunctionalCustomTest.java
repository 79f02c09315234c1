package com.norrilin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class FunctionalCustomTest {

    @Test
    public void hexAndWordConversionsRoundTrip() throws Exception {
        byte[] b = Functional.hexstr_Bytes("00a5FF10");
        assertArrayEquals(new byte[]{0x00, (byte) 0xA5, (byte) 0xFF, 0x10}, b);
        assertEquals("00A5FF10", Functional.bytes_Hexstr(b));
        assertEquals("0A", Functional.byte_HexString((byte) 10));
        assertArrayEquals(new short[]{0x00A5, (short) 0xFF10}, Functional.hexstr_Short16s("00A5FF10"));
        assertEquals("00A5FF10", Functional.shorts_HexStr(Functional.bytes_Short16s(b)));
        assertEquals((short) 0xA5FF, Functional.bytes_Short16(b, 1));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Functional.Int_To_bytes(0x01020304));
        // odd lengths drop the last character or byte
        assertArrayEquals(new byte[]{(byte) 0xAB}, Functional.hexstr_Bytes("ABC"));
        assertArrayEquals(new short[]{0x1234}, Functional.bytes_Short16s(new byte[]{0x12, 0x34, 0x56}));
        assertArrayEquals(new byte[]{(byte) 0xA0}, Functional.binarystr_Bytes("101"));
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0x80}, Functional.binarystr_Bytes("111111111"));
        assertEquals(Gen2.MemBankE.TID, Functional.IntConvertToE(Gen2.MemBankE.values(), 2));
    }

    @Test
    public void malformedInputIsRefusedAsParamsError() {
        OpFailedException e = assertThrows(OpFailedException.class, () -> Functional.hexstr_Bytes("0G"));
        assertEquals(ReaderException.ERROR.PARAMS_EORROR, e.GetError());
        assertThrows(OpFailedException.class, () -> Functional.hexstr_Short16s("zz"));
        assertThrows(OpFailedException.class, () -> Functional.binarystr_Bytes("10x"));
        assertThrows(OpFailedException.class, () -> Functional.IntConvertToE(Gen2.MemBankE.values(), 4));
    }

    private static byte[] unbox(Byte[] bs) {
        byte[] b = new byte[bs.length];
        for (int i = 0; i < bs.length; i++)
            b[i] = bs[i];
        return b;
    }

    @Test
    public void kunruiParamEncodesEachVariant() {
        Custom c = new Custom();
        byte[] ap = {1, 2, 3, 4};
        Custom.KUNRUI_CustomParam p = c.new KUNRUI_CustomParam();

        // no filter: option 0, no filter bytes
        p.Set_ChangeAreaPwd((short) 3000, ap, (byte) 5, new byte[]{9, 9}, new byte[]{7}, null);
        assertArrayEquals(new byte[]{0x0B, (byte) 0xB8, 0, 1, 2, 3, 4, 5, 9, 9, 7}, unbox(p.ToCmdByteData()));

        // EPC filter at bit 32: option 1 and no address bytes
        Gen2.Gen2TagFilter epc = new Gen2.Gen2TagFilter(Gen2.MemBankE.EPC, 32, new byte[]{(byte) 0xE2}, 8);
        p.Set_ChangeAreaLock((short) 1, ap, (byte) 2, (short) 0x1234, new byte[]{7}, epc);
        assertArrayEquals(new byte[]{0, 1, 1, 1, 2, 3, 4, 2, 0x12, 0x34, 7, 8, (byte) 0xE2}, unbox(p.ToCmdByteData()));

        // inverted TID filter: option 0x0A and the four address bytes
        Gen2.Gen2TagFilter tid = new Gen2.Gen2TagFilter(Gen2.MemBankE.TID, 0x120, new byte[]{0x55}, 8);
        tid.invert = true;
        p.Set_ChangeAreaLockwithoutPwd((short) 1, ap, (byte) 2, (byte) 0x33, tid);
        assertArrayEquals(new byte[]{0, 1, 0x0A, 1, 2, 3, 4, 2, 0x33, 0, 0, 1, 0x20, 8, 0x55}, unbox(p.ToCmdByteData()));
    }
}
