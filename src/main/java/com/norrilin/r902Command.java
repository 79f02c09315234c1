/*
 * Builds, sends and checks binary command frames for an RFID reader module that reads and writes
 * Gen2 tags, over a link held in bstream. Each outgoing frame is the 0xAA header, a data-length
 * byte, an opcode from R902CmdCodeE, the payload and a two-byte CRC-16 from calcCRC.
 * Build_ToOp_Cmds assembles the frame and SendAndRecvSlMsg writes it and reads the reply into the
 * shared CmdBuf. The reply CRC is checked with calcReturnCRC, and getError turns a nonzero status
 * byte into an exception. The nested classes encode parameters into payload bytes through
 * To_CmdData and decode reply payloads back into values. Init picks the transport, and Open must
 * run before any command is sent.
 */
package com.norrilin;

import com.drarilor.imp.NetPort;
import com.drarilor.inf.Communication;
import com.drarilor.inf.CommunicationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class r902Command {
    /**
     * Every read and write goes through this channel; Init sets it to a NetPort when the address
     * contains no "com" and to the given link otherwise, and Open configures and opens it.
     */
    private Communication bstream;
    String mac;
    /**
     * True after Init picked the network transport, false for addresses containing "com".
     */
    boolean netset;
    /**
     * -86 is the signed byte form of 0xAA; it starts every frame sent, and getResp_pos4 requires
     * it as the first byte of a reply.
     */
    private final byte HeaderCode =-86;// 0xaa;
    /**
     * Shared receive buffer that each reply overwrites; the reply readers copy the frame out
     * before returning, so a caller's array survives the next command, but two commands running at
     * once on one instance would fill the same buffer.
     */
    byte[] CmdBuf = new byte[1000];
    /**
     * Returned by GetReadTimeout; starts at 4000 and follows SetReadTimeout. The recovery path in
     * Build_ToOp_Cmds reads it to put the read timeout back after its shortened reset exchange.
     */
    int curReadTimeout=4000;
    int port=8080;
    public Communication BsTream(){return bstream;}
    public boolean NetSet(){return netset;}
    public String Mac(){return mac;}


    /**
     * Passes the value straight to the stream, so it needs bstream to be set first, and keeps it
     * for GetReadTimeout.
     */
    public void SetReadTimeout(int tm)  throws ReaderException {
        bstream.Comm_SetReadTimeout(tm);
        curReadTimeout=tm;
    }
    public int GetReadTimeout(){return curReadTimeout;}
    /**
     * Discards whatever input is pending on the stream, so stray bytes of a failed reply are not
     * read as the start of the next one.
     */
    public void CleaerBuffer() throws ReaderException {
        bstream.Comm_Clear();
    }
    public void Close() throws ReaderException {
        bstream.Comm_Close();
    }

    /**
     * Chooses the transport from the address: if a case-insensitive search finds "com", bstream is
     * the given link and netset is cleared; any other address is wrapped in a NetPort built from
     * the same string. A failing NetPort constructor surfaces as a CommunicationException
     * with PARAMS_EORROR and the cause's message.
     */
    void Init(ReaderType.ReaderTypeE type, Communication comm)throws CommunicationException
	{
		if (!comm.Comm_GetAddr().toLowerCase().contains("com")) {
		    try{
                bstream=new NetPort(comm.Comm_GetAddr());
            }catch (Exception e){
                throw new CommunicationException(ReaderException.ERROR.PARAMS_EORROR,e.getMessage());
            }
			netset = true;
		}
		else
		{
			bstream = comm;
			netset = false;
		}
	}

	/**
	 * Timeouts of 4500 ms and a baud rate of 115200 are set before Comm_Open, so they are in
	 * effect for the first exchange. A failure to open is rethrown as PORT_OP_EORROR carrying the
	 * original info text.
	 */
	public void Open() throws ReaderException {
        bstream.Comm_SetWriteTimeout(4500);
        SetReadTimeout(4500);
        bstream.Comm_SetBaudRate(115200);
        try{
            bstream.Comm_Open();

        }catch (ReaderException e)
        {
            throw new ReaderException(ReaderException.ERROR.PORT_OP_EORROR,e.GetInfo());
        }

	}

    /**
     * Function:CRC16校验码(多项式0x1021,初值0xFFFF),从长度字节开始计算
     *  返回值         : CRC校验字节
     *  command[]      : 需要校验的数组
     */
   private byte[] calcCRC(byte[] command) {
        // Frame bytes 1 to length-3 are fed in order, so the header and the two trailing CRC slots
        // are left out. In a 5-byte frame without data, only the length and opcode bytes are
        // hashed, since length-5 is 0. In the 25-byte frame of SetUrlAddr, the loop runs 20 times
        // over bytes 3 to 22. Callers store CRC[0] before CRC[1], so the high byte goes first on
        // the wire.
        int i;
        // -1 as a short is 0xFFFF, the starting register value.
        short tempcalcCRC1 = -1;

        tempcalcCRC1 = calcCRC8(tempcalcCRC1, command[1]);
        tempcalcCRC1 = calcCRC8(tempcalcCRC1, command[2]);




        byte[] CRC = new byte[2];
        // A zero length byte skips the data bytes; in the no-data Build_ToOp_Cmds frame the loop
        // count length-5 is zero anyway.
        if (command[1] != 0) {
            for (i = 0; i < command.length - 5; i++) {//减去尾部的2个字节的校验码和帧头
                tempcalcCRC1 = calcCRC8(tempcalcCRC1, command[i + 3]);
            }
        }



        // Masking and shifting split the 16-bit register into its high and low bytes: a register
        // of 0x3C5A gives CRC[0]=0x3C and CRC[1]=0x5A.
        CRC[0] = (byte) ((0xFF00 & tempcalcCRC1) >> 8);//CRC高字节
        CRC[1] = (byte) (tempcalcCRC1 & 0x00FF);        //CRC低字节
        return CRC;
    }

    //计算接收数据的CRC,command不含尾部的校验码
    private byte[] calcReturnCRC(byte[] command) {
        // Used on a received frame after its two CRC bytes were cut off. Bytes 1 and 2 are hashed
        // first, then the loop runs length-3 times from byte 3 to the end, covering the status
        // byte and all data. For a reply with length byte n, the trimmed array has n+4 bytes and
        // the loop hashes n+1 of them.
        int i;
        short tempcalcCRC1 = -1;

        tempcalcCRC1 = calcCRC8(tempcalcCRC1, command[1]);
        tempcalcCRC1 = calcCRC8(tempcalcCRC1, command[2]);





        byte[] CRC = new byte[2];
        for (i = 0; i < command.length - 3; i++) {
            tempcalcCRC1 = calcCRC8(tempcalcCRC1, command[i + 3]);
        }


        CRC[0] = (byte) ((0xFF00 & tempcalcCRC1) >> 8);//CRC高字节
        CRC[1] = (byte) (tempcalcCRC1 & 0x00FF);        //CRC低字节

        return CRC;
    }

  /**
   * Pushes one data byte into the 16-bit CRC register a bit at a time, most significant bit first,
   * and returns the new register. In each of the eight rounds, the old top bit (bit 15) is
   * captured, the register is shifted left, the current data bit becomes bit 0, and 0x1021 is
   * XORed in when the captured bit was set. Example: register 0xFFFF and a zero data bit give
   * 0xFFFE after the shift, then 0xEFDF after the XOR.
   */
  private   short calcCRC8(short beginner, byte ch) {
        byte beChar = 0;
        byte element;//0x80
        byte[] tempByteArray = new byte[16];
        element = (byte) 0x80;
        boolean[] forxorFlag = new boolean[16];
        // One round per data bit, eight in all.
        for (int i = 0; i < 8; i++) {
            tempByteArray[0] = (byte) ((0xFF00 & beginner) >> 8);
            tempByteArray[1] = (byte) (beginner & 0x00FF);



            // Copies the bits of the high byte into flags 0-7 and those of the low byte into flags
            // 8-15, lowest bit first.
            for (int k = 0; k < 8; k++) {
                if (((tempByteArray[0] >> k) & 1) == 1) {
                    forxorFlag[k] = true;
                } else {
                    forxorFlag[k] = false;
                }
            }
            for (int k = 8; k < 16; k++) {
                if (((tempByteArray[1] >> (k - 8)) & 1) == 1) {
                    forxorFlag[k] = true;
                } else {
                    forxorFlag[k] = false;
                }
            }
            // Reversing flags 0-7 moves bit 7 of the high byte, which is the register's bit 15,
            // into flag 0, the only flag read afterwards.
            for (int k = 0; k < 4; k++) {
                boolean tempb = forxorFlag[k];
                forxorFlag[k] = forxorFlag[7 - k];
                forxorFlag[7 - k] = tempb;
            }

            for (int k = 8; k < 12; k++) {
                boolean tempb = forxorFlag[k];
                forxorFlag[k] = forxorFlag[23 - k];
                forxorFlag[23 - k] = tempb;
            }
            byte xorFlag = (byte) (forxorFlag[0] ? 1 : 0);

            // The shift clears bit 0, so adding 1 below sets exactly that bit when the data bit is
            // 1.
            beginner = (short) (beginner << 1);

            // element walks the mask 0x80, 0x40 and on to 0x01 across ch, picking its bits from
            // high to low.
            beChar = (byte) (ch & element);
            if (beChar != 0) {
                beginner = (short) (beginner + 1);
            }

            if (xorFlag != 0) {
                beginner = (short) (beginner ^ 0x1021);
            }
            // element is a signed byte, so 0x80 is -128 and >>1 gives -64 (0xC0); masking with
            // 0x7F clears the copied sign bit and leaves 0x40, keeping a single bit in the mask.
            element = (byte) ((element >> 1) & 0x7f);
        }
        return beginner;
    }



    /**
     * Reads two bytes big-endian, with data[0] as the high byte: {0x01,0x2C} gives 300. Any other
     * array length throws PARAMS_EORROR. The result is a signed short, so values of 0x8000 and
     * above come out negative.
     */
    private short ReverseToShort(byte[] data) throws OpFailedException {
        if(data.length!=2) throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR,"ReverseToShort");

        return (short)(((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
    }
    /**
     * Reads four bytes little-endian, with data[0] as the lowest byte: {0x10,0x27,0x00,0x00} gives
     * 0x2710, which is 10000. Any length other than four throws PARAMS_EORROR.
     */
    private int ReverseToInt(byte[] data) throws OpFailedException {
        if (data.length != 4) {
            throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "ReverseToInt");
        }
        return (((data[3] & 0xFF) << 24) | ((data[2] & 0xFF) << 16) | ((data[1]& 0xFF) << 8) | (data[0] & 0xFF));
    }

//字节数组转换到对象数组，bytes[] 转成 Byte[]
    private Byte[] Get_ByteArrary(byte[] data) {
        // Boxes each byte so that Arrays.asList turns the result into a List<Byte> the To_CmdData
        // builders can append with addAll. Arrays.asList on a primitive byte[] would give a
        // one-element list holding the whole array.
        Byte[] backdata = new Byte[data.length];
        for (int i = 0; i < backdata.length; i++) {
            backdata[i] = data[i];
        }
        return backdata;
    }

    /**
     * Sends a command that carries no data. The frame is five bytes: header, length 0, opcode, CRC
     * high and CRC low, and with length 0 the CRC covers only the length and opcode bytes.
     */
    public byte[] Build_ToOp_Cmds(R902CmdCodeE Rcc) throws ReaderException {
        byte[] br902cmd = new byte[5];//命令帧头AA
        br902cmd[0] = HeaderCode;//0xaa
        br902cmd[1] = (byte) 0x00;
        br902cmd[2] = (byte) Rcc.value;

        byte[] crc = calcCRC(br902cmd);

        br902cmd[br902cmd.length - 2] = crc[0];
        br902cmd[br902cmd.length - 1] = crc[1];
        // A CommunicationException whose info is not the "need_reset" literal is rethrown
        // untouched. For "need_reset", the read timeout is cut to 1500 ms and up to two rounds
        // send a fixed five-byte frame whose opcode byte 0x45 equals R902CmdCodeE.CarrytoProgram,
        // each reading a seven-byte reply.
        try {
            return SendAndRecvSlMsg(br902cmd);
        } catch (CommunicationException ex) {
            if (ex.GetInfo() != "need_reset") {
                throw ex;
            } else {
                // Kept so the exits from the recovery loop can put the read timeout back.
                int oldtimeout = GetReadTimeout();
                int cathcount = 0;
                this.SetReadTimeout(1500);
                do {
                    cathcount++;
                    try {
                        byte[] crp = new byte[5];
                        crp[0] = HeaderCode;//0xaa
                        crp[2] = (byte) R902CmdCodeE.CarrytoProgram.value;
                        crp[3] = (byte) 0x1d;
                        crp[4] = (byte) 0x4a;

                        bstream.Comm_Write(crp, 0, crp.length);

                        byte[] crpre = new byte[7];
                        bstream.Comm_Read(crpre, 0, 7);
                        SetReadTimeout(oldtimeout);
                        // Byte 4 of the seven-byte reply decides the outcome: nonzero raises
                        // OpFailedException "LAST_CMD_COMUNICATION". Every path out of this branch
                        // ends in an exception, and the original frame is not sent again here.
                        if (crpre[4] != 0) {
                            SetReadTimeout(oldtimeout);
                            throw new OpFailedException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR, "LAST_CMD_COMUNICATION");
                        } else {
                            throw ex;
                        }
                    } catch (CommunicationException cex) {
                        // After a failed reset exchange the input is cleared. A failure tagged
                        // with anything other than "need_reset" restores the timeout and
                        // propagates, while "need_reset" lets the loop try once more.
                        CleaerBuffer();
                        if (cex.GetInfo() != "need_reset") {
                            SetReadTimeout(oldtimeout);
                            throw cex;
                        }
                    }
                } while (cathcount < 2);
                // After two rounds, the read timeout is put back and the exception from the
                // original command is rethrown.
                SetReadTimeout(oldtimeout);
                throw ex;
            }
        }
    }

    /**
     * Sends a command with a payload. The frame is data.length+5 bytes, and the length field is a
     * single byte, so the payload is at most 255 bytes. Example: a one-byte payload gives a
     * six-byte frame whose CRC covers the length, the opcode and that byte. The recovery path
     * below matches the no-data overload apart from the message of its OpFailedException.
     */
    public byte[] Build_ToOp_Cmds(R902CmdCodeE Rcc, byte[] data) throws ReaderException {

        byte[] br902cmd = new byte[data.length + 5];//命令帧头AA
        br902cmd[0] = HeaderCode;//0xaa
        br902cmd[1] = (byte) data.length;
        br902cmd[2] = (byte) Rcc.value;
        for (int i = 0; i < data.length; i++) {
            br902cmd[i + 3] = data[i];
        }
        byte[] crc = calcCRC(br902cmd);

        br902cmd[br902cmd.length - 2] = crc[0];
        br902cmd[br902cmd.length - 1] = crc[1];

        try {
            return SendAndRecvSlMsg(br902cmd);
        } catch (CommunicationException ex) {
            if (ex.GetInfo() != "need_reset") {
                throw ex;
            } else {
                int oldtimeout = GetReadTimeout();
                int cathcount = 0;
                this.SetReadTimeout(1500);
                do {
                    cathcount++;
                    try {
                        byte[] crp = new byte[5];
                        crp[0] = HeaderCode;//0xaa
                        crp[2] = (byte) R902CmdCodeE.CarrytoProgram.value;
                        crp[3] = (byte) 0x1d;
                        crp[4] = (byte) 0x4a;

                        bstream.Comm_Write(crp, 0, crp.length);

                        byte[] crpre = new byte[7];
                        bstream.Comm_Read(crpre, 0, 7);
                        SetReadTimeout(oldtimeout);
                        if (crpre[4] != 0) {
                            SetReadTimeout(oldtimeout);
                            throw new OpFailedException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR, "pos!=0xaa");
                        } else {
                            throw ex;
                        }
                    } catch (CommunicationException cex) {
                        CleaerBuffer();
                        if (cex.GetInfo() != "need_reset") {
                            SetReadTimeout(oldtimeout);
                            throw cex;
                        }
                    }
                } while (cathcount < 2);
                SetReadTimeout(oldtimeout);
                throw ex;
            }
        }

    }

    /**
     * Writes the frame and reads the reply with getResp_Max, passing the opcode from byte 2. If
     * the first attempt fails with the "pos!=0xaa" literal as info, it waits 1500 ms, clears the
     * input, writes the same frame again and reads once more. times is local, so each call retries
     * at most once and a second failure propagates. Errors on the resend write are printed, and
     * the read is attempted anyway.
     */
    private byte[] SendAndRecvSlMsg(byte[] data) throws ReaderException {

        byte[] resp_Max = null;
        int times = 0;
        try {
            bstream.Comm_Write(data, 0, data.length);
            resp_Max = getResp_Max(data[2]);
        } catch (ReaderException ex) {
            if (ex.GetInfo() == "pos!=0xaa" && times==0) {
                try {
                    times++;
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    bstream.Comm_Clear();
                    bstream.Comm_Write(data, 0, data.length);
                } catch (ReaderException e) {
                    e.printStackTrace();
                }
                resp_Max = getResp_Max(data[2]);
            } else {
                throw ex;
            }
        }

        return resp_Max;

    }
    /**
     * Reads a reply in two steps: four bytes (header, length, opcode, status) into CmdBuf, then
     * the rest once the length is known. A wrong header, or an opcode different from the one sent,
     * sleeps 1500 ms and clears the input before throwing, so the rest of the bad reply is not
     * taken as the next one.
     */
    private byte[] getResp_pos4(byte opcode) throws ReaderException {
        int pos = 0;

        bstream.Comm_Read(CmdBuf, pos, 4);
        if (CmdBuf[pos] != HeaderCode) {
           try{Thread.sleep(1500);}
           catch(InterruptedException e){
               e.printStackTrace();
           }
            bstream.Comm_Clear();
            throw new OpFailedException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR, "pos!=0xaa");
        }
        if(CmdBuf[2]!=opcode)
        {
            try{Thread.sleep(1500);}
            catch(InterruptedException e){
                e.printStackTrace();
            }
            bstream.Comm_Clear();
            throw new OpFailedException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR, "opcode");
        }
        pos+=4;
        // For opcode 0x02 the second read asks for length*4+2 bytes; for any other opcode it asks
        // for length+2, the data plus the CRC. Example: length byte 3 reads five more bytes,
        // making a nine-byte frame.
        if(CmdBuf[2]==R902CmdCodeE.ReadFlash.value)
        {
            bstream.Comm_Read(CmdBuf,pos,CmdBuf[1]*4+2);
        }else
        {
        bstream.Comm_Read(CmdBuf,pos,CmdBuf[1]+2);
        }
        // A reply is header, length, opcode, status, length data bytes and two CRC bytes, hence
        // length+6.
        byte[] getdata=new byte[CmdBuf[1]+6];
        System.arraycopy(CmdBuf,0,getdata,0,getdata.length);

        byte[] inputBufferNoCRC=new byte[getdata.length-2];
        System.arraycopy(getdata,0,inputBufferNoCRC,0,inputBufferNoCRC.length);
        byte[] returnCRC= calcReturnCRC(inputBufferNoCRC);

        // The CRC is recomputed over all but the last two bytes and compared with them. A mismatch
        // waits, clears the input and throws "msg_crc" before getError can look at the status.
        if(Functional.bytes_Short16(getdata,getdata.length-2)!=Functional.bytes_Short16(returnCRC,0))
        {
            try{Thread.sleep(1500);}
            catch(InterruptedException e){
                e.printStackTrace();
            }
            bstream.Comm_Clear();
            throw new OpFailedException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR,"msg_crc");
        }
        getError(getdata);
        return getdata;
    }

    /**
     * Reads the four head bytes, then the length's data and the CRC. The length byte is masked
     * with 0xFF, so lengths from 128 to 255 stay positive: 0x81 gives a 135-byte frame. The frame
     * is copied out of CmdBuf and its CRC checked as in getResp_pos4, and getError throws on a
     * nonzero status before the frame is returned.
     */
    private byte[] getResp_Max(byte opcode) throws ReaderException {

        bstream.Comm_Read(CmdBuf,0,4);
        bstream.Comm_Read(CmdBuf,4,(CmdBuf[1] & 0xff)+2);

        byte[] getdata=new byte[(CmdBuf[1] & 0xff)+6];
        System.arraycopy(CmdBuf,0,getdata,0,getdata.length);

        byte[] inputBufferNoCRC=new byte[getdata.length-2];
        System.arraycopy(getdata,0,inputBufferNoCRC,0,inputBufferNoCRC.length);
        byte[] returnCRC=calcReturnCRC(inputBufferNoCRC);

        if(Functional.bytes_Short16(getdata,getdata.length-2)!=Functional.bytes_Short16(returnCRC,0))
        {
            try{Thread.sleep(1500);}
            catch(InterruptedException e){
                e.printStackTrace();
            }
            bstream.Comm_Clear();
            throw new OpFailedException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR,"msg_crc");
        }
        getError(getdata);
        return getdata;
    }

    /**
     * Unboxes a list of Byte into a byte array in iteration order. An element that is not a Byte
     * throws ClassCastException, and a null element throws NullPointerException.
     */
    public static byte[] CollectionTobyteArray(List list)
    {
        Iterator itor=list.iterator();
        byte[] backdata=new byte[list.size()];
        int i=0;
        while(itor.hasNext())
        {
            backdata[i++]=(Byte)itor.next();
        }
        return backdata;
    }

    /**
     * Same as CollectionTobyteArray but for Integer elements; R902AntsUse uses it to turn its
     * antenna list into an int array.
     */
    public static int[] CollectionTointArray(List list)
    {
        Iterator itor=list.iterator();
        int[] backdata=new int[list.size()];
        int i=0;
        while(itor.hasNext())
        {
            backdata[i++]=(Integer)itor.next();
        }
        return backdata;
    }

