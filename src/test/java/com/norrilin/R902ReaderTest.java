package com.norrilin;

import com.drarilor.imp.NetPort;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import sim.ModuleSimulator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static org.junit.Assert.*;

/** The R902 reader through the factory, against the simulator's R902 module on 127.0.0.1:8080. */
public class R902ReaderTest {
    /**
     * A and B are the EPCs in hex; B's line in the file also carries the access and kill passwords
     * the password tests depend on.
     */
    static final String A = "E2000017221101011890AAAA", B = "300833B2DDD90140000000BB";
    static Path tagfile;
    ModuleSimulator sim;
    Reader rd;

    @BeforeClass
    public static void writeTagFile() throws Exception {
        // Written once for the class; each test's simulator is pointed at it in connect.
        tagfile = Files.createTempFile("r902tags", ".txt");
        Files.write(tagfile, Arrays.asList(
                "epc=" + A + " tid=E2801105200074CF0A8B0A01 user=0000000000000000 ant=1 rssi=-50",
                "epc=" + B + " tid=E2003412013AFC0011223344 user=1111222233334444 access=12345678 kill=87654321 ant=2 rssi=-60"));
    }

    @Before
    public void connect() throws Exception {
        // setProperty returns the previous value, which is put back right after start, so the
        // setting only covers that call.
        String old = System.setProperty("rfid.tagfile", tagfile.toString());
        sim = ModuleSimulator.start(8080, "r902");
        if (old == null)
            System.clearProperty("rfid.tagfile");
        else
            System.setProperty("rfid.tagfile", old);
        // The type is the same one ThingMagicReaderTest passes; the module answering on the port
        // is what yields an R902Reader, as the first test asserts.
        rd = Reader.Create(new NetPort("127.0.0.1", 8080), ReaderType.ReaderTypeE.M5E_NA7_ONEANTS);
        // Both antennas are in the default plan, so an unfiltered read sees A and B.
        rd.paramSet(ParamNames.Reader_Read_Plan, new SimpleReadPlan(new int[]{1, 2}, TagProtocol.TagProtocolE.Gen2));
    }

    @After
    public void close() throws Exception {
        rd.DisConnect();
        sim.close();
    }

    static Gen2.Gen2TagFilter epc(String hex) throws ReaderException {
        byte[] b = Functional.hexstr_Bytes(hex);
        // Bit 32 of the Gen2 EPC bank is where the EPC starts, after the stored CRC and PC words,
        // and the mask length covers every EPC bit, so only an exact EPC matches.
        return new Gen2.Gen2TagFilter(Gen2.MemBankE.EPC, 32, b, b.length * 8);
    }

    Map<String, TagReadData> read() throws ReaderException {
        // Keyed by EPC hex, so repeated sightings of a tag in one Read collapse into one entry,
        // and the key set can be compared to a plain set.
        Map<String, TagReadData> m = new TreeMap<String, TagReadData>();
        for (TagReadData t : rd.Read(100))
            m.put(t.EPCHexstr(), t);
        return m;
    }

    static Set<String> set(String... s) {
        return new HashSet<String>(Arrays.asList(s));
    }

    @Test
    public void detectsTheModuleAndReadsItsTags() throws Exception {
        assertTrue(rd instanceof R902Reader);
        rd.paramSet(ParamNames.Reader_Radio_ReadPower, 2600);
        Map<String, TagReadData> m = read();
        assertEquals(set(A, B), m.keySet());
        assertEquals(2, m.get(B).Antenna());
        // The test expects the reported RSSI four below the file's value, which is -54 for A.
        assertEquals(-50 - 4, m.get(A).Rssi());
        assertTrue(m.get(A).ReadCount() > 0);
        int[] hops = (int[]) rd.paramGet(ParamNames.Reader_Region_HopTable);
        // The reported frequency must be one of the hop table's entries.
        assertTrue(Arrays.stream(hops).anyMatch(f -> f == m.get(A).Frequency()));
    }

    @Test
    public void readPlanAntennasAndFilterSelectTags() throws Exception {
        rd.paramSet(ParamNames.Reader_Read_Plan, new SimpleReadPlan(new int[]{2}, TagProtocol.TagProtocolE.Gen2));
        assertEquals(set(B), read().keySet());
        // With both antennas active, the EPC filter alone narrows the read to A.
        rd.paramSet(ParamNames.Reader_Read_Plan, new SimpleReadPlan(new int[]{1, 2}, TagProtocol.TagProtocolE.Gen2, epc(A), null, 1000));
        assertEquals(set(A), read().keySet());
    }

