/*
 * Tests the ThingMagic reader path against one simulator module in "tm" mode that serves the whole
 * class. It listens on a port the system picks and reads three tags from a temporary tag file. The
 * same file is parsed into tags, so expected EPCs, RSSI, antennas and passwords come from the very
 * SimTag objects the simulator serves. Each test opens a new Reader and disconnects it afterwards.
 * Refusals are checked through OpFailedException codes as well as ReaderException error kinds.
 */
package com.norrilin;

import static org.junit.Assert.*;

import com.drarilor.imp.NetPort;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import sim.ModuleSimulator;
import sim.SimTag;

public class ThingMagicReaderTest {
    /**
     * The same type the R902 tests pass; which Reader subclass comes back depends on the module
     * that answers.
     */
    static final ReaderType.ReaderTypeE TYPE = ReaderType.ReaderTypeE.M5E_NA7_ONEANTS;
    /**
     * The first two tags are on antenna 1 and the third on antenna 2. The second has both access
     * and kill passwords; the third has only a kill password.
     */
    static final String TAGS = "epc=E20000172211010118905449 tid=E2801105200074CF0A8B0A01 user=0000000000000000 ant=1 rssi=-52\n"
            + "epc=300833B2DDD9014000000001 tid=E2003412013AFC0011223344 user=1111222233334444 access=12345678 kill=87654321 ant=1 rssi=-61\n"
            + "epc=300833B2DDD9014000000002 tid=E2003412013AFC0011223355 user=AAAABBBBCCCCDDDD kill=0BADF00D ant=2 rssi=-70\n";
    static ModuleSimulator sim;
    static List<SimTag> tags;
    Reader rd;

    @BeforeClass
    public static void startModule() throws Exception {
        File f = File.createTempFile("tags", ".txt");
        // The file is removed when the JVM exits, not when the class ends, because the simulator
        // may keep reading it while it runs.
        f.deleteOnExit();
        Files.write(f.toPath(), TAGS.getBytes("UTF-8"));
        // Set before both load and start, so the expected tags and the served tags come from the
        // same file. stopModule clears it.
        System.setProperty("rfid.tagfile", f.getPath());
        tags = SimTag.load(SimTag.tagFilePath());
        // Port 0 lets the system choose a free port, which sim.port() then reports to connect.
        sim = ModuleSimulator.start(0, "tm");
    }

    @AfterClass
    public static void stopModule() throws Exception {
        sim.close();
        System.clearProperty("rfid.tagfile");
    }

    @Before
    public void connect() throws Exception {
        // The default plan evidently covers antenna 1 only, since the plain read below expects
        // just those tags.
        rd = Reader.Create(new NetPort("127.0.0.1", sim.port()), TYPE);
    }

    @After
    public void disconnect() {
        rd.DisConnect();
    }

    static Gen2.Gen2TagFilter sel(byte[] epc) {
        // Matches the whole EPC from bit 32 of the EPC bank, past the stored CRC and PC.
        return new Gen2.Gen2TagFilter(Gen2.MemBankE.EPC, 32, epc, epc.length * 8);
    }

    static Set<String> epcs(TagReadData[] r) {
        Set<String> s = new HashSet<>();
        for (TagReadData t : r)
            s.add(t.EPCHexstr());
        return s;
    }

    /**
     * Expected EPCs taken from the tag file by antenna; for antenna 1 this is the first two tags.
     */
    static Set<String> epcsOn(int... ants) {
        Set<String> s = new HashSet<>();
        for (SimTag t : tags)
            for (int a : ants)
                if (t.antenna == a)
                    s.add(Functional.bytes_Hexstr(t.epc()));
        return s;
    }

    static void refused(int code, ThrowingRunnableEx r) {
        // Fails the test unless the call throws exactly an OpFailedException, then compares its
        // numeric code.
        OpFailedException e = assertThrows(OpFailedException.class, r::run);
        assertEquals(code, e.Code());
    }

    /**
     * Lets lambdas throw checked exceptions so they fit assertThrows' executable.
     */
    interface ThrowingRunnableEx { void run() throws Throwable; }

    /**
     * The timeout keeps a detection that hangs on a silent peer from stalling the suite.
     */
    @Test(timeout = 20000)
    public void connectDetectsModuleAndSilentPeerIsAnError() throws Exception {
        assertTrue(rd instanceof ThingMagicReader);
        // The server socket accepts connections through its backlog but never answers, so module
        // detection must give up with a ReaderException.
        try (ServerSocket silent = new ServerSocket(0)) {
            assertThrows(ReaderException.class, () -> Reader.Create(new NetPort("127.0.0.1", silent.getLocalPort()), TYPE));
        }
    }

