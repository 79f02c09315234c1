/*
 * Static helpers that convert between byte arrays, 16-bit words, ints, enums and hex or binary
 * strings for reader data. Hex output is upper case with two digits per byte, and the string
 * parsers wrap malformed input in OpFailedException with PARAMS_EORROR. hexstr_Short16s chains hex
 * parsing into bytes_Short16s, and shorts_HexStr splits words into bytes for bytes_Hexstr.
 */
package com.norrilin;

/**
 * Useful Method
 */
public class Functional {
    /**
     * <b> 功能描述: byte[]转 16进制字符串。</b><br>
     * <b> 输入: </b><br>
     * <b> 参数: </b><br>
     * @return
     */
    public static final String bytes_Hexstr(byte bArray[]) {
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;

        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 gives "ff" rather than
            // "ffffffff"; a single digit such as "a" is padded to "0A".
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2) sb.append(0);
            sb.append(sTemp.toUpperCase());
        }

        return sb.toString();
    }

    public static final String shorts_HexStr(short[] bArray) {
        byte[] bytedata = new byte[bArray.length * 2];
        for (int i = 0; i < bArray.length; i++) {
            // High byte first, e.g. 0x1234 gives bytes 0x12, 0x34 and the string "1234".
            bytedata[i * 2] = (byte) (bArray[i] >> 8);
            bytedata[i * 2 + 1] = (byte) (bArray[i] & 0xff);
        }
        return bytes_Hexstr(bytedata);
    }

    /**
     * <b> 功能描述: 16进制字符串转字节数组。</b><br>
     * <b> 输入: </b><br>
     * <b> 参数: </b><br>
     * @param hexStr
     * @return
     */
    public static byte[] hexstr_Bytes(String hexStr) throws ReaderException {
        // An odd-length string drops its last character, e.g. "ABC" gives {0xAB}; a pair that is
        // not valid hex throws OpFailedException.
        byte[] bytes = new byte[hexStr.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            try {
                bytes[i] = (byte) (0xff & Integer.parseInt(hexStr.substring(i * 2,
                        i * 2 + 2), 16));
            } catch (Exception e) {
                throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR,
                        "Data Format error");
            }
        }
        return bytes;
    }
    public static byte[] binarystr_Bytes(String binaryStr) throws ReaderException {
        int len = binaryStr.length() / 8;
        // The byte count is rounded up (10 characters give 2 bytes), and bits fill each byte from
        // the most significant end, so "101" gives 0xA0; a non-digit character throws.
        byte[] bytes = new byte[len + (binaryStr.length() % 8 == 0 ? 0 : 1)];
        for (int i = 0; i < bytes.length; i++) {
            try {
                for (int j = 0; j < 8; j++) {
                    if (binaryStr.length() > i * 8 + j) {
                        byte b = Byte.parseByte(binaryStr.substring(i * 8 + j, i * 8 + j + 1));
                        bytes[i] |= b << (7 - j);
                    } else break;
                }
            } catch (Exception e) {
                throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR,
                        "Data Format error");
            }
        }
        return bytes;
    }

    /**
     * <b> 功能描述: byte[]转为short[]</b><br>
     * <b> 输入: </b><br>
     * <b> 参数: </b><br>
     * @return
     */
    public static short[] bytes_Short16s(byte[] bytes) throws ReaderException {
        if (bytes.length % 1 != 0) {
            throw new OpFailedException(
                    ReaderException.ERROR.PARAMS_EORROR,
                    "Error Data Format");
        }
        // Bytes are paired high byte first, and an odd trailing byte is ignored, e.g. {0x12, 0x34,
        // 0x56} gives {0x1234}.
        short[] words = new short[bytes.length / 2];
        for (short i = 0; i < words.length; i++) {
            words[i] = (short) (0xff & bytes[i * 2]);
            words[i] <<= 8;
            words[i] = (short) (words[i] | (0xff & bytes[i * 2 + 1]));
        }
        return words;
    }

    /**
     * Reads bytes[startindex] and bytes[startindex + 1] high byte first; an index past the end
     * throws ArrayIndexOutOfBoundsException, which is not wrapped.
     */
    public static short bytes_Short16(byte[] bytes, int startindex) throws ReaderException {
        short words;
        words = (short) (0xff & bytes[startindex]);
        words <<= 8;
        words = (short) (words | (0xff & bytes[startindex + 1]));
        return words;
    }

    /**
     * <b> 功能描述: 16进制字符串转short数组。</b><br>
     * <b> 参数: </b><br>
     * @param hexStr
     * @return
     */
    public static short[] hexstr_Short16s(String hexStr) throws ReaderException {
        byte[] bytes = new byte[hexStr.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            try {
                // Same pair-wise parsing as hexstr_Bytes, with the odd last character likewise
                // dropped.
                bytes[i] = (byte) (0xff & Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                throw new OpFailedException(
                        ReaderException.ERROR.PARAMS_EORROR,
                        "Error Data Format");
            }
        }
        return bytes_Short16s(bytes);
    }

    /**
     * <b> 功能描述: 数字转Hex。</b><br>
     * <b> 输入: </b><br>
     * <b> 参数: </b><br>
     * @param bArray
     * @return
     */
    public static final String byte_HexString(byte bArray) {
        StringBuffer sb = new StringBuffer(1);
        String sTemp;

        // Single-byte form of bytes_Hexstr, e.g. 0x0A gives "0A".
        sTemp = Integer.toHexString(0xFF & bArray);
        if (sTemp.length() < 2) sb.append(0);
        sb.append(sTemp.toUpperCase());
        return sb.toString();
    }

    /**
     * <b> 功能描述: int型转byte[]。</b><br>
     * <b> 参数: </b><br>
     * @param value
     * @return
     */
    public static byte[] Int_To_bytes(int value)//要转换的int值
    {
        byte[] src = new byte[4];
        // Big-endian split, e.g. 0x01020304 gives {1, 2, 3, 4}.
        src[0] = (byte) ((value & 0xFF000000) >> 24);
        src[1] = (byte) ((value & 0x00FF0000) >> 16);
        src[2] = (byte) ((value & 0x0000FF00) >> 8);
        src[3] = (byte) (value & 0x000000FF);
        return src;
    }

    //int转枚举类型.
    public static <T extends Enum<T>>
    T IntConvertToE(T[] te, int order) throws OpFailedException {
        // Linear search by ordinal over the array passed in, typically the enum's values(); an
        // ordinal with no match throws OpFailedException.
        for (int i = 0; i < te.length; i++) {
            if (te[i].ordinal() == order) {
                return te[i];
            }
        }
        throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR,
                "Error Data");
    }
}
