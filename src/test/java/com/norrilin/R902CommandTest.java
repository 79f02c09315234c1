package com.norrilin;

import com.drarilor.imp.NetPort;
import org.junit.After;
import org.junit.Test;
import sim.ModuleSimulator;
import sim.R902Module;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/** r902Command's frames out and its checks of replies, against a peer on 127.0.0.1:8080. */
public class R902CommandTest {
    /**
     * Bound only by start; close() shuts it after the command so the next test can bind the same
     * port.
     */
    ServerSocket peer;
    /**
     * Stays null in tests that never call start, which is how close() knows there is nothing to
     * tear down.
     */
    r902Command cmd;
    /**
     * Synchronized because the peer thread appends frames while the test thread reads them.
     */
    final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());

    /** A peer that answers the frames it gets with these replies, in order. */
    void start(final byte[]... replies) throws Exception {
        // The socket is created unbound so that reuse-address can be set before bind; otherwise a
        // port the previous test left in TIME_WAIT could refuse the bind.
        peer = new ServerSocket();
        peer.setReuseAddress(true);
        peer.bind(new InetSocketAddress("127.0.0.1", 8080));
        // Answers strictly one reply per received frame, so each call the test makes consumes the
        // next reply in the order given to start.
        Thread t = new Thread(() -> {
            try (Socket s = peer.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                for (byte[] reply : replies) {
                    // The first two bytes are the header and the payload length; the whole frame
                    // is that length plus five (header, length, opcode, two CRC bytes). For
                    // example, length 0 gives the five-byte probe frame and length 1 gives six
                    // bytes.
                    byte[] f = new byte[2];
                    in.readFully(f);
                    f = Arrays.copyOf(f, (f[1] & 0xFF) + 5);
                    in.readFully(f, 2, f.length - 2);
                    received.add(f);
                    s.getOutputStream().write(reply);
                }
                // Blocks until the command closes the link, so the socket stays open after the
                // last reply instead of closing under the command.
                in.read();
            } catch (IOException e) {
                // the command closed the link
            }
        });
        // Daemon, so a peer still blocked in accept or read cannot keep the JVM alive after the
        // tests.
        t.setDaemon(true);
        t.start();
        // The server is already bound, so the command's connect is queued even if the thread has
        // not reached accept yet.
        cmd = new r902Command();
        cmd.Init(ReaderType.ReaderTypeE.M5E_NA7_ONEANTS, new NetPort("127.0.0.1", 8080));
        cmd.Open();
    }

    @After
    public void close() throws Exception {
        if (cmd != null) {
            // The command is closed before the server, which ends the peer thread's final read.
            cmd.Close();
            peer.close();
        }
    }

    @Test
    public void framesCarryLengthOpcodePayloadAndCrc() throws Exception {
        // The first reply answers the probe frame that Open or Init sends during detection. The
        // second answers the RFPwdSet frame.
        start(R902Module.reply(0x45, 0, new byte[1]), R902Module.reply(0x0F, 0, new byte[0]));
        byte[] r = cmd.Build_ToOp_Cmds(r902Command.R902CmdCodeE.CarrytoProgram);
        assertArrayEquals(R902Module.reply(0x45, 0, new byte[1]), r);
        // The payload is the single byte 26, so the frame's length byte must be 1.
        cmd.Build_ToOp_Cmds(r902Command.R902CmdCodeE.RFPwdSet, new byte[]{26});
        // the detector's probe frame is the same command
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x00, 0x45, 0x1D, 0x4A}, received.get(0));
        byte[] f = received.get(1);
        assertArrayEquals(new byte[]{(byte) 0xAA, 1, 0x0F, 26}, Arrays.copyOf(f, 4));
        // The CRC covers length, opcode and payload (three bytes from index 1) and is stored
        // big-endian in the last two bytes.
        assertEquals(ModuleSimulator.crc(f, 1, 3), (f[4] & 0xFF) << 8 | (f[5] & 0xFF));
    }

    @Test
    public void replyWithABadCrcIsRefused() throws Exception {
        byte[] bad = R902Module.reply(0x41, 0, new byte[]{26});
        // Flipping the low bit of the final CRC byte keeps the frame well-formed but makes its
        // checksum disagree.
        bad[bad.length - 1] ^= 1;
        start(bad);
        try {
            cmd.Build_ToOp_Cmds(r902Command.R902CmdCodeE.GetRFPower);
            fail();
        } catch (OpFailedException e) {
            assertEquals("msg_crc", e.GetInfo());
            assertEquals(ReaderException.ERROR.COMMUNICATION_DATA_EORROR, e.GetError());
        }
    }

    @Test
    public void statusBytesBecomeTheirErrors() throws Exception {
        // unlisted codes too, in the tag and the two flash tables
        int[] status = {0x22, 0x02, 0x50, 0xFF, 0x33, 0x05, 0x05};
        int[] ops = {0x26, 0x26, 0x26, 0x26, 0x26, 0x02, 0x01};
        ReaderException.ERROR[] errors = {ReaderException.ERROR.TAG_EORROR, ReaderException.ERROR.PARAMS_EORROR,
                ReaderException.ERROR.OPFAILED_EORROR, ReaderException.ERROR.HARDWAREALERT_EORROR,
                ReaderException.ERROR.UNDEFINE_EORROR, ReaderException.ERROR.PARAMS_EORROR, ReaderException.ERROR.UNDEFINE_EORROR};
        byte[][] replies = new byte[status.length][];
        for (int i = 0; i < status.length; i++)
            replies[i] = R902Module.reply(ops[i], status[i], new byte[0]);
        start(replies);
        for (int i = 0; i < status.length; i++) {
            try {
                // getEnumItem turns each opcode back into its command. The nine zero bytes are a
                // placeholder payload, since the peer ignores what it receives.
                cmd.Build_ToOp_Cmds(r902Command.R902CmdCodeE.getEnumItem(ops[i]), new byte[9]);
                fail();
            } catch (ReaderException e) {
                assertEquals(errors[i], e.GetError());
            }
        }
    }

    @Test
    public void singleTagReplyWithoutMetadataGivesItsTag() throws Exception {
        // option 0 (no metadata), antennas 00 01, PC 3480, EPC 1234, CRC ABCD
        byte[] data = {0x00, 0x00, 0x01, 0x34, (byte) 0x80, 0x12, 0x34, (byte) 0xAB, (byte) 0xCD};
        // The inner class needs an enclosing r902Command, but no connection is opened.
        r902Command.R902SingleTagInvenInfo info = new r902Command().new R902SingleTagInvenInfo(data);
        // Layout traced: byte 0 option, bytes 1–2 antennas, bytes 3–4 PC 0x3480, then EPC 0x1234,
        // with the last two bytes as CRC 0xABCD.
        assertArrayEquals(new byte[]{0x12, 0x34}, info.ToTagReadData().EPC());
        assertEquals((short) 0x3480, info.stag.PC());
        assertEquals((short) 0xABCD, info.stag.CRC());
    }

    @Test
    public void memoryReadReplyWithMetadataGivesOnlyTheData() throws Exception {
        // status 00 00, option 0x10, antennas 00 01, metadata flag 0002 (RSSI), RSSI, then the words
        byte[] data = {0, 0, 0x10, 0x00, 0x01, 0x00, 0x02, (byte) -60, 0x12, 0x34, 0x56, 0x78};
        // Flag 0x0002 selects RSSI only, so one metadata byte (-60) is skipped. The remaining four
        // bytes come back as the read data.
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78}, new r902Command().new R902ReadMemOpRevData(data).ReadData());
    }

    @Test
    public void antennaAndGpioPayloads() throws Exception {
        r902Command c = new r902Command();
        // antenna 9 in byte 1 wherever it stands in the list
        assertArrayEquals(new byte[]{0x01, 0x01}, c.new R902AntsUse(new int[]{9, 1}).To_CmdData());
        // the output word names all 16 pins in the mask
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFF, 0x00, 0x05}, c.new R902GPIO(0x0005).To_CmdData());
    }

    @Test
    public void networkSettingsKeepPartsAbove127AndThePort() throws Exception {
        // IP, subnet, gateway, MAC; the port 1F90 (8080) shares the MAC's last byte
        byte[] net = {(byte) 192, (byte) 168, 1, (byte) 200, (byte) 255, (byte) 255, (byte) 255, 0,
                (byte) 192, (byte) 168, 1, 1, 0x02, 0x00, 0x5E, 0x10, 0x20, 0x1F, (byte) 0x90};
        // The empty second reply means the peer records SetUrlAddr's frame but writes nothing
        // back.
        start(R902Module.reply(0x18, 0, net), new byte[0]);
        ReaderIpInfo rif = cmd.GetUrlAddr();
        // Octets such as 192, 255 and 200 are negative as Java bytes and must be read unsigned.
        // The port comes from the two bytes 0x1F90, which is 8080.
        assertEquals("192.168.1.200 255.255.255.0 192.168.1.1 8080",
                rif.IP() + " " + rif.Subnet() + " " + rif.GateWay() + " " + rif.Port());
        cmd.SetUrlAddr(rif);
        // In the outgoing frame, bytes 3–14 carry IP, subnet and gateway unchanged from the reply,
        // after header, length and opcode.
        assertArrayEquals(Arrays.copyOf(net, 12), Arrays.copyOfRange(received.get(1), 3, 15));
        // Here the MAC takes its own six bytes (15–20), so the port sits at 21–22 instead of
        // overlapping the MAC as it does in the reply.
        assertArrayEquals(new byte[]{0x1F, (byte) 0x90}, Arrays.copyOfRange(received.get(1), 21, 23));
    }

    @Test
    public void inventoryReplyCountsUpTo255Tags() throws Exception {
        // The count byte 200 must be read unsigned; read as a signed byte it would be -56.
        assertEquals(200, new r902Command().new R902InventoryRevData(new byte[]{0, 0, 0x01, (byte) 200}).TagCount());
    }
}