    @Test
    public void readGivesTheTagsOnThePlanAntennas() throws Exception {
        TagReadData[] r = rd.Read(100);
        assertEquals(epcsOn(1), epcs(r));
        for (TagReadData t : r) {
            // Throws AssertionError through indexOf if the reader reports an EPC that is not in
            // the file.
            SimTag s = tags.get(indexOf(t.EPC()));
            assertEquals(s.rssi, t.Rssi());
            assertEquals(s.antenna, t.Antenna());
            assertTrue(t.ReadCount() > 0);
        }
        // Adding antenna 2 brings in the third tag.
        rd.paramSet(ParamNames.Reader_Read_Plan, new SimpleReadPlan(new int[]{1, 2}, TagProtocol.TagProtocolE.Gen2));
        assertEquals(epcsOn(1, 2), epcs(rd.Read(100)));
    }

    static int indexOf(byte[] epc) {
        for (int i = 0; i < tags.size(); i++)
            if (Arrays.equals(tags.get(i).epc(), epc))
                return i;
        throw new AssertionError("unknown EPC");
    }

    @Test
    public void tagEventsReachDataListenersAndStatusListeners() throws Exception {
        Set<String> seen = Collections.synchronizedSet(new HashSet<>());
        List<String> status = Collections.synchronizedList(new ArrayList<>());
        // Released by the first batch, so the test waits only as long as it takes one batch to
        // arrive, up to three seconds.
        CountDownLatch batch = new CountDownLatch(1);
        rd.addDataListener(r -> { seen.addAll(epcs(r)); batch.countDown(); });
        rd.Eobject().addStatusEventListener(status::add);
        assertTrue(rd.StartTagEvent());
        assertTrue(batch.await(3, TimeUnit.SECONDS));
        assertTrue(rd.EndTagEvent());
        // Only antenna 1's tags appear, since the default plan is still in force.
        assertEquals(epcsOn(1), seen);
        assertFalse(status.isEmpty());
    }

    @Test
    public void memoryReadsAndWritesInWordsAndBytes() throws Exception {
        SimTag t = tags.get(0);
        // The expected TID comes straight from the SimTag, independent of the reader.
        byte[] tid = t.read(SimTag.TID, 0, 8, 0);
        assertArrayEquals(Functional.bytes_Short16s(tid), rd.ReadTagMemWords(sel(t.epc()), Gen2.MemBankE.TID, 0, 4));
        // With no filter, the test still expects the first tag's TID.
        assertArrayEquals(tid, rd.ReadTagMemBytes(null, Gen2.MemBankE.TID, 0, 8));
        short[] w = Functional.bytes_Short16s(tags.get(1).epc());
        // Four words of another tag's EPC serve as known, non-zero data to write into the user
        // bank.
        rd.WriteTagMemWords(sel(t.epc()), Gen2.MemBankE.USER, 0, Arrays.copyOf(w, 4));
        assertArrayEquals(Arrays.copyOf(w, 4), rd.ReadTagMemWords(sel(t.epc()), Gen2.MemBankE.USER, 0, 4));
        // Byte address 3 is odd, so the five bytes start in the low half of word 1 and cross word
        // boundaries.
        rd.WriteTagMemBytes(sel(t.epc()), Gen2.MemBankE.USER, 3, Arrays.copyOf(tid, 5));
        assertArrayEquals(Arrays.copyOf(tid, 5), rd.ReadTagMemBytes(sel(t.epc()), Gen2.MemBankE.USER, 3, 5));
    }

    @Test
    public void initTagWritesANewEpcSeenByTheNextRead() throws Exception {
        // The clone keeps old intact for the filter and the later check; XOR with 0x5A changes the
        // last EPC byte.
        byte[] old = tags.get(0).epc(), epc = old.clone();
        epc[epc.length - 1] ^= 0x5A;
        rd.InitTag(sel(old), new TagData(epc));
        // The next read must show the new EPC and not the old one, so InitTag has replaced the EPC
        // rather than added a tag.
        Set<String> r = epcs(rd.Read(60));
        assertTrue(r.contains(Functional.bytes_Hexstr(epc)));
        assertFalse(r.contains(Functional.bytes_Hexstr(old)));
    }