/**
 * Splits an int big-endian: 0x0010A000 gives {0x00,0x10,0xA0,0x00}. R902ReadFlashSendData sends
 * this order as is, while the check and write flash builders reverse it.
 */
private byte[] IntToByteArray(int i)
{
    byte[] result=new byte[4];
    result[0]=(byte)((i >> 24) & 0xFF);
    result[1]=(byte)((i >> 16) & 0xFF);
    result[2]=(byte)((i >> 8) & 0xFF);
    result[3]=(byte)(i & 0xFF);
    return result;
}

    /**
     * Turns the status byte of a reply into an exception, or returns quietly when it is OK. Byte 3
     * is the status and byte 2 the opcode. ReadFlash and WriteFlash replies use their own code
     * tables, and every other opcode uses StatusE.
     */
    private void getError(byte[] data) throws ReaderException {
        byte error = data[3];
        int op = data[2];


        if(StatusE.getEnumItem(error)==StatusE.OK){return;}
        // For a ReadFlash reply, every non-OK status ends in PARAMS_EORROR; the switch only names
        // the known codes.
        if(R902CmdCodeE.getEnumItem(op)==R902CmdCodeE.ReadFlash)
        {
            if(RFLASH_StatusE.getEnumItem(error)==null){throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, error);}
            switch(RFLASH_StatusE.getEnumItem(error)){
                case ADDRESS_ERROR:throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, error);
                case READLENGTH_ERROR:throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, error);
                default:throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, error);
            }
        }
        else if(R902CmdCodeE.getEnumItem(op)==R902CmdCodeE.WriteFlash)
        {
            // For WriteFlash replies, a rejected command counts as a communication data error and
            // a bad address as a parameter error. A failed flash write raises a
            // HardwareAlertException, and unknown codes become UNDEFINE_EORROR.
            if(WFLASH_StatusE.getEnumItem(error)==null){throw new OpFailedException(ReaderException.ERROR.UNDEFINE_EORROR, error);}
            switch (WFLASH_StatusE.getEnumItem(error)){
                case COMMAND_ERROR:throw new OpFailedException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR, error);
                case ADDRESS_ERROR:throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, error);
                case WFLASH_ERROR:throw new HardwareAlertException(ReaderException.ERROR.OPFAILED_EORROR, error);
                default:throw new OpFailedException(ReaderException.ERROR.UNDEFINE_EORROR, error);
            }
        }
        // The status arrives as a signed byte, so 0xFF is -1; masking with 0xFF gives 255, the key
        // HIGH_RETURN is stored under. HIGH_RETURN raises a HardwareAlertException and a locked
        // tag maps to TAG_EORROR. Each remaining code maps to OPFAILED_EORROR, PARAMS_EORROR or
        // UNDEFINE_EORROR, as does a code the table does not list.
        if(StatusE.getEnumItem(error & 0xFF)==null){throw new OpFailedException(ReaderException.ERROR.UNDEFINE_EORROR,error);}
        switch (StatusE.getEnumItem(error & 0xFF)) {
            case NO_TAG_FOUND:throw new OpFailedException(ReaderException.ERROR.OPFAILED_EORROR,error);
            case OPTION_ERROR:throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR,error);
            case HIGH_RETURN:throw new HardwareAlertException(ReaderException.ERROR.HARDWAREALERT_EORROR,error);
            case TAG_UNSPPORTED_OR_POWER_LOW:throw new OpFailedException(ReaderException.ERROR.OPFAILED_EORROR,error);
            case OVER_MEMORY_OR_PC_ERROR:throw new OpFailedException(ReaderException.ERROR.OPFAILED_EORROR,error);
            case TAG_LOCKED:throw new OpFailedException(ReaderException.ERROR.TAG_EORROR,error);
            case OPFAILED:throw new OpFailedException(ReaderException.ERROR.OPFAILED_EORROR,error);
            case ONLY_WRITED_PC:throw new OpFailedException(ReaderException.ERROR.OPFAILED_EORROR,error);
            case PASSWORD_ERROR_OR_TAG_NO_RESPONE: throw new OpFailedException(ReaderException.ERROR.OPFAILED_EORROR,error);
        default:throw new OpFailedException(ReaderException.ERROR.UNDEFINE_EORROR,error);
        }
    }
    /*** Function : Get ip address information for the reader
     */
    public ReaderIpInfo GetUrlAddr() throws ReaderException {
        // Sends a fixed five-byte request and reads a 25-byte reply straight from the stream, so
        // no reply CRC check, status lookup or resend takes place. Byte 3 of the reply must be
        // zero. Bytes 4-7 give the IP address, 8-11 the subnet mask, 12-15 the gateway, and from
        // byte 16 come the six MAC bytes. Bytes 21-22 give the port, high byte first, so byte 21
        // is read for both. Each value is rendered as dotted decimal with parts 0-255, the same
        // form SetUrlAddr splits on.
        byte[] getcmd = new byte[5];
        getcmd[0] = HeaderCode;
        getcmd[2] = (byte) 0x18;
        getcmd[3] = 0x1d;
        getcmd[4] = 0x17;

        bstream.Comm_Write(getcmd, 0, 5);//发送
        byte[] buffer = new byte[25];
        bstream.Comm_Read(buffer, 0, 25);

        if (buffer[3] != 0)
            throw new OpFailedException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR, "index 3 not 0");

        String ip = "";
        for (int i = 0; i < 4; i++) {
            ip += buffer[i + 4] & 0xFF;
            ip += ".";
        }
        // Each loop leaves a dot after its last part, which this substring drops.
        ip = ip.substring(0, ip.length() - 1);

        String subnet = "";
        for (int i = 0; i < 4; i++) {
            subnet += buffer[i + 4 + 4] & 0xFF;
            subnet += ".";
        }
        subnet = subnet.substring(0, subnet.length() - 1);

        String gateway = "";
        for (int i = 0; i < 4; i++) {
            gateway += buffer[i + 4 + 8] & 0xFF;
            gateway += ".";
        }
        gateway = gateway.substring(0, gateway.length() - 1);

        String mac = "";
        for (int i = 0; i < 6; i++) {
            mac += buffer[i + 4 + 12] & 0xFF;
            mac += ".";
        }
        mac= mac.substring(0, mac.length() - 1);

        int port = (buffer[21] & 0xFF) * 256 + (buffer[22] & 0xFF);


        return new ReaderIpInfo(ip, mac, subnet, gateway, port);
    }

    /*** Function : Set the ip address of the reader
     *  returns       : void
     */
    public void SetUrlAddr(ReaderIpInfo rif) throws ReaderException {

        // Writes a 25-byte frame: header, length 20, opcode 0x17, IP at bytes 3-6, subnet 7-10,
        // gateway 11-14, the six MAC parts at 15-20, two port bytes at 21-22 and the CRC at 23-24.
        // Each address, the MAC included, must be dot-separated, with four parts or six for the
        // MAC. Fewer parts throw ArrayIndexOutOfBoundsException. No reply is read, and the method
        // blocks four seconds after writing.
        byte[] ipsetcmd = new byte[25];
        ipsetcmd[0] = HeaderCode;
        ipsetcmd[1]=20;
        ipsetcmd[2] = (byte) 0x17;

        // Each part goes through Integer.parseInt and is cast to a byte, so it must be decimal
        // text, 0-255 or its signed byte form; anything else throws NumberFormatException.
        String[] ipbytesstr = rif.IP().split("\\.");
        byte[] ipbytes = new byte[]{(byte)Integer.parseInt(ipbytesstr[0]), (byte)Integer.parseInt(ipbytesstr[1]), (byte)Integer.parseInt(ipbytesstr[2]), (byte)Integer.parseInt(ipbytesstr[3])};
        System.arraycopy(ipbytes, 0, ipsetcmd, 3,4);

        String[] subnetbytesstr=rif.Subnet().split("\\.");
        byte[] subnetbytes = new byte[]{(byte)Integer.parseInt(subnetbytesstr[0]), (byte)Integer.parseInt(subnetbytesstr[1]), (byte)Integer.parseInt(subnetbytesstr[2]), (byte)Integer.parseInt(subnetbytesstr[3])};
        System.arraycopy(subnetbytes, 0, ipsetcmd, 7,4);

        String[] gwstr=rif.GateWay().split("\\.");
        byte[] gwbytes = new byte[]{(byte)Integer.parseInt(gwstr[0]), (byte)Integer.parseInt(gwstr[1]), (byte)Integer.parseInt(gwstr[2]), (byte)Integer.parseInt(gwstr[3])};
        System.arraycopy(gwbytes, 0, ipsetcmd, 11,4);

        String[] macstr=rif.Mac().split("\\.");
        byte[] macstrbytes = new byte[]{(byte)Integer.parseInt(macstr[0]), (byte)Integer.parseInt(macstr[1]), (byte)Integer.parseInt(macstr[2]), (byte)Integer.parseInt(macstr[3])
                ,(byte)Integer.parseInt(macstr[4]),(byte)Integer.parseInt(macstr[5])};
        System.arraycopy(macstrbytes, 0, ipsetcmd, 15,6);

        // The low two bytes from Functional.Int_To_bytes, high first, fill the port slots.
        System.arraycopy(Functional.Int_To_bytes(rif.Port()), 2, ipsetcmd, 21,2);

        // With length byte 20, calcCRC hashes bytes 1 to 22, so the CRC fills exactly the last two
        // slots.
        System.arraycopy(calcCRC(ipsetcmd), 0, ipsetcmd, 23,2);

        bstream.Comm_Write(ipsetcmd, 0, ipsetcmd.length);
        try {
            Thread.sleep(4000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }


public class R902Power
    {
        /**
         * Power in the module's units; callers see and pass a value one hundred times larger.
         */
        int power;//模块功率值,对外为其*100

        public int Power()
        {
            return power*100;
        }

        /**
         * Integer division drops the remainder: 2700 and 2750 both store 27, so Power() reports
         * 2700 for either.
         */
        public R902Power(int pow)
        {

            power = pow / 100;
        }
        /**
         * A power byte read from the module is stored as is, so Power() returns it multiplied by
         * 100.
         */
        public R902Power(byte cmd) {

            power = cmd;
        }
        /**
         * The power goes out as a one-byte payload.
         */
        public byte[] To_CmdData()
        {
            return new byte[] { (byte)power };
        }
        /**
         * Boxed copy of To_CmdData for callers that build List<Byte> payloads.
         */
        public Byte[] To_CmdData_Byte() {
            byte[] tempb = To_CmdData();
            Byte[] backb = new Byte[tempb.length];
            for (int i = 0; i < tempb.length; i++) {
                backb[i] = tempb[i];
            }
            return backb;
        }
    }
public class R902PassWord
    {
        int upwd;
        byte[] password;
        public byte[] PassWord()
        {
            return password;
        }
        /**
         * Splits a 32-bit password big-endian. ~0xFFFFFF is 0xFF000000, so password[0] is the top
         * byte: 0x12345678 gives {0x12,0x34,0x56,0x78}.
         */
        public R902PassWord(int pwd)
        {
            upwd = pwd;
            //数据类型转换
            password = new byte[4];
            password[0] = (byte)((~0xFFFFFF & pwd) >> 24);
            password[1] = (byte)((0xFF0000 & pwd) >> 16);
            password[2] = (byte)((0xFF00 & pwd) >> 8);
            password[3] = (byte)(pwd & 0xFF);
        }
    }
/**
 * A region code plus a channel list. For the four fixed regions, the list comes from the tables
 * below. For any other code, it is the list parsed from a module reply, which stays null when the
 * region was built from a code alone or the reply held no channels.
 */
public class R902Region
    {
        R902_RegionE lastregion;
        //各区域的默认频率列表
        private int[] Korea_Frequencys = new int[]{910700,910850,911000,911150,911300,911450,911600,911750,911900,912050,912200,912350,912500,912650,912800,912950,913100,913250};
        private int[] EU_Frequencys = new int[]{865700, 866300, 866900, 867500};
        private int[] NA_Frequencys = new int[]{902750, 903250, 903750, 904250, 904750, 905250, 905750, 906250,906750, 907250, 907750, 908250,
                908750 , 909250, 909750, 910250, 910750, 911250, 911750, 912250, 912750, 913250, 913750, 914250,
                914750,915250, 915750 ,916250 ,916750, 917250, 917750, 918250, 918750, 919250, 919750, 920250,
                920750, 921250, 921750, 922250, 922750, 923250, 923750, 924250, 924750, 925250, 925750, 926250,
                926750, 927250
        };//50
        private int[] China_Frequencys=new int[]{920625,920875,921125,921375,921625,921875, 922125,922375,
                922625,922875, 923125,923375,923625,
                923875,924125, 924375,
        };
        R902_RegionE region;
        int[] frequencys;

        public R902_RegionE Region()
        {
            return region;
        }

        public int[] Frequencys()
        {
            int[] frequencyList;
            switch (region)
            {
                case NA: frequencyList = NA_Frequencys; break;
                case Europe: frequencyList = EU_Frequencys; break;
                case Korea: frequencyList = Korea_Frequencys; break;
                case China: frequencyList = China_Frequencys; break;
                default: frequencyList = frequencys; break;
            }
            return frequencyList;
        }

        /**
         * Region from a code byte; a code outside 0-4 leaves region null, because getEnumItem
         * returns whatever the map holds.
         */
        public R902Region(byte rg)
        {
            region = R902_RegionE.getEnumItem(rg);
        }
        /**
         * Only NA, China, Europe and Korea can be built from the library region type; any other
         * value throws PARAMS_EORROR.
         */
        public R902Region(Region.RegionE rg) throws OpFailedException {

            switch (rg)
            {
                case NA: region = R902_RegionE.NA; break;
                case China: region = R902_RegionE.China; break;
                case Europe: region = R902_RegionE.Europe; break;
                case Korea: region = R902_RegionE.Korea; break;
                default: throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "R902Region Unsupported");
            }
        }
        /**
         * Custom has no library counterpart and comes back as Unknown.
         */
        public Region.RegionE To_ModuleTech_Type()
        {
           Region.RegionE mtrg;
            switch (region)
            {
                case NA: mtrg = Region.RegionE.NA; break;
                case Europe: mtrg = Region.RegionE.Europe; break;
                case Korea: mtrg = Region.RegionE.Korea; break;
                case China: mtrg = Region.RegionE.China; break;
                default: mtrg = Region.RegionE.Unknown; break;
            }
            return mtrg;
        }
        /**
         * Each channel is read big-endian by ReverseToShort and multiplied by 50. Example: region
         * 0, count 1 and bytes 0x47,0x0E give 0x470E*50 = 18190*50 = 909500.
         */
        public R902Region(byte[] data) throws OpFailedException {
            //data[0]为区域,data[1]为频点数,之后每2字节一个频点(单位50)
            region = R902_RegionE.getEnumItem(data[0]);
                if (data[1] > 0)
                {
                    frequencys = new int[data[1]];
                    for (int i = 0; i < frequencys.length; i++)
                    {
                        byte[] fre = new byte[2];
                        System.arraycopy(data, i * 2 + 2, fre, 0, 2);
                        frequencys[i] = ReverseToShort(fre) * 50;
                    }
                }
        }
        /**
         * One-byte payload holding the region's code value.
         */
        public byte[] To_CmdData()
        {
            return new byte[] { (byte)region.value };
        }

        public Byte[] To_CmdData_Byte()
        {
            byte[] tempb = To_CmdData();
            Byte[] backb = new Byte[tempb.length];
            for (int i = 0; i < tempb.length; i++)
            {
                backb[i] = tempb[i];
            }
            return backb;
        }
    }
/**
 * A channel list that To_CmdData sends with four bytes per channel.
 */
public class R902Frequency
    {
        int[] frequency;

        public R902Frequency(int[] fre)
        {
            frequency = fre;
        }
        /**
         * Sorts the array of the given object, not of this one, ascending and in place, comparing
         * every pair of indexes. The constructor keeps the caller's array, so that array is
         * reordered too. Example: {3,1,2} becomes {1,3,2} at xIndex 1, yIndex 0, then {1,2,3} at
         * xIndex 2, yIndex 1.
         */
        public void Sort(R902Frequency r902f)
        {
            int[] array = r902f.frequency;
            for (int xIndex = 0; xIndex < array.length; xIndex++)
            {
                for (int yIndex = 0; yIndex < array.length; yIndex++)
                {
                    if (array[xIndex] < array[yIndex])
                    {
                        // xIndex位置的值比yIndex位置小，交换两个顺序不能直接赋值
                        int tmpIntValue = array[xIndex];
                        array[xIndex] = array[yIndex];
                        array[yIndex] = tmpIntValue;
                    }
                }
            }
            r902f.frequency = array;
        }
        /**
         * A count byte, then each channel as four big-endian bytes, so n channels take 4n+1 bytes
         * and n must stay under 256. Example: 915250 is 0x000DF732 and goes out as 00 0D F7 32.
         */
        public byte[] To_CmdData()
{
    byte[] frecmdata = new byte[frequency.length * 4 + 1];
    frecmdata[0] = (byte)frequency.length;
    for (int i = 0; i < frequency.length; i++)
    {
        frecmdata[i * 4 + 1] = (byte)((frequency[i] & 0xFF000000) >> 24);
        frecmdata[i * 4 + 2] = (byte)((frequency[i] & 0xFF0000) >> 16);
        frecmdata[i * 4 + 3] = (byte)((frequency[i] & 0xFF00) >> 8);
        frecmdata[i * 4 + 4] = (byte)(frequency[i] & 0xFF);
    }
    return frecmdata;
}
        /**
         * Boxed copy of To_CmdData.
         */
        public Byte[] To_CmdData_Byte()
{
    byte[] tempb = To_CmdData();
    Byte[] backb = new Byte[tempb.length];
    for (int i = 0; i < tempb.length; i++)
    {
        backb[i] = tempb[i];
    }
    return backb;
}
    }

   /**
    * Filter bank codes. The value is ORed into the option byte of inventory and tag-operation
    * frames, and NoFilterBank is 0, so it leaves the option unchanged.
    */
   public enum FilterBankE
{
NoFilterBank(0),
TagIDFilterBank(1),
TIDFilterBank(2),
USERFilterBank(3),
EPCFilterBank(4);

int value;

    private FilterBankE(int c)
    {
        value = c;
    }
    }

/**
 * A tag selection filter: bank, starting bit address, pattern length in bits and pattern bytes.
 */
public class R902Filter
{
    FilterBankE fbank;

    int startaddr;

    int selectdatalength;//bit

    byte[] selectdata;


    /**
     * Filter on the tag ID with a fixed start address of 0x20.
     */
    public R902Filter(byte[] tagid, int bitlength)
        {
        fbank = FilterBankE.TagIDFilterBank;
        startaddr = 0x20;
        selectdata = tagid;
        selectdatalength = bitlength;
        }
    public R902Filter(FilterBankE pbank, int bitstraddr, byte[] pfilterdata, int bitlength)
    {
        fbank = pbank;
        startaddr = bitstraddr;
        selectdata = pfilterdata;
        selectdatalength = bitlength;
    }
    /**
     * Converts a library Gen2 filter, where null means no filter. Inverted filters and the
     * RESERVED bank are refused with PARAMS_EORROR, and EPC, TID and USER map to their banks.
     */
    public R902Filter(Gen2.Gen2TagFilter g2filter) throws OpFailedException {
        if (g2filter == null)
        {fbank = FilterBankE.NoFilterBank;}
        else
        {
            if (g2filter.invert) {
                throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "invert unsupported");
            }
            switch ((Gen2.MemBankE)g2filter.GetAttribe())
            {
                case EPC:
                    fbank = FilterBankE.EPCFilterBank; break;
                case TID:
                    fbank = FilterBankE.TIDFilterBank; break;
                case USER:
                    fbank = FilterBankE.USERFilterBank; break;
                case RESERVED:
                    throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "RESERVED unsupported");
            }
            startaddr = g2filter.Filteraddress();
            selectdatalength = g2filter.Filterlength();
            selectdata = g2filter.FilterData();
        }

    }
    /**
     * Inverse of the Gen2 constructor: NoFilterBank gives null. TagIDFilterBank matches no case,
     * so it keeps the EPC default.
     */
    public Gen2.Gen2TagFilter To_ModuleTech_Type()
    {

        Gen2.MemBankE bank=Gen2.MemBankE.EPC;
        switch (fbank)
        {
            case NoFilterBank:
                return null;
            case EPCFilterBank:
                bank = Gen2.MemBankE.EPC;
                break;
            case TIDFilterBank:
                bank = Gen2.MemBankE.TID;
                break;
            case USERFilterBank:
                bank = Gen2.MemBankE.USER;
                break;
        }
        return new Gen2.Gen2TagFilter(bank, startaddr, selectdata, selectdatalength);
    }
    public FilterBankE FBank()
{
        return fbank;
    }