    @Test
    public void writesAndReadsTagMemoryInWordsAndBytes() throws Exception {
        rd.WriteTagMemWords(epc(A), Gen2.MemBankE.USER, 1, new short[]{0x1234, (short) 0xABCD});
        // Word 1 and word 2 hold the written values; words 0 and 3 stay at the file's zeros.
        assertArrayEquals(new short[]{0, 0x1234, (short) 0xABCD, 0}, rd.ReadTagMemWords(epc(A), Gen2.MemBankE.USER, 0, 4));
        rd.WriteTagMemBytes(epc(A), Gen2.MemBankE.USER, 3, new byte[]{0x55});
        // Byte 3 is the low byte of word 1, so 0x55 replaces 0x34. Bytes 2–4 then read 0x12, 0x55,
        // 0xAB.
        assertArrayEquals(new byte[]{0x12, 0x55, (byte) 0xAB}, rd.ReadTagMemBytes(epc(A), Gen2.MemBankE.USER, 2, 3));
    }

    @Test
    public void accessPasswordOpensAProtectedTag() throws Exception {
        try {
            // B has an access password and none is set yet, so the module refuses the write.
            rd.WriteTagMemWords(epc(B), Gen2.MemBankE.USER, 0, new short[]{7});
            fail();
        } catch (ReaderException e) {
            assertEquals(ReaderException.ERROR.OPFAILED_EORROR, e.GetError());
        }
        rd.paramSet(ParamNames.Reader_Gen2_AccessPassword, new Gen2.Gen2Password(0x12345678));
        rd.WriteTagMemWords(epc(B), Gen2.MemBankE.USER, 0, new short[]{7});
        // Word 1 keeps 0x2222 from B's user bank in the file, which shows only word 0 was written.
        assertArrayEquals(new short[]{7, 0x2222}, rd.ReadTagMemWords(epc(B), Gen2.MemBankE.USER, 0, 2));
    }

    @Test
    public void initTagWritesANewEpc() throws Exception {
        rd.InitTag(epc(A), new TagData("AABBCCDD"));
        // Only A's EPC changes; B is still read under its old EPC.
        assertEquals(set("AABBCCDD", B), read().keySet());
    }

    @Test
    public void lockedBankRefusesWrites() throws Exception {
        // Mask and action 0x002 write-lock the user bank.
        rd.LockTag(epc(A), new Gen2.Gen2LockAction(0x002, 0x002));
        try {
            rd.WriteTagMemWords(epc(A), Gen2.MemBankE.USER, 0, new short[]{1});
            fail();
        } catch (ReaderException e) {
            // A locked bank fails as a tag error, unlike the operation failure a wrong password
            // gives.
            assertEquals(ReaderException.ERROR.TAG_EORROR, e.GetError());
        }
    }

    @Test
    public void killNeedsTheKillPassword() throws Exception {
        try {
            rd.KillTag(epc(B), 1);
            fail();
        } catch (ReaderException e) {
            assertEquals(ReaderException.ERROR.OPFAILED_EORROR, e.GetError());
        }
        rd.KillTag(epc(B), 0x87654321);
        // B, killed with the kill password from the file, no longer answers a read.
        assertEquals(set(A), read().keySet());
    }

    @Test
    public void setsAndGetsModuleParameters() throws Exception {
        rd.paramSet(ParamNames.Reader_Radio_ReadPower, 2000);
        assertEquals(2000, rd.paramGet(ParamNames.Reader_Radio_ReadPower));
        rd.paramSet(ParamNames.Reader_Region_Id, Region.RegionE.Europe);
        assertEquals(Region.RegionE.Europe, rd.paramGet(ParamNames.Reader_Region_Id));
        rd.paramSet(ParamNames.Reader_Region_HopTable, new int[]{915250, 902750});
        // The table is set out of order but comes back ascending. Any custom table makes the
        // region read as Unknown.
        assertArrayEquals(new int[]{902750, 915250}, (int[]) rd.paramGet(ParamNames.Reader_Region_HopTable));
        assertEquals(Region.RegionE.Unknown, rd.paramGet(ParamNames.Reader_Region_Id));
        rd.paramSet(ParamNames.Reader_Gen2_Session, Gen2.SessionE.Session2);
        assertEquals(Gen2.SessionE.Session2, rd.paramGet(ParamNames.Reader_Gen2_Session));
        // The port list follows the read plan set in connect; the connected list always reports
        // four ports here.
        assertArrayEquals(new int[]{1, 2}, (int[]) rd.paramGet(ParamNames.Reader_Antenna_PortList));
        assertArrayEquals(new int[]{1, 2, 3, 4}, (int[]) rd.paramGet(ParamNames.Reader_Antenna_ConnectedPortList));
    }