    @Test
    public void lockRefusesAWriteAndKillRemovesTheTag() throws Exception {
        byte[] epc = tags.get(0).epc();
        rd.LockTag(sel(epc), new Gen2.Gen2LockAction(0x002, 0x002)); // user bank: write lock
        // The write is refused with the code the test expects for a locked bank.
        refused(1538, () -> rd.WriteTagMemWords(sel(epc), Gen2.MemBankE.USER, 0, new short[]{1}));
        SimTag k = tags.get(1);
        assertTrue(epcs(rd.Read(60)).contains(Functional.bytes_Hexstr(k.epc())));
        // killPassword comes from the tag file, so the kill succeeds and the tag drops out of
        // later reads.
        rd.KillTag(sel(k.epc()), k.killPassword());
        assertFalse(epcs(rd.Read(60)).contains(Functional.bytes_Hexstr(k.epc())));
    }

    @Test
    public void paramsSetAndGetAndRefuseReadOnlyUnknownAndWrongType() throws Exception {
        // Each pair is set and then read back. The assertion message is the parameter name, so a
        // failure names the setting.
        Object[][] vals = {{ParamNames.Reader_Radio_ReadPower, 2000}, {ParamNames.Reader_Radio_WritePower, 1500},
                {ParamNames.Reader_Gen2_Session, Gen2.SessionE.Session2}, {ParamNames.Reader_Gen2_Target, Gen2.TargetE.B},
                {ParamNames.Reader_Gen2_TagEncoding, Gen2.TagEncodingE.M2}, {ParamNames.Reader_Gen2_Tari, Gen2.TariE.TARI_12_5US},
                {ParamNames.Reader_Gen2_BLF, 640}, {ParamNames.Reader_Gen2_WriteMode, Gen2.WriteModeE.BLOCK_ONLY},
                {ParamNames.Reader_Antenna_CheckPort, true}, {ParamNames.Reader_CommandTimeout, 2000},
                {ParamNames.Reader_Tagop_Protocol, TagProtocol.TagProtocolE.ISO18000_6B}, {ParamNames.InitMode_POWER, "30"}};
        for (Object[] v : vals) {
            rd.paramSet((String) v[0], v[1]);
            assertEquals((String) v[0], v[1], rd.paramGet((String) v[0]));
        }
        int[] hops = (int[]) rd.paramGet(ParamNames.Reader_Region_HopTable);
        rd.paramSet(ParamNames.Reader_Region_Id, Region.RegionE.Europe);
        assertEquals(Region.RegionE.Europe, rd.paramGet(ParamNames.Reader_Region_Id));
        // Changing the region to Europe must change the hop table from what it was before.
        assertFalse(Arrays.equals(hops, (int[]) rd.paramGet(ParamNames.Reader_Region_HopTable)));
        rd.paramSet(ParamNames.Reader_Gen2_Q, new Gen2.StaticQ(4));
        assertEquals(4, ((Gen2.StaticQ) rd.paramGet(ParamNames.Reader_Gen2_Q)).initialQ);
        // Only the type is checked, since the temperature value is not fixed.
        assertTrue(rd.paramGet(ParamNames.Reader_Radio_Temperature) instanceof Integer);
        String[] bad = {ParamNames.Reader_Radio_PowerMax, "/reader/none", ParamNames.Reader_Radio_ReadPower};
        for (String n : bad) {
            // The first two names fail with the value 1 (a read-only name and an unknown one);
            // ReadPower is given the string "high", so its failure is about the value's type.
            ReaderException e = assertThrows(ReaderException.class, () -> rd.paramSet(n, n.equals(bad[2]) ? "high" : 1));
            assertEquals(ReaderException.ERROR.PARAMS_EORROR, e.GetError());
        }
        // Sets the reader's hwdtls_ fields directly before the per-port power list is set.
        rd.hwdtls_.isGpioCants = true;
        rd.hwdtls_.GpioCants = 2;
        rd.paramSet(ParamNames.Reader_Radio_PortPowerList, new AntPower[]{new AntPower(1, 2000, 1800), new AntPower(2, 2000, 1800)});
        AntPower[] ap = (AntPower[]) rd.paramGet(ParamNames.Reader_Radio_PortPowerList);
        assertEquals(2, ap.length);
        assertEquals(1, ap[0].antid);
        assertEquals(2, ap[1].antid);
        // The list keeps its order by antenna, and each entry keeps its own write power.
        assertEquals(1800, ap[1].writePower);
    }