/**
 * Payload: a four-byte big-endian start address, one length byte in bits, then the pattern rounded
 * up to whole bytes, at least one. Example: 12 bits need 2 pattern bytes, giving a 7-byte block,
 * and 0 bits still send one pattern byte. A pattern shorter than that throws PARAMS_EORROR, and
 * bit lengths over 255 do not fit the single length byte. NoFilterBank gives an empty array.
 */
public byte[] To_CmdData() throws OpFailedException {
    byte[] filtercmdata;
    if (fbank == FilterBankE.NoFilterBank)
    {
        filtercmdata = new byte[0];
    }
    else
    {
        int bytel=0;
        if(selectdatalength%8==0) {bytel=selectdatalength/8;}
        else
        {
            bytel=selectdatalength/8+1;
        }
        if(bytel==0){bytel=bytel+1;}
        filtercmdata = new byte[bytel+5];

        if(selectdata.length<bytel)
        {
            throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "filter data lengh error");
        }
        filtercmdata[0] = (byte)(( startaddr&0xFF000000) >> 24) ;
        filtercmdata[1] = (byte)(((startaddr & 0xFF0000) >> 16) );
        filtercmdata[2] = (byte)(((startaddr & 0xFF00) >> 8));
        filtercmdata[3] = (byte)((startaddr & 0xFF));
        filtercmdata[4] = (byte)(selectdatalength);

        for (int i = 0; i < bytel; i++)
        {
            filtercmdata[i + 5] = selectdata[i];
        }
    }
    return filtercmdata;
}

}

    /**
     * Inventory reply: option in byte 0, antenna flags in bytes 1-2 with the high byte first, tag
     * count in byte 3.
     */
    public class R902InventoryRevData
    {
        byte option;
        short antflag;
        int tagcnt;

        public int TagCount() { return tagcnt; }

        public R902InventoryRevData(byte[] data)
        {
            option = data[0];
            byte[] af = new byte[2];
            System.arraycopy(data, 1, af, 0, 2);
            antflag = (short) ((af[0] & 0xFF) << 8 | (af[1] & 0xFF));
            tagcnt = data[3] & 0xFF;
        }
    }

    /**
     * Inventory request parameters. The option byte combines inventory mode and filter bank by OR:
     * Single (0x10) with EPCFilterBank (4) gives 0x14.
     */
    public class R902InventorySendData
    {
        int timeout;
        R902Filter r902filter;
        R902MetadataFlag r902metaflag;
        int option;
        short antflag;
        public R902InventorySendData(int ptimeout, R902Filter rfilter, R902MetadataFlag rmf, int pantflag, InventoryWay singleop)
        {
            timeout = ptimeout;
            option = singleop.value;
            if (rfilter == null)
            { option = option | FilterBankE.NoFilterBank.value; }
            else { option = option | rfilter.FBank().value; }
            r902filter = rfilter;
            antflag = (short)pantflag;
            r902metaflag = rmf;
        }
        /**
         * Without an InventoryWay, the option holds only the filter bank, the same as ORing in
         * Mulit, whose code is 0.
         */
        public R902InventorySendData(int ptimeout, R902Filter rfilter ,R902MetadataFlag rmf)
        {
            timeout = ptimeout;
            if (rfilter == null)
            {
                option = FilterBankE.NoFilterBank.value;
            }
            else
            {
                option = rfilter.FBank().value;
            }
            r902filter = rfilter;
            r902metaflag = rmf;
        }


        public R902InventorySendData(int ptimeout, R902Filter rfilter)
        {
            timeout = ptimeout;
            r902filter = rfilter;
            if (rfilter == null)
            { option = FilterBankE.NoFilterBank.value; }
            else { option = rfilter.FBank().value; }
            r902metaflag = null;
        }
        public R902InventorySendData(int ptimeout)
        {
            timeout = ptimeout;
            r902filter = null;
            r902metaflag = null;
            option = FilterBankE.NoFilterBank.value;
        }


        /**
         * Payload: the low 16 bits of the timeout as two big-endian bytes, the option, two zero
         * bytes, then the metadata flag bytes and the filter block when present. Example: timeout
         * 1000 with no flag or filter gives 03 E8, the option, 00 00.
         */
        public byte[] To_CmdData() throws OpFailedException {
            List<Byte> arrbytedata = new ArrayList<Byte>();
            List<Byte> temp= new ArrayList<Byte>();
            Byte[] timebytes = new Byte[]{(byte)((timeout & 0xFF00) >> 8),(byte)(timeout & 0xFF)};
            temp = Arrays.asList(timebytes);
            arrbytedata.addAll(temp);
            arrbytedata.add((byte)option);
            arrbytedata.add((byte)0);
            arrbytedata.add((byte)0);
            if (r902metaflag != null)
            {
                temp = Arrays.asList(Get_ByteArrary(r902metaflag.To_CmdData()));
                arrbytedata.addAll(temp);
            }
            if (r902filter != null)
            {
                temp = Arrays.asList(Get_ByteArrary(r902filter.To_CmdData()));
                arrbytedata.addAll(temp);
            }
            return CollectionTobyteArray(arrbytedata);
        }

public Byte[] To_CmdData_Byte() throws OpFailedException {
    byte[] tempb = To_CmdData();
    Byte[] backb = new Byte[tempb.length];
    for (int i = 0; i < tempb.length; i++)
    {
        backb[i] = tempb[i];
    }
    return backb;
}
    }