    /** Refusals by the table, by the codec and by the module's error status. */
    @Test
    public void refusedParameters() throws Exception {
        // Each setting must fail with PARAMS_EORROR. Where the refusal comes from differs between
        // them, as the method's comment says.
        for (Object[] set : new Object[][]{{ParamNames.Reader_Antenna_ConnectedPortList, new int[]{1}},
                {ParamNames.Reader_Gen2_Q, new Gen2.DynamicQ()}, {ParamNames.Reader_Region_Id, Region.RegionE.Unknown},
                {ParamNames.Reader_Antenna_PortList, new int[]{5}}}) {
            try {
                rd.paramSet((String) set[0], set[1]);
                fail((String) set[0]);
            } catch (ReaderException e) {
                assertEquals(ReaderException.ERROR.PARAMS_EORROR, e.GetError());
            }
        }
        // The refused port list [5] left the plan's antennas unchanged.
        assertArrayEquals(new int[]{1, 2}, (int[]) rd.paramGet(ParamNames.Reader_Antenna_PortList));
    }

    @Test
    public void gpioOutputsReadBack() throws Exception {
        rd.GPOSet(new GPioPin[]{new GPioPin(2, true)});
        // Pins are numbered from 1, and the returned array is indexed from 0, so pin 2 is at index
        // 1.
        assertTrue(rd.GPIGet()[1].High());
        assertTrue(rd.GpioSet_arm7b(new GPioPin[]{new GPioPin(2, false), new GPioPin(3, true)}));
        GPioPin[] pins = rd.GpioGet_arm7b();
        // Pin 2 is driven low again and pin 3 high, at indices 1 and 2.
        assertFalse(pins[1].High());
        assertTrue(pins[2].High());
    }

    @Test
    public void moduleIpIsSetAndRead() throws Exception {
        rd.SetIP_arm7b("10.0.200.7", "255.255.255.0", "10.0.200.1");
        assertArrayEquals(new String[]{"10.0.200.7", "255.255.255.0", "10.0.200.1"}, rd.GetIP_arm7b());
        // Called only to check that the reset command is accepted.
        rd.ResetModule_arm7b();
    }

    @Test
    public void tagEventsReachListenersUntilDisconnect() throws Exception {
        // Synchronized lists, as the listeners can run on a thread other than the test's.
        final List<TagReadData[]> batches = Collections.synchronizedList(new ArrayList<TagReadData[]>());
        final List<String> status = Collections.synchronizedList(new ArrayList<String>());
        rd.addDataListener(batches::add);
        rd.Eobject().addStatusEventListener(status::add);
        assertTrue(rd.StartTagEvent());
        // Gives the event loop time to deliver at least one batch before disconnecting.
        Thread.sleep(700);
        // DisConnect is what ends tag events here, and it produces the "inventory stopped" status.
        rd.DisConnect();
        assertFalse(batches.isEmpty());
        // Both file tags are on the plan's antennas, so the first batch carries two reads.
        assertEquals(2, batches.get(0).length);
        assertEquals(Arrays.asList("inventory started", "inventory stopped"), status);
    }

    @Test
    public void customCommandAndBootAppAreRefused() throws Exception {
        try {
            // A custom command with null type and parameter is refused as a parameter error rather
            // than sent.
            rd.CustomCmd(epc(A), null, null);
            fail();
        } catch (ReaderException e) {
            assertEquals(ReaderException.ERROR.PARAMS_EORROR, e.GetError());
        }
        try {
            // BootApp is refused the same way for this reader.
            rd.BootApp();
            fail();
        } catch (ReaderException e) {
            assertEquals(ReaderException.ERROR.PARAMS_EORROR, e.GetError());
        }
    }
}