    @Test
    public void gpioAndArm7bCalls() throws Exception {
        rd.GPOSet(new GPioPin[]{new GPioPin(1, true)});
        // Pin 1 is reported at index 0.
        assertTrue(rd.GPIGet()[0].High());
        assertTrue(rd.GpioSet_arm7b(new GPioPin[]{new GPioPin(2, true)}));
        assertTrue(rd.GpioGet_arm7b()[1].High());
        String[] ip = {"10.0.0.7", "255.255.0.0", "10.0.0.1"};
        rd.SetIP_arm7b(ip[0], ip[1], ip[2]);
        assertArrayEquals(ip, rd.GetIP_arm7b());
        // An octet of 300 cannot be a valid address, and the refusal carries code 1025.
        refused(1025, () -> rd.SetIP_arm7b("300.0.0.7", ip[1], ip[2]));
    }

    @Test
    public void customCmdChangesAreaPasswordAndBootAppRunsAfterReset() throws Exception {
        SimTag t = tags.get(1);
        // The access password comes from the tag file as four bytes. pwd is the new area password,
        // and none is the alternative tried in the refused lock.
        byte[] ap = Functional.Int_To_bytes(t.accessPassword()), pwd = {1, 2, 3, 4}, none = new byte[4];
        Custom.KUNRUI_CustomParam p = new Custom().new KUNRUI_CustomParam();
        p.Set_ChangeAreaPwd((short) 1000, ap, (byte) 1, pwd, none, null);
        Custom.KUNRUI_CustomResult r = (Custom.KUNRUI_CustomResult) rd.CustomCmd(sel(t.epc()), Custom.CustomCmdType.KUNRUI_ChangeAreaPwd, p);
        // The result identifies the tag that answered by its EPC.
        assertArrayEquals(t.epc(), r.epcid);
        p.Set_ChangeAreaLock((short) 1000, ap, (byte) 1, (short) 1, none, null);
        // With none in place of the pwd just set, the area lock is refused with code 1539. With
        // pwd it succeeds.
        refused(1539, () -> rd.CustomCmd(sel(t.epc()), Custom.CustomCmdType.KUNRUI_ChangeAreaLock, p));
        p.Set_ChangeAreaLock((short) 1000, ap, (byte) 1, (short) 1, pwd, null);
        assertNotNull(rd.CustomCmd(sel(t.epc()), Custom.CustomCmdType.KUNRUI_ChangeAreaLock, p));
        rd.ResetModule_arm7b();
        // After the reset, reads fail until BootApp runs.
        assertThrows(ReaderException.class, () -> rd.Read(20));
        rd.BootApp();
        // Once booted, the reader reads antenna 1's tags again under the default plan.
        assertEquals(epcsOn(1), epcs(rd.Read(40)));
    }

    @Test
    public void disconnectEndsTheSession() throws Exception {
        // The test disconnects early; @After disconnects again, so a second DisConnect must not
        // throw.
        rd.DisConnect();
        assertThrows(ReaderException.class, () -> rd.Read(20));
    }

    @Test
    public void wrongPasswordsAreRefused() throws Exception {
        SimTag t = tags.get(1);
        short[] w = {0x1234};
        // No access password has been set for this reader, so the write to the protected tag is
        // refused.
        refused(1539, () -> rd.WriteTagMemWords(sel(t.epc()), Gen2.MemBankE.USER, 0, w));
        rd.paramSet(ParamNames.Reader_Gen2_AccessPassword, new Gen2.Gen2Password(t.accessPassword()));
        rd.WriteTagMemWords(sel(t.epc()), Gen2.MemBankE.USER, 0, w);
        assertArrayEquals(w, rd.ReadTagMemWords(sel(t.epc()), Gen2.MemBankE.USER, 0, 1));
        // The bitwise complement always differs from the real kill password, so the kill is
        // refused and the tag is still read.
        refused(1539, () -> rd.KillTag(sel(t.epc()), ~t.killPassword()));
        assertTrue(epcs(rd.Read(40)).contains(Functional.bytes_Hexstr(t.epc())));
    }

    @Test
    public void filterSelectingNoTag() throws Exception {
        byte[] none = tags.get(0).epc().clone();
        // Flipping bit 0 of the first EPC byte gives an EPC that none of the file's tags has.
        none[0] ^= 0x01;
        // A memory read that selects no tag fails with code 1024.
        refused(1024, () -> rd.ReadTagMemBytes(sel(none), Gen2.MemBankE.TID, 0, 2));
        rd.paramSet(ParamNames.Reader_Read_Plan, new SimpleReadPlan(new int[]{1, 2}, TagProtocol.TagProtocolE.Gen2, sel(none), null, 1000));
        // A read whose filter matches nothing returns an empty array rather than throwing.
        assertEquals(0, rd.Read(40).length);
    }
}