/**
 * Fetch-tags payload: the two metadata flag bytes followed by one zero byte.
 */
public class R902FetTags
    {
        int option;
        R902MetadataFlag r902metaflag;
        public R902FetTags(int metaflag)
    {
        r902metaflag = new R902MetadataFlag(metaflag);
    }
        public byte[] To_CmdData()
{
    List<Byte> al = new ArrayList<Byte>();
    List<Byte> temp= new ArrayList<Byte>();
    temp = Arrays.asList(r902metaflag.To_CmdData_Byte());
    al.addAll(temp);
    al.add((byte)0);
    return CollectionTobyteArray(al);
}
public Byte[] To_CmdData_Byte()
{
    byte[] tempb = To_CmdData();
    Byte[] backb = new Byte[tempb.length];
    for (int i = 0; i < tempb.length; i++)
    {
        backb[i] = tempb[i];
    }
    return backb;
}
    }
/**
 * Selects which per-tag metadata the module appends: bit 0x1 read count (2 bytes), 0x2 RSSI (1),
 * 0x4 antenna ID (1) and 0x8 frequency (4), matching MetadataFlagE. metadatalength is the byte
 * total, so 0x03 gives 3 and 0x0F gives 8. The tag parsers use it to size each tag's metadata
 * block.
 */
public class R902MetadataFlag
    {
        int metadataflag;

        int metadatalength;

        boolean tagreadcount;
        boolean rssi;
        boolean antenaid;
        boolean frequency;

        public int MetaDataLenth() {return metadatalength;}
        public boolean TagReadDataCount() { return tagreadcount; }
        public boolean Rssi() { return rssi; }
        public boolean AntennaID() { return antenaid; }
        public boolean Frequency() { return frequency; }
        /**
         * Walks the mask from 0x8 down to 0x1 and rebuilds both the flags and metadatalength. The
         * total is reset to 0 first, so a second call does not double it.
         */
        private void Sign_MetaH()
        {
            int hbit = 0x8;
            metadatalength = 0;
            for (int i = 0; i < 4; i++)
            {
                int bit = hbit >> i;
                int sign = metadataflag & bit;
                switch (i)
                {
                    case 0: if (sign > 0) { frequency = true; metadatalength += 4; } else { frequency = false; };
                        break;
                    case 1: if (sign > 0) { antenaid = true; metadatalength += 1; } else { antenaid = false; };
                        break;
                    case 2: if (sign > 0) { rssi = true; metadatalength += 1; } else { rssi = false; };
                        break;
                    case 3: if (sign > 0) { tagreadcount = true; metadatalength += 2; } else { tagreadcount = false; };
                        break;
                }
            }
        }
        public R902MetadataFlag(int mflag)
        {
            metadataflag = mflag;
            Sign_MetaH();
        }

        /**
         * Flag word from two big-endian reply bytes; any other array length throws.
         */
        public R902MetadataFlag(byte[] mflagbyte) throws OpFailedException {
            metadataflag=ReverseToShort(mflagbyte);
            Sign_MetaH();
        }

        /**
         * The flag word goes out big-endian.
         */
        public byte[] To_CmdData()
{
    byte[] mflagcmdata = new byte[2];
    mflagcmdata[1] = (byte)(metadataflag & 0xFF);
    mflagcmdata[0] = (byte)((metadataflag & 0xFF00) >> 8);
    return mflagcmdata;
}
        public Byte[] To_CmdData_Byte()
{
    byte[] tempb = To_CmdData();
    Byte[] backb = new Byte[tempb.length];
    for (int i = 0; i < tempb.length; i++)
    {
        backb[i] = tempb[i];
    }
    return backb;
}
    }
/**
 * GPIO state: gpis holds input levels read from the module, gpos the output levels to set, and
 * psetflg the mask of pins a set command addresses.
 */
public class R902GPIO
    {
        short gpis;
        public short GPIs() {return gpis;}
        /**
         * The loop shifts i-1 times, so i reads bit i-1: i=3 tests mask 0x4. For 0 and 1 no shift
         * happens, and bit 0 is tested. Numbers outside 0-15 throw PARAMS_EORROR.
         */
        public boolean Getthis(int i) throws ReaderException {
            if(i>15||i<0){throw new ReaderException(ReaderException.ERROR.PARAMS_EORROR,"gpio:0-15");}
            boolean getvalue=false;
            int mask=0x0001;
            for(int j=1;j<i;j++)
            {
                mask=mask<<1;
            }
            if((gpis&mask)==0)
            {
                getvalue=false;
            }
            else {
                getvalue=true;
            }
            return getvalue;
        }
        short gpos;
        short psetflg;

/**
 * Sets one pin, numbered from 1: position 3 makes psetflg 0x0004. gpos is that same bit when value
 * is true, or 0 when false, so only the chosen pin changes level.
 */
public R902GPIO(int position, boolean value)
{
    psetflg = 0x0001;
    for (int i = 1; i < position; i++)
    {
        psetflg = (short)(psetflg<<1);
    }


    if (value)
    {
        gpos = psetflg;
    }
    else
    {
        gpos = 0x0000;
    }

}

    //在此处针对多IO设置
public R902GPIO(GPioPin[] gpostate)
{
    // Each high pin sets bit ID-1 of gpos, and pins listed as low leave their bit 0. Example: pins
    // 1 and 4 high give 0x0009.
    int value=0x0000;

    for (int i = 0; i < gpostate.length; i++)
    {

        if (gpostate[i].High())
        {
            int v=0x0001;
            v = v << (gpostate[i].ID()-1);

            value= value|v;
        }
    }
    gpos=(short)value;
}


public R902GPIO(int values)
{
    // Only the low 16 bits of values are kept, and the mask addresses all 16 pins.
    gpos = (short)values;
    psetflg = (short)0xFFFF;
}

        /**
         * Input levels from two big-endian reply bytes.
         */
        public R902GPIO(byte[] data) throws OpFailedException {
            gpis=ReverseToShort(data);
        }
/**
 * Four bytes: the pin mask, then the output levels, each big-endian.
 */
public byte[] To_CmdData()
{
    byte[] cmdbytes = new byte[4];
    cmdbytes[0] = (byte)((psetflg & 0xFF00) >> 8);
    cmdbytes[1] = (byte)((psetflg & 0xFF));
    cmdbytes[2] = (byte)((gpos & 0xFF00) >> 8);
    cmdbytes[3] = (byte)((gpos & 0xFF));
    return cmdbytes;
}
public Byte[] To_CmdData_Byte()
{
    byte[] tempb = To_CmdData();
    Byte[] backb = new Byte[tempb.length];
    for (int i = 0; i < tempb.length; i++)
    {
        backb[i] = tempb[i];
    }
    return backb;
}

/**
 * Expands the input word into 16 pins numbered 1 to 16, pin j+1 taking bit j: 0x0005 reports pins
 * 1 and 3 high.
 */
public GPioPin[] To_ModuleTech_Type()
{
    GPioPin[] Mtgpi = new GPioPin[16];
    int mask=0x0001;
    for (int j = 0; j < 16; j++)
    {
        mask=0x0001<<j;
        Mtgpi[j] = new GPioPin(j+1, (gpis&mask)!=0);
    }
    return Mtgpi;
}
    }
/**
 * Flash read payload: a four-byte big-endian address and one length byte, so lengths above 255 are
 * cut to their low eight bits.
 */
public class R902ReadFlashSendData
    {
        int paddress;
        byte plength;//读取长度
        public R902ReadFlashSendData(int address, int length)
    {
        paddress = address;
        plength = (byte)length;
    }
        public byte[] To_CmdData()
{
    List<Byte> arrbytedata = new ArrayList<Byte>();
    List<Byte> temp= new ArrayList<Byte>();
    byte[] adds = IntToByteArray(paddress);
    temp = Arrays.asList(Get_ByteArrary(adds));
    arrbytedata.addAll(temp);
    arrbytedata.add(plength);
    return CollectionTobyteArray(arrbytedata);
}
public Byte[] To_CmdData_Byte()
{
    byte[] tempb = To_CmdData();
    Byte[] backb = new Byte[tempb.length];
    for (int i = 0; i < tempb.length; i++)
    {
        backb[i] = tempb[i];
    }
    return backb;
}
    }
public class R902TagMeta
    {
        /**
         * Raw tag metadata, filled item by item by the tag parsers; items the flag leaves out keep
         * their defaults.
         */
        public byte[] frequencybyte;

        public byte[] tagreadcountbyte;

        public byte rssi;
        public byte antennaid;

        public R902TagMeta(byte[] fre , byte[] tag , byte rsi , byte ant )
        {
             frequencybyte = fre;
             tagreadcountbyte = tag;
             rssi=rsi;
             antennaid = ant;
        }
        public R902TagMeta()
        {

        }
    }
// Tag Info ,EPC+meta
public class R902Taginfo
    {
        /**
         * Parsed tag record. The EPC block splits into a two-byte PC word, the EPC and a two-byte
         * CRC, and optional metadata goes into r902tm.
         */
        R902TagMeta r902tm;

        int tagidlength;
        byte[] pcbyte;
        byte[] tagidbyte;
        byte[] tagcrcbyte;


        public short CRC()
        {
            return (short)(((tagcrcbyte[0] & 0xff)<<8) | (tagcrcbyte[1] & 0xff));
        }
        public short PC()
        {
            return (short)( ((pcbyte[0] & 0xff) << 8)| (pcbyte[1] & 0xff));
        }

        int tagreadcount;
        public int Frequency()
        {
            return frequcency;
        }
        int frequcency;
        public int AntennaId()
        {

            return r902tm.antennaid;
        }

        public int Rssi()
        {
            return r902tm.rssi;
        }

        public int EPCLength()
        {
            return tagidlength;
        }
        public byte[] EPC()
        {
            return tagidbyte;
        }
        public int TagReadCount()
        {
            return tagreadcount;
        }
        /**
         * The block must hold at least four bytes: with 16 bytes, bytes 0-1 are the PC, 2-13 the
         * 12-byte EPC and 14-15 the CRC. Fewer than four bytes give a negative array size and
         * throw.
         */
        public R902Taginfo(byte[] epc, int pepclength)
        {
            r902tm = new R902TagMeta();
            tagidlength = pepclength - 4;

            pcbyte = new byte[2];
            System.arraycopy(epc,0,pcbyte,0,2);

            tagidbyte = new byte[tagidlength];
            System.arraycopy(epc,2,tagidbyte,0,tagidlength);

            tagcrcbyte = new byte[2];
            System.arraycopy(epc,2+tagidlength,tagcrcbyte,0,2);
        }

        /**
         * After the same EPC split, reads metadata items in a fixed order: read count (2 bytes,
         * big-endian), RSSI, antenna ID, then frequency (4 bytes, little-endian). posion advances
         * only past the items the flag selects. Example: flag 0x06 puts RSSI at metadata[0] and
         * the antenna at metadata[1].
         */
        public R902Taginfo(byte[] epc, int pepclength, byte[] metadata, R902MetadataFlag metasign) throws OpFailedException {
            r902tm = new R902TagMeta();
            tagidlength = pepclength - 4;

            pcbyte = new byte[2];
            System.arraycopy(epc,0,pcbyte,0,2);

            tagidbyte = new byte[tagidlength];
            System.arraycopy(epc,2,tagidbyte,0,tagidlength);

            tagcrcbyte = new byte[2];
            System.arraycopy(epc,2+tagidlength,tagcrcbyte,0,2);


            int posion = 0;
            if (metasign.TagReadDataCount())
            {
                r902tm.tagreadcountbyte = new byte[2];
                System.arraycopy(metadata,posion,r902tm.tagreadcountbyte,0,2);
                tagreadcount = ReverseToShort(r902tm.tagreadcountbyte);
                posion += 2;
            }
            if (metasign.Rssi())
            {
                r902tm.rssi = metadata[posion];
                posion += 1;
            }
            if (metasign.AntennaID())
            {
                r902tm.antennaid = metadata[posion];
                posion += 1;
            }
            if (metasign.Frequency())
            {
                r902tm.frequencybyte = new byte[4];
                System.arraycopy(metadata,posion,r902tm.frequencybyte,0,4);
                frequcency = ReverseToInt(r902tm.frequencybyte);
                posion += 4;
            }

        }
    }
//　TagsInfo
         public class R902TagsInvenInfo
    {
        /**
         * Multi-tag reply: two metadata flag bytes, a byte that sets sendlast when nonzero, and a
         * tag count. Each tag then has its metadata block sized by the flag, a two-byte big-endian
         * EPC block length and that block. Any exception while parsing is rethrown as
         * UNDEFINE_EORROR. Example: flag 0x0002 with a 16-byte EPC block makes an entry of 1+2+16
         * = 19 bytes.
         */
        R902MetadataFlag r902mf;

        R902Taginfo[] stag;

        boolean sendlast;

        public int Count() { return stag.length; }

        public boolean SendLast(){ return sendlast; }


        public R902TagsInvenInfo(byte[] data) throws ReaderException {
            try {
                byte[] metabyte = new byte[2];
                System.arraycopy(data, 0, metabyte, 0, 2);
                r902mf = new R902MetadataFlag(metabyte);
                if (data[2] == 0x0) { sendlast = false; }
                else { sendlast = true; }
                stag = new R902Taginfo[data[3]];
                if (stag.length > 0) {
                    int postion = 4;
                    for (int i = 0; i < stag.length; i++) {
                        byte[] metadata = new byte[r902mf.MetaDataLenth()];
                        System.arraycopy(data, postion, metadata, 0, metadata.length);
                        postion += metadata.length;

                        byte[] epclength = new byte[2];
                        System.arraycopy(data, postion, epclength, 0, 2);
                        postion += 2;
                        byte[] epc = new byte[ReverseToShort(epclength)];
                        System.arraycopy(data, postion, epc, 0, epc.length);
                        stag[i] = new R902Taginfo(epc, epc.length, metadata, r902mf);
                        postion += epc.length;
                    }
                }
            }catch (Exception ex){throw new ReaderException(ReaderException.ERROR.UNDEFINE_EORROR,ex.getMessage());}
        }

        /**
         * Returns null, not an empty array, when the reply held no tags. Each record is stamped
         * with the current time.
         */
        public TagReadData[] ToTagReadData()
{
    if (stag.length > 0)
    {
        TagReadData[] datas=new TagReadData[stag.length];

        for(int i = 0; i < stag.length; i++) {
            datas[i] = new TagReadData(stag[i].EPC(), stag[i].tagcrcbyte, stag[i].pcbyte, stag[i].AntennaId(), stag[i].TagReadCount(), stag[i].Rssi(), stag[i].Frequency(),new Date(),0);
        }
        return datas;
    }
    else { return null; }
}

        }
//SingleTagData Info
         public class R902SingleTagInvenInfo
    {
        byte option;
        short antflag;
        R902MetadataFlag r902mf;
        R902Taginfo stag;
        /**
         * Single-tag reply: an option byte and two antenna flag bytes, then, when option bit 0x10
         * is set, a two-byte metadata flag and its metadata. Whatever is left is the EPC block.
         * Example: option 0x10 with RSSI only gives otherlength 3+1+2 = 6, and the EPC starts at
         * byte 6, which is also where position = 1+5 puts it.
         */
        public R902SingleTagInvenInfo(byte[] data) throws OpFailedException {
            int position = 1;
            option = data[0];
            byte[] antf = new byte[2];
            System.arraycopy(data,position,antf,0,2);
            antflag = ReverseToShort(antf);
            position += 2;
            byte[] metadata=null;
            int otherlength = 3;
            if ((option & 0x10) > 0)
            {
                byte[] metabyte = new byte[2];
                System.arraycopy(data,position,metabyte,0,2);
                position += 2;
                r902mf = new R902MetadataFlag(metabyte);
                metadata = new byte[r902mf.MetaDataLenth()];
                System.arraycopy(data,position,metadata,0,metadata.length);
                otherlength += metadata.length+2;
                position = metadata.length + 5;
            }

            byte[] epc = new byte[data.length - otherlength];
            System.arraycopy(data,position,epc,0,epc.length);

            stag = r902mf == null ? new R902Taginfo(epc, epc.length) : new R902Taginfo(epc, epc.length, metadata, r902mf);
    }

/**
 * Null when no tag was parsed.
 */
public TagReadData ToTagReadData()
{
    return stag!=null? new TagReadData(stag.EPC(), stag.tagcrcbyte, stag.pcbyte, stag.AntennaId(), stag.TagReadCount(), stag.Rssi(), stag.Frequency(), new Date(),0):null;
        }

    }

         /**
          * Bit values of the metadata flag word, the same bits R902MetadataFlag decodes.
          */
         public enum MetadataFlagE{
        MetadataFlag_TagReadCount(0x1),
        MetadataFlag_RSSI(0x2),
        MetadataFlag_AntenaID(0x4),
        MetadataFlag_Frequency(0x8);
        int value;
        private MetadataFlagE(int c)
        {value=c;}
    }//数据格式

         /**
          * Chooses the payload layout that R902OpSendData.To_CmdData builds.
          */
         public enum OpType {
        WriteEPC,
        WrtieBank,
        ReadBank,
        LockBank,
        KillTag;
    }
/**
 * Parameters of one tag operation. Each constructor fills the fields its OpType needs, and the
 * option byte combines the filter bank with the write mode for writes.
 */
public class R902OpSendData
    {
        OpType ot;
        int timeout;
        int option;
        R902Filter r902filter;
        R902MetadataFlag r902metaflag;

        //写EPC之前只写入EPC的数据长度，再写入EPC，最后写ACCESS PASSWORD
        Gen2.MemBankE bank;
        int startblk;
        int blkcnt;

        byte[] password;
        byte[] data;
        int datalength;

        short mask;
        short action;

        /**
         * For a read, startblk and blkcnt become the start address and the count byte.
         */
        public R902OpSendData(int readtimeout, Gen2.MemBankE readbank, int readstartblck, int readblkcnt, R902Filter readrfilter, R902MetadataFlag readrmf, byte[] readpassword)
        {
            ot = OpType.ReadBank;
            bank = readbank;
            timeout = readtimeout;
            startblk = readstartblck;
            blkcnt = readblkcnt;
            if (readrfilter == null)
            {
                option = FilterBankE.NoFilterBank.value;
            }
            else
            {
                option = readrfilter.FBank().value;
            }
            r902filter = readrfilter;
            r902metaflag = readrmf;
            password = readpassword;
        }
        /**
         * An EPC write always starts at block 2. The cast keeps the option to a byte:
         * EPCFilterBank 4 with BlockWrite 0x80 gives 0x84, stored as -124, and (byte)option in
         * To_CmdData sends 0x84 again.
         */
        public R902OpSendData(int initimeout, byte[] epcdata, R902Filter initrfilter, R902MetadataFlag initrmf, byte[] initpassword , WriteWayE wwe )
        {
            ot = OpType.WriteEPC;
            timeout = initimeout;
            startblk = 0x2;
            blkcnt = epcdata.length;
            if (initrfilter == null)
            {
                option = FilterBankE.NoFilterBank.value;
            }
            else
            {
                option = initrfilter.FBank().value;
            }
            option = (byte)(option | wwe.value);
            r902filter = initrfilter;
            r902metaflag = initrmf;
            password = initpassword;
            data = epcdata;
        }
        /**
         * A bank write also records the data length and the target bank.
         */
        public R902OpSendData(int writetimeout, Gen2.MemBankE writebank, int writestartblck, byte[] wdata, R902Filter writerfilter, R902MetadataFlag writermf, byte[] writepassword , WriteWayE wwe )
        {
            ot = OpType.WrtieBank;
            timeout = writetimeout;
            startblk = writestartblck;
            bank = writebank;
            if (writerfilter == null)
            {
                option = FilterBankE.NoFilterBank.value;
            }
            else
            {
                option = writerfilter.FBank().value;
            }
            option = (byte)(option | wwe.value);
            r902filter = writerfilter;
            r902metaflag = writermf;
            password = writepassword;
            data = wdata;
            datalength = wdata.length;
        }

        /**
         * A lock carries the mask and action words besides password and filter.
         */
        public R902OpSendData(int locktimeout, R902Filter lockrfilter, byte[] lockpassword , short lockmask , short lockaction )
        {
            ot = OpType.LockBank;
            timeout = locktimeout;
            if (lockrfilter == null)
            {
                option = FilterBankE.NoFilterBank.value;
            }
            else
            {
                option = lockrfilter.FBank().value;
            }
            r902filter = lockrfilter;
            password = lockpassword;
            mask = lockmask;
            action = lockaction;
        }
        /**
         * A kill needs only the password besides timeout and filter.
         */
        public R902OpSendData(int killtimeout, R902Filter killrfilter, byte[] killpassword)
        {
            ot = OpType.KillTag;
            timeout = killtimeout;
            if (killrfilter == null) { option = FilterBankE.NoFilterBank.value; }
            else { option = killrfilter.FBank().value; }
            r902filter = killrfilter;

            password = killpassword;

        }

        /**
         * Every layout starts with the low 16 bits of the timeout, big-endian, then the option
         * byte and two zero bytes. Every layout appends the password, so it must not be null.
         */
        public byte[] To_CmdData() throws OpFailedException {
            List<Byte> arrbytedata = new ArrayList<Byte>();

            List<Byte> temp= new ArrayList<Byte>();
            Byte[] timebytes = new Byte[]{(byte)((timeout & 0xFF00) >> 8),(byte)(timeout & 0xFF)};
            temp = Arrays.asList(timebytes);
            arrbytedata.addAll(temp);
            arrbytedata.add((byte)option);
            arrbytedata.add((byte)0);
            arrbytedata.add((byte)0);
            switch (ot)
            {
                // WriteEPC: optional flag bytes, a word count of data.length/2 (odd lengths round
                // down, so 5 bytes give 2), the EPC bytes, the password and the optional filter.
                case WriteEPC:
                    if (null != r902metaflag)
                    {
                        temp = Arrays.asList( r902metaflag.To_CmdData_Byte());
                        arrbytedata.addAll(temp);
                    }
                        arrbytedata.add((byte) (data.length / 2));

                      temp= Arrays.asList(Get_ByteArrary(data));
                      arrbytedata.addAll(temp);

                    temp= Arrays.asList(Get_ByteArrary(password));
                    arrbytedata.addAll(temp);

                    if (null!= r902filter)
                    {
                        temp= Arrays.asList( Get_ByteArrary(r902filter.To_CmdData()));
                        arrbytedata.addAll(temp);
                    } break;
                // WrtieBank: like WriteEPC, but the data is followed by the bank byte and the
                // four-byte big-endian start address before the password.
                case WrtieBank:
                    if (r902metaflag != null) {
                        temp = Arrays.asList( r902metaflag.To_CmdData_Byte());
                        arrbytedata.addAll(temp);
                    }
                    arrbytedata.add((byte) (data.length / 2));
                    temp = Arrays.asList(Get_ByteArrary(data));
                    arrbytedata.addAll(temp);

                    // The bank byte is the constant's position in Gen2.MemBankE, so reordering
                    // that enum changes what is sent.
                    arrbytedata.add((byte) (bank.ordinal()));
                    Byte[] waddrbyte = new Byte[]{(byte)((startblk & 0xFF000000) >> 24),(byte)((startblk & 0xFF0000) >> 16),(byte)((startblk & 0xFF00) >> 8),(byte)(startblk & 0xFF)};
                    temp = Arrays.asList(waddrbyte);
                    arrbytedata.addAll(temp);
                    temp = Arrays.asList(Get_ByteArrary(password));
                    arrbytedata.addAll(temp);

                    if ( null!= r902filter)
                    {
                        temp = Arrays.asList(Get_ByteArrary(r902filter.To_CmdData()));
                        arrbytedata.addAll(temp);
                    }
                    break;
                // ReadBank: optional flag bytes, the bank byte, a four-byte start address, one
                // count byte, the password and the optional filter.
                case ReadBank:
                    if (null != r902metaflag) {
                        temp = Arrays.asList(Get_ByteArrary(r902metaflag.To_CmdData()));
                        arrbytedata.addAll(temp);
                    }
                    arrbytedata.add((byte)bank.ordinal());
                    Byte[] addrbyte = new Byte[]{(byte)((startblk & 0xFF000000) >> 24),(byte)((startblk & 0xFF0000) >> 16),(byte)((startblk & 0xFF00) >> 8),(byte)(startblk & 0xFF)};
                    temp = Arrays.asList(addrbyte);
                    arrbytedata.addAll(temp);
                    arrbytedata.add((byte) blkcnt);
                    temp = Arrays.asList(Get_ByteArrary(password));
                    arrbytedata.addAll(temp);
                    if (null!=r902filter)
                    {
                        temp = Arrays.asList(Get_ByteArrary(r902filter.To_CmdData()));
                        arrbytedata.addAll(temp);
                    }
                    break;
                // LockBank: password, mask word and action word, each word big-endian, then the
                // optional filter.
                case LockBank:
                    temp= Arrays.asList(Get_ByteArrary(password));
                    arrbytedata.addAll(temp);

                    Byte[] maskbyte = new Byte[]{(byte)((mask & 0xFF00) >> 8),(byte)(mask & 0xFF)};
                    temp = Arrays.asList(maskbyte);
                    arrbytedata.addAll(temp);

                    Byte[] actionbyte = new Byte[]{(byte)((action & 0xFF00) >> 8),(byte)(action & 0xFF)};
                    temp = Arrays.asList(actionbyte);
                    arrbytedata.addAll(temp);

                    if (null != r902filter)
                    {
                        temp = Arrays.asList(Get_ByteArrary(r902filter.To_CmdData()));
                        arrbytedata.addAll(temp);
                    }
                    break;
                // KillTag: password, a zero byte, then the optional filter.
                case KillTag:
                    temp = Arrays.asList(Get_ByteArrary(password));
                    arrbytedata.addAll(temp);
                    arrbytedata.add((byte) 0);
                    if (null != r902filter)
                    {
                        temp = Arrays.asList(Get_ByteArrary(r902filter.To_CmdData()));
                        arrbytedata.addAll(temp);
                    }
                    break;
            }
            return CollectionTobyteArray(arrbytedata);
        }

public Byte[] To_CmdData_Byte() throws OpFailedException {
    byte[] tempb = To_CmdData();
    Byte[] backb = new Byte[tempb.length];
    for (int i = 0; i < tempb.length; i++)
    {
        backb[i] = tempb[i];
    }
    return backb;
}
    }

         /**
          * Write mode ORed into the option byte; BlockWrite sets its top bit.
          */
         public enum WriteWayE {
        WordWrite(0x0),
        BlockWrite(0x80);

        int value;

        private WriteWayE(int c) {
            value = c;
        }
    }

//ReadMemOpRevData
         public class R902ReadMemOpRevData
    {
        int option;
        short antflag;
        R902TagMeta r902tm = new R902TagMeta();
        R902MetadataFlag r902mf;
        byte[] bufstate;
        boolean sendend;
        byte[] metadata;
        int frequency;
        byte[] readata;

        public boolean SendEnd() { return sendend; }
        public byte[] ReadData() { return readata; }

        /**
         * Packs pairs of bytes big-endian into shorts, and an odd final byte fills the high half
         * of the last short: {0x12,0x34,0x56} gives {0x1234,0x5600}.
         */
        public short[] To_UReadData()
        {
            int l;
            if (readata.length % 2 == 0) { l = readata.length / 2; }
            else { l = readata.length / 2 + 1; }
            short[] udata=new short[l];
            for (int i = 0; i < readata.length; i += 2)
            {
                udata[i / 2] = (short)((readata[i] & 0xFF));
                udata[i / 2] = (short)(udata[i/2]<<8);
                if (i < readata.length-1)
                {
                    udata[i/2] = (short)(udata[i / 2] | readata[i+1] & 0xFF);
                }
            }
           return udata;
        }

        /**
         * Reply to a memory read, starting at its status bytes: a first byte of 0xFF sets sendend,
         * byte 2 is the option and bytes 3-4 the antenna flags. The bytes after them become
         * readata, after a metadata flag word and its metadata too when option bit 0x10 is set.
         * The raw reply and the extracted data are printed to standard output as hex, and any
         * exception is printed and rethrown as UNDEFINE_EORROR.
         */
        public R902ReadMemOpRevData(byte[] data) throws ReaderException {
            try {
                System.out.println("Revd:");
                String temp="";
                for(int i=0;i<data.length;i++){

                    temp+= Functional.byte_HexString(data[i])+" ";
                }
                System.out.println(temp);
                //data从状态码开始
                bufstate = new byte[2];
                System.arraycopy(data, 0, bufstate, 0, 2);
                // Masked, so byte -1 compares equal to 0xFF.
                if ((bufstate[0] & 0xFF) == 0xFF) { sendend = true; } else { sendend = false; }

                option = data[2];
                byte[] af = new byte[2];
                System.arraycopy(data, 3, af, 0, 2);
                antflag = ReverseToShort(af);

                int position = 5;
                if ((option & 0x10) != 0)
                {
                    byte[] metabyte = new byte[2];
                    System.arraycopy(data, position, metabyte, 0, 2);
                    position += 2;
                    r902mf = new R902MetadataFlag(metabyte);
                    metadata = new byte[r902mf.MetaDataLenth()];
                    System.arraycopy(data, position, metadata, 0, metadata.length);
                    position = 0;
                    if (r902mf.TagReadDataCount())
                    {
                        r902tm.tagreadcountbyte = new byte[2];
                        System.arraycopy(metadata, position, r902tm.tagreadcountbyte, 0, 2);
                        frequency = ReverseToShort(r902tm.tagreadcountbyte);
                        position += 2;
                    }
                    if (r902mf.Rssi())
                    {
                        r902tm.rssi = metadata[position];
                        position += 1;
                    }
                    if (r902mf.AntennaID())
                    {
                        r902tm.antennaid = metadata[position]; position += 1;
                    }
                    if (r902mf.Frequency())
                    {
                        r902tm.frequencybyte = new byte[4];
                        System.arraycopy(metadata, position, r902tm.frequencybyte, 0, 4);
                        frequency = ReverseToInt(r902tm.frequencybyte);
                        position += 4;
                    }
                    // back to the end of the flag word; the metadata length is added below
                    position = 7;
                }
                if (null != metadata)
                {
                    position += metadata.length;
                }
                readata = new byte[data.length - position];
                System.arraycopy(data, position, readata, 0, readata.length);
                System.out.println("Revd:");
                 temp="";
                for(int i=0;i<readata.length;i++){

                    temp+= Functional.byte_HexString(readata[i])+" ";
                }
                System.out.println(temp);
            }
            catch (Exception ex) { System.out.println (ex.getMessage());throw new ReaderException(ReaderException.ERROR.UNDEFINE_EORROR,ex.getMessage()); }
        }
    }
//WriteOpRevData
         public class R902WriteOpRevData
    {
        byte option;
        short antflag;
        R902TagMeta r902tm;
        R902MetadataFlag r902mf;
        byte[] metadata;
        int frequcency;
        /**
         * Reads the option byte and the antenna flags in bytes 1-2 of a write reply.
         */
        public R902WriteOpRevData(byte[] data) throws OpFailedException {
            //data从状态码开始

            option = data[0];
            byte[] af = new byte[2];
            System.arraycopy(data, 1, af, 0, 2);
            antflag = (short) ((af[0] & 0xFF) << 8 | (af[1] & 0xFF));

            if ((option & 0x10) == 1)
            {
                byte[] metabyte = new byte[2];
                System.arraycopy(data, 3, metabyte, 0, 2);
                r902mf = new R902MetadataFlag(metabyte);
                metadata = new byte[r902mf.MetaDataLenth()];
                int posion = 0;
                if (r902mf.Frequency())
                {
                    System.arraycopy(metadata, posion, r902tm.frequencybyte, 0, 4);
                    frequcency = ((r902tm.frequencybyte[0] & 0xFF) << 24 | (r902tm.frequencybyte[1] & 0xFF) << 16 |
                            (r902tm.frequencybyte[2] & 0xFF) << 8 | (r902tm.frequencybyte[3]));
                    posion += 4;
                }
                if (r902mf.Rssi())
                {
                    r902tm.rssi = metadata[posion];
                    posion += 1;
                }
                if (r902mf.AntennaID())
                {
                    r902tm.antennaid = metadata[posion];
                    posion += 1;
                }
                if (r902mf.TagReadDataCount())
                {
                    System.arraycopy(metadata, posion, r902tm.frequencybyte, 0, 4);
                    frequcency = ((r902tm.frequencybyte[0] & 0xFF) << 24 | (r902tm.frequencybyte[1] & 0xFF) << 16 |
                            (r902tm.frequencybyte[2] & 0xFF) << 8 | (r902tm.frequencybyte[3]));
                    posion += 4;
                }

            }
        }
    }

         /**
          * Splits a whole reply frame into header, length, command, status, data and CRC fields.
          */
         public class R902DataCmdReturn
    {
        private int headercode;
        private int datalength;
        private int command;
        private int status = -1;
        public StatusE Status() { return StatusE.getEnumItem(status); }
        public int DataLength() { return datalength; }
        private byte sdata;
        public byte SData() { return sdata; }
        private boolean onebyte;
        private byte[] data;

        public byte[] Data() { return data; }

        private byte[] cmdcrc;
        /**
         * Data starts at byte 4, after the status. A length of 1 also sets sdata, a larger length
         * copies that many bytes, and 0 leaves data null and sdata 0. Before the first call,
         * status is -1, which matches no StatusE, so Status() returns null.
         */
        public void GetData(byte[] cmddata)
        {
            cmdcrc = new byte[2];
            headercode = cmddata[0];
            datalength=cmddata[1] & 0xFF;
            command = cmddata[2];
            status = cmddata[3];
            if (datalength == 1)
            {
                sdata = cmddata[4];
                data = new byte[1];
                data[0] = sdata;
                onebyte = true;
            }
            else if (datalength > 1)
            {
                data = new byte[datalength];
                System.arraycopy(cmddata,4,data,0,datalength);
                onebyte = false;
            }
            else {sdata = 0; data=null; };
            cmdcrc[0] = cmddata[cmddata.length - 2];
            cmdcrc[1] = cmddata[cmddata.length - 1];
        }
    }
/*** 6C命令错误码
 *      */
  public enum StatusE {
    /**
     * Status codes of tag command replies, looked up by getError.
     */
    OK(0x00),
    NO_TAG_FOUND(0x01),
    OPTION_ERROR(0x02),
    HIGH_RETURN(0xFF),
    TAG_UNSPPORTED_OR_POWER_LOW(0x20),
    OVER_MEMORY_OR_PC_ERROR(0x21),
    TAG_LOCKED(0x22),
    OPFAILED(0x30),
    ONLY_WRITED_PC(0x31),
    PASSWORD_ERROR_OR_TAG_NO_RESPONE(0x50);

    /**
     * Filled on the first getEnumItem call; constructors cannot add themselves, because an enum's
     * static fields are initialised only after all its constants. Lookups of unlisted codes return
     * null.
     */
    static Map<Integer, StatusE> hash = new HashMap<Integer, StatusE>();

    int value;

     StatusE(int c) {
        value = c;
    }

    private static void initEnumHash() {
        for (StatusE rse : values())
            hash.put(rse.value, rse);
    }

     public static StatusE getEnumItem(int value) {
        if (hash.size() == 0)
            initEnumHash();
        return hash.get(value);
    }
}
 /*** ReadFlash错误码
  *      */
     public enum RFLASH_StatusE
{
    /**
     * Status codes of ReadFlash replies; getError applies them to the ReadFlash opcode only.
     */
    ADDRESS_ERROR(0x02),
    READLENGTH_ERROR(0x03);

    static Map<Integer, RFLASH_StatusE> hash = new HashMap<Integer, RFLASH_StatusE>();

    int value;

    RFLASH_StatusE(int c)  {
        value = c;
    }

    private static void initEnumHash() {
        for (RFLASH_StatusE rse : values())
            hash.put(rse.value, rse);
    }

    public static RFLASH_StatusE getEnumItem(int value) {
        if (hash.size() == 0)
            initEnumHash();
        return hash.get(value);
    }
}

 /*** WriteFlash错误码
 *      */
     public enum WFLASH_StatusE
    {
        /**
         * Status codes of WriteFlash replies; getError applies them to the WriteFlash opcode only.
         */
        COMMAND_ERROR(0x01),
        ADDRESS_ERROR(0x02),
        WFLASH_ERROR(0x03);

        static Map<Integer, WFLASH_StatusE> hash = new HashMap<Integer, WFLASH_StatusE>();

        int value;

        WFLASH_StatusE(int c) {
            value = c;
        }

        private static void initEnumHash() {
            for (WFLASH_StatusE rse : values())
                hash.put(rse.value, rse);
        }

        public static WFLASH_StatusE getEnumItem(int value)
        {
            if (hash.size() == 0)
                initEnumHash();
            return hash.get(value);
        }

    }

    /**
     * Inventory mode ORed into the option byte: Single sets 0x10, and Mulit adds nothing.
     */
    public enum InventoryWay {
        Single(0x10),
        Mulit(0x0);
        int value;

        InventoryWay(int c) {
            value = c;
        }

    }
     /**
      * Region codes sent as the one-byte region payload and read back from module replies.
      */
     public enum R902_RegionE
{
    Custom(0),
    NA(1),
    Europe(2),
    Korea(3),
    China(4);

    static Map<Integer, R902_RegionE> hash = new HashMap<Integer, R902_RegionE>();

    int value;

    R902_RegionE(int c) {
        value = c;
    }

    private static void initEnumHash() {
        for (R902_RegionE rse : values())
            hash.put(rse.value, rse);
    }

    public static R902_RegionE getEnumItem(int value) {
        if (hash.size() == 0)
            initEnumHash();
        return hash.get(value);
    }
}

    /**
     * Opcodes placed in byte 2 of each frame; getError and getResp_pos4 compare reply opcodes
     * against them.
     */
    public enum R902CmdCodeE {
        WriteFlash(0x01),
        ReadFlash(0x02),
        CheckFlash(0x03),
        ReadyWriteFlash(0x04),


        ClosePwdElarger(0x06),
        OpenPwdElarger(0x07),

        RFPwdSet(0x0F),
        FrequencySelect(0x10),
        CustomFrequencySelect(0x11),
        SetSession(0x13),
        SetAnt(0x14),
        GetAntSetVal(0x15),

        GetConnetedAnt(0x16),

        SingleTagInventry(0x21),
        MuliteTagInventry(0x22),

        WriteEPC(0x23),
        WriteTagMem(0x24),
        LockTag(0x25),
        KillTag(0x26),
        ReadTagMem(0x28),

        FetchTag(0x29),


        ModuleReset(0x0E),
        GetModulePwdElarger(0x40),
        GetRFPower(0x41),
        GetCurrentFrequency(0x42),
        GetCurrentSession(0x43),
        GetVersion(0x44),

        CarrytoProgram(0x45),

        SetIO(0x50),
        GetIOStatus(0x51);


        static Map<Integer, R902CmdCodeE> hash = new HashMap<Integer, R902CmdCodeE>();
        int value;

        private R902CmdCodeE(int c) {
            value = c;
        }

        private static void initEnumHash() {
            for (R902CmdCodeE rse : values())
                hash.put(rse.value, rse);
        }

        public static R902CmdCodeE getEnumItem(int value) {
            if (hash.size() == 0)
                initEnumHash();
            return hash.get(value);
        }
    }

    /**
     * The set of antennas in use, held as antenna numbers.
     */
    public class R902AntsUse
{
    /**
     * Returns a clone, so callers cannot change the stored array.
     */
    public int[] Ants() { return  ants.clone(); }
    int[] ants;
    public R902AntsUse(int[] useants)
    {
        ants = useants;
    }
    /**
     * Byte 1 holds antennas 1-8 and byte 0 antennas 9-16, lowest bit first: {0x01,0x05} gives 1, 3
     * and 9. The shift on a signed byte copies the sign bit upward, but only bit 0 is tested after
     * i shifts, so each pass still reads original bit i.
     */
    public R902AntsUse(byte[] antbyte)
    {
        List<Integer> lants = new ArrayList<Integer>();
        byte temp = antbyte[1];
        for (int i = 0; i < 8; i++)
        {
            if ((temp & 0x1) == 1)
            {
                lants.add(i + 1);
            }
            temp = (byte)(temp>>1);
        }
        temp = antbyte[0];
        for (int i = 0; i < 8; i++)
        {
            if ((temp & 0x1) == 1)
            {
                lants.add(i + 9);
            }
            temp = (byte)(temp>>1);
        }
        ants=CollectionTointArray(lants);
    }
    /**
     * Antennas 1-8 set bit ants[i]-1 of byte 0 and antennas 9-16 bit ants[i]-9 of byte 1: {1,3}
     * gives byte 0 = 0x05. An antenna above 16 ends the list.
     */
    public byte[] To_CmdData()
{
    byte[] cmds = new byte[2];
    for (int i = 0; i < ants.length; i++)
    {
        if (ants[i] < 9)
        {
            cmds[0] = (byte)(cmds[0] | (1 << (ants[i] - 1)));
        }
        else
        {
            if (ants[i] >= 9 && ants[i] < 17)
            {
                cmds[1] = (byte)(cmds[1] | (1 << (ants[i] - 9)));
            }
            else { return cmds; }
        }
    }
    return cmds;
}
}
         public enum SaveDiskWayE
    {
        LessTags(0x0),
        MoreTags(0x1);

        int value;

        private SaveDiskWayE(int c) {
            value = c;
        }
    }


         /**
          * Flash check request: address, word count and a four-byte additive checksum.
          */
         public class R902CheckFlashSendData
    {
        int paddress;
        int plength;

        int data1;
        int data2;
        int data3;
        int data4;
        byte[] crc;

        /**
         * Sums the bytes at each position modulo 4 separately and keeps the low eight bits of each
         * sum: {1,2,3,4,5,6,7,8} gives {6,8,10,12}. Bytes are added signed, but two's complement
         * makes the low eight bits match the unsigned sum. plength counts four-byte words, so
         * bytes beyond a multiple of four add to the checksum without being counted. More than 32
         * words are refused with PARAMS_EORROR.
         */
        public R902CheckFlashSendData(int address, byte[] data) throws ReaderException {
            if (data.length / 4 < 0 || data.length / 4 > 32)
            {
                throw new ReaderException(ReaderException.ERROR.PARAMS_EORROR,"Flash address");
            }
            plength = data.length / 4;
            paddress = address;
            for (int i = 0; i < data.length; i++)
            {

                if (i % 4 == 0)
                {
                    data1 += data[i];
                }
                else if (i % 4 == 1)
                {
                    data2 += data[i];
                }
                else if (i % 4 == 2)
                {
                    data3 += data[i];
                }
                else if (i % 4 == 3)
                {
                    data4 += data[i];
                }
            }
            crc = new byte[4];
            crc[0] = (byte)(data1 & 0xFF);
            crc[1] = (byte)(data2 & 0xFF);
            crc[2] = (byte)(data3 & 0xFF);
            crc[3] = (byte)(data4 & 0xFF);
        }

        /**
         * Address and word count as four bytes each, low byte first, then the checksum.
         * Collections.reverse on the Arrays.asList view reorders the boxed array in place, so
         * 0x0010A000 goes out as 00 A0 10 00.
         */
        public byte[] To_CmdData()
{
    List<Byte> arrbytedata = new ArrayList<Byte>();
    List<Byte> temp= new ArrayList<Byte>();
    byte[] adds = IntToByteArray(paddress);
    temp = Arrays.asList(Get_ByteArrary(adds));
                Collections.reverse(temp);
    arrbytedata.addAll(temp);

                byte[] len = IntToByteArray(plength);
                temp = Arrays.asList(Get_ByteArrary(len));
    Collections.reverse(temp);
                arrbytedata.addAll(temp);


                temp = Arrays.asList(Get_ByteArrary(crc));
                arrbytedata.addAll(temp);
    return CollectionTobyteArray(arrbytedata);
}
public Byte[] To_CmdData_Byte()
{
    byte[] tempb = To_CmdData();
    Byte[] backb = new Byte[tempb.length];
    for (int i = 0; i < tempb.length; i++)
    {
        backb[i] = tempb[i];
    }
    return backb;
}
    }

         /**
          * Flash write request: flag, address, word count and the raw data.
          */
         public class R902WriteFlashSendData
    {
        int writeaddress;
        byte writeflag;
        int writelength;
        byte[] data;

        /**
         * Addresses below 0x10A000 are refused with PARAMS_EORROR, and writelength counts
         * four-byte words.
         */
        public R902WriteFlashSendData(int wflag, int address, byte[] flashdata) throws ReaderException {
            if (address < 0x10A000)
            {
                throw new ReaderException(ReaderException.ERROR.PARAMS_EORROR,"WriteFlash address");
            }
            writeaddress = address;
            writeflag = (byte)wflag;
            writelength = flashdata.length / 4;
            data = flashdata;
        }

        /**
         * Payload: flag byte, address low byte first, word count in one byte (so at most 255
         * words), then the raw data.
         */
        public byte[] To_CmdData()
{
    List<Byte> arrbytedata = new ArrayList<Byte>();
    List<Byte> temp= new ArrayList<Byte>();
    arrbytedata.add(writeflag);
    byte[] adds = IntToByteArray(writeaddress);
    temp = Arrays.asList(Get_ByteArrary(adds));
    Collections.reverse(temp);
    arrbytedata.addAll(temp);
    arrbytedata.add((byte)writelength);
    temp = Arrays.asList(Get_ByteArrary(data));
    arrbytedata.addAll(temp);
    return CollectionTobyteArray(arrbytedata);
}
public Byte[] To_CmdData_Byte()
{
    byte[] tempb = To_CmdData();
    Byte[] backb = new Byte[tempb.length];
    for (int i = 0; i < tempb.length; i++)
    {
        backb[i] = tempb[i];
    }
    return backb;
}
    }
}
