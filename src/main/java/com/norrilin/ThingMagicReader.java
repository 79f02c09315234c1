/*
 * Adapts a reader built on the com.thingmagic library to this package's Reader API. Each operation
 * converts this package's filters, tag data, lock actions, tag ops, GPIO pins and enum values into
 * library types, calls the single library reader held in tmReader, and converts the results back.
 * InitMrdr must run first, because it creates and connects that library reader and every later
 * call goes through it. Library exceptions are caught at each call and passed to the exception
 * overload of Convert_Type, which rethrows them as this package's exception types. Parameters are
 * registered in InitParams as get/set actions that forward to the library, and inventory events
 * are repackaged and sent on through the shared event source eso.
 */
package com.norrilin;

import com.drarilor.inf.Communication;
import com.thingmagic.SLBthReader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Implements the protected double-underscore hooks and the arm7b methods of Reader by delegation
 * to tmReader. Between construction and InitMrdr, tmReader is null, so InitMrdr is a precondition
 * for every other method here except DisConnect, addDataListener, removeDataListener and Eobject.
 */
public class ThingMagicReader extends Reader {
    /**
     * Library reader created by InitMrdr from the Communication object; it stays null until then,
     * which is why DisConnect tests it before calling destroy.
     */
    com.thingmagic.Reader tmReader = null;
    /**
     * Event source returned by Eobject; the listener installed in InitMrdr pushes converted tag
     * arrays and status events through it, so it has to exist from construction onward.
     */
    EventSourceObject eso = new EventSourceObject();

    /**
     * Forward maps (this package's enums to library enums) are read by the conversions and the
     * parameter Set actions. This first map is created in its field initializer, which runs before
     * the constructor body puts its two entries; the others are created inside the constructor.
     */
    Map<Gen2.DivideRatioE, com.thingmagic.Gen2.DivideRatio> DivideRatioToThingmagicMap = new HashMap<>();
    Map<Gen2.MemBankE, com.thingmagic.Gen2.Bank> BankToThingmagicMap;
    Map<Gen2.SessionE, com.thingmagic.Gen2.Session> SessionToThingmagicMap;
    Map<Gen2.TagEncodingE, com.thingmagic.Gen2.TagEncoding> TagEncodingToThingmagicMap;
    Map<Gen2.TargetE, com.thingmagic.Gen2.Target> TargetToThingmagicMap;
    Map<Gen2.WriteModeE, com.thingmagic.Gen2.WriteMode> WriteModeToThingmagicMap;
    Map<Region.RegionE, com.thingmagic.Reader.Region> RegionToThingmagicMap;
    Map<TagProtocol.TagProtocolE, com.thingmagic.TagProtocol> TagProtocolToThingmagicMap;
    Map<Gen2.TariE, com.thingmagic.Gen2.Tari> TariToThingmagicMap;

    /**
     * Reverse maps (library enums to this package's enums) are read by the parameter Get actions.
     * A library value with no entry makes get return null, and that null is what the Get action
     * hands back.
     */
    Map<com.thingmagic.Gen2.DivideRatio, Gen2.DivideRatioE> DivideRatioToModuleMap;
    Map<com.thingmagic.Gen2.Bank, Gen2.MemBankE> BankToModuleMap;
    Map<com.thingmagic.Gen2.Session, Gen2.SessionE> SessionToModuleMap;
    Map<com.thingmagic.Gen2.TagEncoding, Gen2.TagEncodingE> TagEncodingToModuleMap;
    Map<com.thingmagic.Gen2.Target, Gen2.TargetE> TargetToModuleMap;
    Map<com.thingmagic.Gen2.WriteMode, Gen2.WriteModeE> WriteModeToModuleMap;
    Map<com.thingmagic.Reader.Region, Region.RegionE> RegionToModuleMap;
    Map<com.thingmagic.TagProtocol, TagProtocol.TagProtocolE> TagProtocolToModuleMap;
    /**
     * Reverse Tari map, read only by the Tari Get action.
     */
    Map<com.thingmagic.Gen2.Tari, Gen2.TariE> TariToModuleMap;

    /**
     * Fills every forward map and its reverse twin with the same pairs inverted, then registers
     * the parameters. A new enum constant needs an entry in both directions, or Set sends null to
     * the library for it while Get returns null for it.
     */
    public ThingMagicReader() {
        DivideRatioToThingmagicMap.put(Gen2.DivideRatioE.DR64_3, com.thingmagic.Gen2.DivideRatio.DR64_3);
        DivideRatioToThingmagicMap.put(Gen2.DivideRatioE.DR8, com.thingmagic.Gen2.DivideRatio.DR8);

        BankToThingmagicMap = new HashMap<>();
        BankToThingmagicMap.put(Gen2.MemBankE.EPC, com.thingmagic.Gen2.Bank.EPC);
        BankToThingmagicMap.put(Gen2.MemBankE.RESERVED, com.thingmagic.Gen2.Bank.RESERVED);
        BankToThingmagicMap.put(Gen2.MemBankE.TID, com.thingmagic.Gen2.Bank.TID);
        BankToThingmagicMap.put(Gen2.MemBankE.USER, com.thingmagic.Gen2.Bank.USER);

        SessionToThingmagicMap = new HashMap<>();
        SessionToThingmagicMap.put(Gen2.SessionE.Session0, com.thingmagic.Gen2.Session.S0);
        SessionToThingmagicMap.put(Gen2.SessionE.Session1, com.thingmagic.Gen2.Session.S1);
        SessionToThingmagicMap.put(Gen2.SessionE.Session2, com.thingmagic.Gen2.Session.S2);
        SessionToThingmagicMap.put(Gen2.SessionE.Session3, com.thingmagic.Gen2.Session.S3);

        TagEncodingToThingmagicMap = new HashMap<>();
        TagEncodingToThingmagicMap.put(Gen2.TagEncodingE.FM0, com.thingmagic.Gen2.TagEncoding.FM0);
        TagEncodingToThingmagicMap.put(Gen2.TagEncodingE.M2, com.thingmagic.Gen2.TagEncoding.M2);
        TagEncodingToThingmagicMap.put(Gen2.TagEncodingE.M4, com.thingmagic.Gen2.TagEncoding.M4);
        TagEncodingToThingmagicMap.put(Gen2.TagEncodingE.M8, com.thingmagic.Gen2.TagEncoding.M8);

        TargetToThingmagicMap = new HashMap<>();
        TargetToThingmagicMap.put(Gen2.TargetE.A, com.thingmagic.Gen2.Target.A);
        TargetToThingmagicMap.put(Gen2.TargetE.AB, com.thingmagic.Gen2.Target.AB);
        TargetToThingmagicMap.put(Gen2.TargetE.B, com.thingmagic.Gen2.Target.B);
        TargetToThingmagicMap.put(Gen2.TargetE.BA, com.thingmagic.Gen2.Target.BA);

        WriteModeToThingmagicMap = new HashMap<>();
        WriteModeToThingmagicMap.put(Gen2.WriteModeE.BLOCK_ONLY, com.thingmagic.Gen2.WriteMode.BLOCK_ONLY);
        WriteModeToThingmagicMap.put(Gen2.WriteModeE.WORD_ONLY, com.thingmagic.Gen2.WriteMode.WORD_ONLY);

        RegionToThingmagicMap = new HashMap<>();
        // Region names differ between the two enums: China pairs with PRC and Europe with EU. The
        // reverse entries further down must use the same pairs, and only these four regions are
        // mapped in either direction.
        RegionToThingmagicMap.put(Region.RegionE.China, com.thingmagic.Reader.Region.PRC);
        RegionToThingmagicMap.put(Region.RegionE.Europe, com.thingmagic.Reader.Region.EU);
        RegionToThingmagicMap.put(Region.RegionE.Korea, com.thingmagic.Reader.Region.KR);
        RegionToThingmagicMap.put(Region.RegionE.NA, com.thingmagic.Reader.Region.NA);

        TagProtocolToThingmagicMap = new HashMap<>();
        // Only two protocols are mapped, so a read plan or Tagop_Protocol value other than Gen2
        // and ISO18000_6B reaches the library as null.
        TagProtocolToThingmagicMap.put(TagProtocol.TagProtocolE.Gen2, com.thingmagic.TagProtocol.GEN2);
        TagProtocolToThingmagicMap.put(TagProtocol.TagProtocolE.ISO18000_6B, com.thingmagic.TagProtocol.ISO180006B);

        TariToThingmagicMap = new HashMap<>();
        TariToThingmagicMap.put(Gen2.TariE.TARI_12_5US, com.thingmagic.Gen2.Tari.TARI_12_5US);
        TariToThingmagicMap.put(Gen2.TariE.TARI_25US, com.thingmagic.Gen2.Tari.TARI_25US);
        TariToThingmagicMap.put(Gen2.TariE.TARI_6_25US, com.thingmagic.Gen2.Tari.TARI_6_25US);

        // The reverse maps are allocated here and filled below with exactly the forward pairs
        // turned around.
        DivideRatioToModuleMap = new HashMap<>();
        BankToModuleMap = new HashMap<>();
        SessionToModuleMap = new HashMap<>();
        TagEncodingToModuleMap = new HashMap<>();
        TargetToModuleMap = new HashMap<>();
        WriteModeToModuleMap = new HashMap<>();
        RegionToModuleMap = new HashMap<>();
        TagProtocolToModuleMap = new HashMap<>();
        TariToModuleMap = new HashMap<>();

        DivideRatioToModuleMap.put(com.thingmagic.Gen2.DivideRatio.DR64_3, Gen2.DivideRatioE.DR64_3);
        DivideRatioToModuleMap.put(com.thingmagic.Gen2.DivideRatio.DR8, Gen2.DivideRatioE.DR8);

        BankToModuleMap.put(com.thingmagic.Gen2.Bank.EPC, Gen2.MemBankE.EPC);
        BankToModuleMap.put(com.thingmagic.Gen2.Bank.RESERVED, Gen2.MemBankE.RESERVED);
        BankToModuleMap.put(com.thingmagic.Gen2.Bank.TID, Gen2.MemBankE.TID);
        BankToModuleMap.put(com.thingmagic.Gen2.Bank.USER, Gen2.MemBankE.USER);

        SessionToModuleMap.put(com.thingmagic.Gen2.Session.S0, Gen2.SessionE.Session0);
        SessionToModuleMap.put(com.thingmagic.Gen2.Session.S1, Gen2.SessionE.Session1);
        SessionToModuleMap.put(com.thingmagic.Gen2.Session.S2, Gen2.SessionE.Session2);
        SessionToModuleMap.put(com.thingmagic.Gen2.Session.S3, Gen2.SessionE.Session3);

        TagEncodingToModuleMap.put(com.thingmagic.Gen2.TagEncoding.FM0, Gen2.TagEncodingE.FM0);
        TagEncodingToModuleMap.put(com.thingmagic.Gen2.TagEncoding.M2, Gen2.TagEncodingE.M2);
        TagEncodingToModuleMap.put(com.thingmagic.Gen2.TagEncoding.M4, Gen2.TagEncodingE.M4);
        TagEncodingToModuleMap.put(com.thingmagic.Gen2.TagEncoding.M8, Gen2.TagEncodingE.M8);

        TargetToModuleMap.put(com.thingmagic.Gen2.Target.A, Gen2.TargetE.A);
        TargetToModuleMap.put(com.thingmagic.Gen2.Target.AB, Gen2.TargetE.AB);
        TargetToModuleMap.put(com.thingmagic.Gen2.Target.B, Gen2.TargetE.B);
        TargetToModuleMap.put(com.thingmagic.Gen2.Target.BA, Gen2.TargetE.BA);

        WriteModeToModuleMap.put(com.thingmagic.Gen2.WriteMode.BLOCK_ONLY, Gen2.WriteModeE.BLOCK_ONLY);
        WriteModeToModuleMap.put(com.thingmagic.Gen2.WriteMode.WORD_ONLY, Gen2.WriteModeE.WORD_ONLY);

        RegionToModuleMap.put(com.thingmagic.Reader.Region.EU, Region.RegionE.Europe);
        RegionToModuleMap.put(com.thingmagic.Reader.Region.KR, Region.RegionE.Korea);
        RegionToModuleMap.put(com.thingmagic.Reader.Region.NA, Region.RegionE.NA);
        RegionToModuleMap.put(com.thingmagic.Reader.Region.PRC, Region.RegionE.China);

        TagProtocolToModuleMap.put(com.thingmagic.TagProtocol.GEN2, TagProtocol.TagProtocolE.Gen2);
        TagProtocolToModuleMap.put(com.thingmagic.TagProtocol.ISO180006B, TagProtocol.TagProtocolE.ISO18000_6B);

        TariToModuleMap.put(com.thingmagic.Gen2.Tari.TARI_12_5US, Gen2.TariE.TARI_12_5US);
        TariToModuleMap.put(com.thingmagic.Gen2.Tari.TARI_25US, Gen2.TariE.TARI_25US);
        TariToModuleMap.put(com.thingmagic.Gen2.Tari.TARI_6_25US, Gen2.TariE.TARI_6_25US);

        // Runs last, so every map above is filled before any registered action can look one up.
        // The actions capture this instance and read the maps and tmReader only when they are
        // called, which is why they can be registered before InitMrdr creates the reader.
        this.InitParams();
    }

    /**
     * Translates a library exception into this package's hierarchy by matching substrings of its
     * fully qualified class name rather than using instanceof. Coded errors become
     * OpFailedException, communication errors become CommunicationException with PORT_OP_EORROR,
     * and parse errors become CommunicationException with COMMUNICATION_DATA_EORROR and the fixed
     * message "need_reset". Fatal errors become SeriousException. If no name matches, it returns
     * without throwing, and every caller then carries on with its fallback value.
     */
    private void Convert_Type(com.thingmagic.ReaderException tmrex) throws ReaderException{
        // The specific names are tested before the plain ReaderException test at the end, so each
        // recognised subclass gets its own category. The last test catches the base class and any
        // other class whose name contains ReaderException, giving UNDEFINE_EORROR.
        if(tmrex.getClass().getName().contains("ReaderCodeException")) {
            // The cast relies on the name check alone. The code goes to Get_ERROR for the category
            // and is also passed unchanged to OpFailedException, so callers can still read the raw
            // value.
            int code = ((com.thingmagic.ReaderCodeException) tmrex).getCode();
            throw new OpFailedException(this.Get_ERROR(code), code, tmrex.getMessage());
        }
        else if(tmrex.getClass().getName().contains("ReaderCommException"))
            throw new com.drarilor.inf.CommunicationException(ReaderException.ERROR.PORT_OP_EORROR, tmrex.getMessage());
        else if(tmrex.getClass().getName().contains("ReaderParseException"))
            throw new com.drarilor.inf.CommunicationException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR, "need_reset");
        else if(tmrex.getClass().getName().contains("ReaderFatalException"))
            throw new com.norrilin.SeriousException(ReaderException.ERROR.SERIOUS_EORROR, tmrex.getMessage());
        else if(tmrex.getClass().getName().contains("ReaderException"))
            throw new ReaderException(ReaderException.ERROR.UNDEFINE_EORROR, tmrex.getMessage());
    }

    /**
     * Maps a numeric code from a library ReaderCodeException to an error category by exact case
     * match; unlisted codes fall through to UNDEFINE_EORROR. For example, 1038 returns
     * OPFAILED_EORROR, while 1037, which sits between listed codes but is not listed itself,
     * returns UNDEFINE_EORROR.
     */
    private ReaderException.ERROR Get_ERROR(int code) {
        switch (code) {
            case 256:
            case 257:
            case 258:
            case 259:
            case 260:
            case 261:
            case 262:
            case 265:
            case 266:
            case 512:
            case 513:
            case 768:
            case 769:
                return ReaderException.ERROR.COMMUNICATION_DATA_EORROR;
            // Codes 770 to 774 here and 1280 to 1285 further down are separate case groups that
            // both return HARDWAREALERT_EORROR.
            case 770:
            case 771:
            case 772:
            case 773:
            case 774:
                return ReaderException.ERROR.HARDWAREALERT_EORROR;
            // The operation-failed group is not contiguous. 1024 to 1036, 1038 and 1039 are
            // listed, 1037 and 1040 to 1055 are absent, and 1056, 1059, 1060, 1067, 1071 and 1072
            // are listed singly.
            case 1024:
            case 1025:
            case 1026:
            case 1027:
            case 1028:
            case 1029:
            case 1030:
            case 1031:
            case 1032:
            case 1033:
            case 1034:
            case 1035:
            case 1036:
            case 1038:
            case 1039:
            case 1056:
            case 1059:
            case 1060:
            case 1067:
            case 1071:
            case 1072:
                return ReaderException.ERROR.OPFAILED_EORROR;
            case 1280:
            case 1281:
            case 1282:
            case 1283:
            case 1284:
            case 1285:
                return ReaderException.ERROR.HARDWAREALERT_EORROR;
            // 1536 to 1539 are the only codes reported as TAG_EORROR.
            case 1536:
            case 1537:
            case 1538:
            case 1539:
                return ReaderException.ERROR.TAG_EORROR;
            // 32512 and 32513 give SERIOUS_EORROR, the same category a ReaderFatalException gets
            // in Convert_Type, although coded errors are still thrown as OpFailedException.
            case 32512:
            case 32513:
                return ReaderException.ERROR.SERIOUS_EORROR;
        }
        return ReaderException.ERROR.UNDEFINE_EORROR;
    }

    /**
     * Recognises filters by exact class-name comparison, so only Gen2.Gen2TagFilter and
     * ISO180006B.ISO6BTagFilter themselves are converted. Any other filter, including a subclass
     * of either, gives null, which callers pass on to the library just as they do when no filter
     * was given.
     */
    private com.thingmagic.TagFilter Convert_Type(TagFilter tf){
        com.thingmagic.TagFilter tmtf = null;
        if(tf.getClass().getName().equals("com.norrilin.Gen2$Gen2TagFilter")){
            Gen2.Gen2TagFilter g2tf = (Gen2.Gen2TagFilter)tf;
            // GetAttribe is cast to Gen2.MemBankE and looked up in the forward bank map; a bank
            // missing from the map puts a null bank into the Select.
            com.thingmagic.Gen2.Bank tmbank = this.BankToThingmagicMap.get((Gen2.MemBankE) g2tf.GetAttribe());
            // The invert flag, address, length and data pass straight through, with no unit
            // conversion between the two filter types.
            tmtf = new com.thingmagic.Gen2.Select(g2tf.Invert(), tmbank, g2tf.Filteraddress(), g2tf.Filterlength(), g2tf.FilterData());
        }
        else if(tf.getClass().getName().equals("com.norrilin.ISO180006B$ISO6BTagFilter")){
            ISO180006B.ISO6BTagFilter isotf = (ISO180006B.ISO6BTagFilter)tf;
            // An ISO 18000-6B filter carries only its data, wrapped as library ISO tag data.
            tmtf = new com.thingmagic.Iso180006b.TagData(isotf.data);
        }
        return tmtf;
    }

    /**
     * Only td.Epc() is copied into the library tag data, so td must be non-null. InitTag__ relies
     * on this to supply the new EPC.
     */
    private com.thingmagic.TagData Convert_Type(TagData td){
        return new com.thingmagic.TagData(td.Epc());
    }

    /**
     * A Gen2LockAction, matched by exact class name, becomes a library Gen2 lock action built from
     * its mask and action. Every other action is cast to ISO180006B.LockAction and converted from
     * its address, so a type that is neither throws ClassCastException.
     */
    private com.thingmagic.TagLockAction Convert_Type(TagLockAction tla){
        com.thingmagic.TagLockAction tmtla;
        if(tla.getClass().getName().equals("com.norrilin.Gen2$Gen2LockAction")){
            Gen2.Gen2LockAction g2la = (Gen2.Gen2LockAction)tla;
            tmtla = new com.thingmagic.Gen2.LockAction(g2la.mask, g2la.action);
        }
        else{
            ISO180006B.LockAction isola = (ISO180006B.LockAction)tla;
            tmtla = new com.thingmagic.Iso180006b.LockAction(isola.address);
        }
        return tmtla;
    }

    /**
     * Copies a library read result field by field, in constructor order: EPC bytes, antenna, read
     * count, RSSI, frequency, time and read data. A ReaderException from the TagReadData
     * constructor is not a library exception, so it passes through read__ unconverted.
     */
    private TagReadData Convert_Type(com.thingmagic.TagReadData tmtrd) throws ReaderException{
        return new TagReadData(tmtrd.getTag().epcBytes(), tmtrd.getAntenna(),
                tmtrd.getReadCount(), tmtrd.getRssi(), tmtrd.getFrequency(),
                tmtrd.getTime(), tmtrd.getData());
    }

    /**
     * Pin conversion in either direction copies the id and high flag unchanged; no renumbering
     * happens between the two pin types.
     */
    private GPioPin Convert_Type(com.thingmagic.Reader.GpioPin tmgp){
        return new GPioPin(tmgp.id, tmgp.high);
    }

    private com.thingmagic.Reader.GpioPin Convert_Type(GPioPin gpin){
        return new com.thingmagic.Reader.GpioPin(gpin.ID(), gpin.High());
    }

    /**
     * Matches the op with instanceof in the order below, so a subclass is converted as the first
     * listed type it extends. BlockPermaLock, BlockWrite, Kill and Lock assign op and reach the
     * final return, while ReadData, WriteData and WriteTag return directly; both routes give the
     * same result. Any op type not listed returns null.
     */
    private com.thingmagic.TagOp Convert_Type(TagOp top){
        com.thingmagic.TagOp op = null;
        if(top instanceof Gen2.BlockPermaLock){
            Gen2.BlockPermaLock bpl = (Gen2.BlockPermaLock)top;
            // The bank goes through the forward bank map, as everywhere in this class. The
            // read-lock flag, block pointer, block range and mask are passed unchanged.
            op = new com.thingmagic.Gen2.BlockPermaLock(BankToThingmagicMap.get(
                    bpl.Bank), bpl.ReadLock, bpl.BlockPtr,
                    bpl.BlockRange, bpl.Mask);
        }
        else if(top instanceof Gen2.BlockWrite){
            Gen2.BlockWrite bw = (Gen2.BlockWrite)top;
            op = new com.thingmagic.Gen2.BlockWrite(BankToThingmagicMap.get(bw.Bank),
                    bw.WordPtr, bw.WordCount, bw.Data);
        }
        else if(top instanceof Gen2.Kill){
            Gen2.Kill ki = (Gen2.Kill)top;
            op = new com.thingmagic.Gen2.Kill(ki.KillPassword);
        }
        else if(top instanceof Gen2.Lock){
            Gen2.Lock lo = (Gen2.Lock)top;
            // The lock action is converted by the lock-action overload and then cast to the Gen2
            // library type. A Gen2.Lock holding an ISO 18000-6B lock action therefore throws
            // ClassCastException at this cast.
            op = new com.thingmagic.Gen2.Lock(lo.AccessPassword,
                    (com.thingmagic.Gen2.LockAction) this.Convert_Type(lo.Action));
        }
        else if(top instanceof Gen2.ReadData){
            Gen2.ReadData rd = (Gen2.ReadData)top;
            // Len is narrowed to byte, so lengths 0 to 127 pass unchanged but a length of 200
            // arrives as -56.
            return new com.thingmagic.Gen2.ReadData(BankToThingmagicMap.get(rd.Bank),
                    rd.WordAddress, (byte)rd.Len);
        }
        else if(top instanceof Gen2.WriteData){
            Gen2.WriteData wd = (Gen2.WriteData)top;
            return new com.thingmagic.Gen2.WriteData(BankToThingmagicMap.get(wd.Bank),
                    wd.WordAddress, wd.Data);
        }
        else if(top instanceof Gen2.WriteTag){
            Gen2.WriteTag wt = (Gen2.WriteTag)top;
            // Only the EPC inside wt.Epc is used, wrapped as library Gen2 tag data.
            return new com.thingmagic.Gen2.WriteTag(new com.thingmagic.Gen2.TagData(wt.Epc.Epc()));
        }

        return op;
    }

    /**
     * Does nothing before InitMrdr has created a library reader; otherwise it destroys it, and
     * tmReader keeps its reference afterwards.
     */
    @Override
    public void DisConnect() {
        if (tmReader != null)
            tmReader.destroy();
    }

    /**
     * Chooses a URI from the address and reader type, creates the library reader through the
     * Communication object, installs the inventory listener, connects, and then applies the
     * antenna port map that the type needs. Any library exception, including one rethrown from the
     * antenna blocks, is converted once by the outer catch.
     */
    @Override
    protected void InitMrdr(ReaderType.ReaderTypeE type, Communication comm) throws ReaderException {
        try {
            String path = comm.Comm_GetAddr();
            if (path.toLowerCase().indexOf("com") >= 0) {
                comm.Comm_SetParam("URI", "eapi:///" + path);
                tmReader = com.thingmagic.Reader.create(comm, type);
                // The baud rate is 115200 for every serial type except M5E_NA7_ONEANTS, which gets
                // 9600. It is set after create and before connect.
                int bd = 115200;
                if (type == ReaderType.ReaderTypeE.M5E_NA7_ONEANTS)
                    bd = 9600;
                tmReader.paramSet("/reader/baudRate", bd);
            } else if (type == ReaderType.ReaderTypeE.M45_FOURANTS) {
                comm.Comm_SetParam("URI", "tmr://" + path + "/");
                tmReader = com.thingmagic.Reader.create(comm, type);
            } else {
                comm.Comm_SetParam("URI", "eapi:///" + path);
                tmReader = com.thingmagic.Reader.create(comm, type);
            }
            // The listener is attached before connect, so it is in place when the library starts
            // raising events. It turns inventory batches into TagReadData arrays and forwards
            // String-sourced events as status notifications.
            tmReader.Eobject().addDataEventListener(new DataEventListener(){
                public void fireCusEvent(DataEvent e) {
                    // The source class is compared exactly; a source that is neither this
                    // inventory class nor String is ignored.
                    if (e.getSource().getClass() == SLBthReader.SLBTagsInvenInfo.class) {
                        SLBthReader.SLBTagsInvenInfo rtif = (SLBthReader.SLBTagsInvenInfo) e.getSource();
                        // An empty batch sends nothing, so listeners never receive a zero-length
                        // array.
                        if (rtif.Count() > 0) {
                            TagReadData[] trds = new TagReadData[rtif.Count()];
                            for (int i = 0; i < rtif.Count(); i++) {
                                SLBthReader.SLBTaginfo tag = rtif.getTag(i);
                                try {
                                    // ReadOption 0 takes the EPC, RSSI, frequency and embedded
                                    // data from each tag. Any other option fills every slot from
                                    // the batch-level ReadEpc and ReadData, with RSSI and
                                    // frequency set to 0. In both cases the antenna and read count
                                    // are 1 and the time is 0L.
                                    if(rtif.ReadOption() == 0)
                                        trds[i] = new TagReadData(tag.EPC(), 1, 1, tag.Rssi(), tag.Frequency(), 0L, tag.EMD());
                                    else
                                        trds[i] = new TagReadData(rtif.ReadEpc(), 1, 1, 0, 0, 0L, rtif.ReadData());
                                } catch (ReaderException e1) {
                                    // A failed conversion is printed, and the tag is left out of
                                    // the batch below.
                                    e1.printStackTrace();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                            trds = Arrays.stream(trds).filter(Objects::nonNull).toArray(TagReadData[]::new);
                            // The whole batch goes out as one DataEvent whose source is the array.
                            if (trds.length > 0) {
                                DataEvent de = new DataEvent(trds);
                                eso.notifies(de);
                            }
                        }
                    }
                    else if(e.getSource().getClass() == String.class){
                        // String sources are passed on as the original event, unchanged, through
                        // the status channel.
                        eso.notifies_status(e);
                    }
                }
            });
            // Connects after the URI, baud rate and listener are in place and before the antenna
            // maps, which are set on the connected reader.
            tmReader.connect();
            if(type == ReaderType.ReaderTypeE.M5E_A7_FOURANTS || type == ReaderType.ReaderTypeE.M5E_NA7_FOURANTS) {
                // Four antennas share two ports. Each row holds an antenna number followed by two
                // port numbers, so antennas 3 and 4 repeat the ports of 1 and 2, and GPO 2 is
                // given as the port switch.
                int[][] ants_map = {{1, 1, 1}, {2, 2, 2}, {3, 1, 1}, {4, 2, 2}};
                try {
                    tmReader.paramSet("/reader/antenna/txRxMap", ants_map);
                    tmReader.paramSet("/reader/antenna/portSwitchGpos", new int[]{2});
                } catch (com.thingmagic.ReaderException ex) {
                    // On failure, the connected reader is destroyed before the exception is
                    // rethrown to the outer catch for conversion.
                    tmReader.destroy();
                    throw ex;
                }
            }
            else if (type == ReaderType.ReaderTypeE.M5E_NA7_THREEANTS) {
                // Three antennas: antenna 1 uses port 2, antennas 2 and 3 both use port 1, and GPO
                // 1 is given as the port switch.
                int[][] ants_map = {{1, 2, 2}, {2, 1, 1}, {3, 1, 1}};
                try {
                    tmReader.paramSet("/reader/antenna/txRxMap", ants_map);
                    tmReader.paramSet("/reader/antenna/portSwitchGpos", new int[]{1});
                } catch (com.thingmagic.ReaderException ex) {
                    tmReader.destroy();
                    throw ex;
                }
            }
            else if(type == ReaderType.ReaderTypeE.M5E_NA7_TWOANTS){
                // Two antennas are both mapped to port 1, and no switch GPO is set for this type.
                int[][] ants_map = {{1, 1, 1}, {2, 1, 1}};
                try {
                    tmReader.paramSet("/reader/antenna/txRxMap", ants_map);
                } catch (com.thingmagic.ReaderException ex) {
                    tmReader.destroy();
                    throw ex;
                }
            }
        } catch (com.thingmagic.ReaderException tmrex) {
            // If Convert_Type returns without throwing, InitMrdr returns normally.
            Convert_Type(tmrex);
        }
    }

    /**
     * Writes a new EPC via writeTag. A null filter is passed as null, but td is always converted,
     * so it must be non-null. Conversion runs before the try, so only library errors from writeTag
     * itself are translated.
     */
    @Override
    protected void InitTag__(TagFilter tf, TagData td) throws ReaderException {
        com.thingmagic.TagFilter tmtf = null;
        if(tf != null)
            tmtf = this.Convert_Type(tf);
        com.thingmagic.TagData tmtd = this.Convert_Type(td);
        try{
            tmReader.writeTag(tmtf, tmtd);
        } catch (com.thingmagic.ReaderException e) {
            Convert_Type(e);
        }
    }

    /**
     * The target goes to Convert_Type with no null test, so this method needs a non-null target.
     * The integer password is wrapped in a library Gen2 password.
     */
    @Override
    protected void KillTag__(TagFilter target, int password) throws ReaderException {
        com.thingmagic.TagFilter tmtf = this.Convert_Type(target);
        try{
            tmReader.killTag(tmtf, new com.thingmagic.Gen2.Password(password));
        } catch (com.thingmagic.ReaderException e) {
            Convert_Type(e);
        }
    }

    /**
     * A null target becomes a null library filter. The action is always converted, with the
     * class-name rule of the lock-action overload.
     */
    @Override
    protected void LockTag__(TagFilter target, TagLockAction action) throws ReaderException {
        com.thingmagic.TagFilter tmtf = null;
        if(target != null)
            tmtf = this.Convert_Type(target);
        com.thingmagic.TagLockAction tmtla = this.Convert_Type(action);
        try{
            tmReader.lockTag(tmtf, tmtla);
        } catch (com.thingmagic.ReaderException e) {
            Convert_Type(e);
        }
    }

    /**
     * Any bank enum other than Gen2.MemBankE falls back to the EPC bank. The library gets the
     * ordinal of the library bank constant, so the call depends on that enum's declaration order.
     * When a library error is converted without a throw, an empty array is returned instead of
     * null.
     */
    @Override
    protected <E extends Enum<E>> byte[] ReadTagMemBytes__(TagFilter target, E bank, int byteAddress, int byteCount) throws ReaderException {
        byte[] bs = null;
        com.thingmagic.TagFilter tmtf = null;
        if(target != null)
            tmtf = this.Convert_Type(target);
        com.thingmagic.Gen2.Bank tmbank = com.thingmagic.Gen2.Bank.EPC;
        if(bank instanceof Gen2.MemBankE){
            tmbank = BankToThingmagicMap.get((Gen2.MemBankE)bank);
        }
        try{
            bs = tmReader.readTagMemBytes(tmtf, tmbank.ordinal(), byteAddress, byteCount);
        } catch (com.thingmagic.ReaderException e) {
            Convert_Type(e);
            bs = new byte[0];
        }
        return bs;
    }

    /**
     * Like the byte read, except the bank has no fallback: it must have an entry in
     * BankToThingmagicMap for ordinal() to be taken. A converted failure without a throw returns
     * an empty array.
     */
    @Override
    protected short[] ReadTagMemWords__(TagFilter target, Gen2.MemBankE bank, int wordAddress, int wordCount) throws ReaderException{
        short[] ss = null;
        com.thingmagic.TagFilter tmtf = null;
        if(target != null)
            tmtf = this.Convert_Type(target);
        com.thingmagic.Gen2.Bank tmbank = this.BankToThingmagicMap.get(bank);
        try{
            ss = tmReader.readTagMemWords(tmtf, tmbank.ordinal(), wordAddress, wordCount);
        } catch (com.thingmagic.ReaderException e) {
            Convert_Type(e);
            ss = new short[0];
        }
        return ss;
    }

    /**
     * The arm7b methods cast tmReader to the library SerialReader, so they require a reader of
     * that class; a ClassCastException is not caught here. A converted failure without a throw
     * returns an empty array.
     */
    @Override
    public String[] GetIP_arm7b() throws ReaderException{
        String[] ss = null;
        try{
            ss = ((com.thingmagic.SerialReader)tmReader).GetIP();
        } catch (com.thingmagic.ReaderException e) {
            Convert_Type(e);
            ss = new String[0];
        }
        return ss;
    }

    /**
     * IOGET_Arm already returns this package's GPioPin type, so no pin conversion is needed,
     * unlike GPIGet__. A converted failure without a throw returns an empty array.
     */
    @Override
    public GPioPin[] GpioGet_arm7b() throws ReaderException {
        GPioPin[] pins = null;
        try{
            pins = ((com.thingmagic.SerialReader)tmReader).IOGET_Arm();
        } catch (com.thingmagic.ReaderException e) {
            Convert_Type(e);
            pins = new GPioPin[0];
        }
        return pins;
    }

    /**
     * IOSET_Arm receives this package's pins unchanged; the result stays false if the library call
     * throws and Convert_Type returns.
     */
    @Override
    public boolean GpioSet_arm7b(GPioPin[] gp) throws ReaderException {
        boolean b = false;
        try{
            b = ((com.thingmagic.SerialReader)tmReader).IOSET_Arm(gp);
        } catch (com.thingmagic.ReaderException e) {
            Convert_Type(e);
        }
        return b;
    }

    /**
     * Sends the three address strings to the library reader as given, with no parsing or checking
     * here.
     */
    @Override
    public void SetIP_arm7b(String ip, String subnet, String gateway) throws ReaderException{
        try{
            ((com.thingmagic.SerialReader)tmReader).SetIP(ip, subnet, gateway);
        } catch (com.thingmagic.ReaderException e) {
            Convert_Type(e);
        }
    }

    /**
     * Reads for the given duration, then converts each library result in order, so the output has
     * the same length and order as the library's array. If a library error is converted without a
     * throw, null is returned rather than an empty array.
     */
    @Override
    protected TagReadData[] read__(long duration) throws ReaderException {
        TagReadData[] trds = null;
        try{
            com.thingmagic.TagReadData[] tmtrds = tmReader.read(duration);
            trds = new TagReadData[tmtrds.length];
            for(int i = 0; i < tmtrds.length; i++){
                trds[i] = Convert_Type(tmtrds[i]);
            }
        } catch (com.thingmagic.ReaderException e) {
            Convert_Type(e);
        }
        return trds;
    }

    /**
     * Reads the input pins and converts each one to a GPioPin with the same id and level; a
     * converted failure without a throw leaves the result null.
     */
    @Override
    protected GPioPin[] GPIGet__() throws ReaderException {
        GPioPin[] pins = null;
        try{
            com.thingmagic.Reader.GpioPin[] tmgps = tmReader.gpiGet();
            pins = new GPioPin[tmgps.length];
            for(int i = 0; i < pins.length; i++){
                pins[i] = this.Convert_Type(tmgps[i]);
            }
        } catch (com.thingmagic.ReaderException e) {
            Convert_Type(e);
        }
        return pins;
    }

    /**
     * Pins are converted before the library call, outside the try. The Tagop_Antenna Set action
     * uses this method to drive its two antenna-select GPOs.
     */
    @Override
    protected void GPOSet__(GPioPin[] state) throws ReaderException {
        com.thingmagic.Reader.GpioPin[] tmgp = new com.thingmagic.Reader.GpioPin[state.length];
        for(int i = 0; i < tmgp.length; i++){
            tmgp[i] = Convert_Type(state[i]);
        }
        try{
            tmReader.gpoSet(tmgp);
        } catch (com.thingmagic.ReaderException e) {
            Convert_Type(e);
        }
    }

    /**
     * Clears the parameter table and registers each parameter with its name, value class, default
     * value, a flag and an action. The flag is true for each SettingAction entry and false for
     * each ReadOnlyAction entry. Every Set action returns the value passed in, whether or not the
     * library call succeeded. Enum parameters cross the maps built in the constructor.
     */
    private void InitParams(){
        this.paramClear();

        // Default false. Get starts from the value passed in and replaces it with the library's,
        // so that value comes back if the library call fails and Convert_Type returns.
        this.addParam(ParamNames.Reader_Antenna_CheckPort, Boolean.class, false, true, new SettingAction() {
            public Object Get(Object value) throws ReaderException {
                Object b = value;
                try{
                    b = (Boolean) tmReader.paramGet(ParamNames.Reader_Antenna_CheckPort);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return b;
            }

            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.Reader_Antenna_CheckPort, (Boolean)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        // The read-only antenna lists are returned as the library gives them; a converted failure
        // without a throw yields null.
        this.addParam(ParamNames.Reader_Antenna_ConnectedPortList, int[].class, null, false, new ReadOnlyAction() {
            @Override
            public Object Get(Object value) throws ReaderException {
                int[] connectedants = null;
                try{
                    connectedants = (int[]) tmReader.paramGet(ParamNames.Reader_Antenna_ConnectedPortList);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return connectedants;
            }
        });
        this.addParam(ParamNames.Reader_Antenna_PortList, int[].class, null, false, new ReadOnlyAction() {
            @Override
            public Object Get(Object value) throws ReaderException {
                int[] portlist = null;
                try{
                    portlist = (int[]) tmReader.paramGet(ParamNames.Reader_Antenna_PortList);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return portlist;
            }
        });
        // Get unwraps the library password's value into a Gen2.Gen2Password and returns null when
        // the library gave none. Set casts to Gen2.Gen2Password and wraps its password field, so
        // callers must pass that subtype even though Password.class is registered.
        this.addParam(ParamNames.Reader_Gen2_AccessPassword, Password.class, null, true, new SettingAction() {
            @Override
            public Object Get(Object value) throws ReaderException {
                Gen2.Gen2Password pwd = null;
                com.thingmagic.Gen2.Password tmpwd = null;
                try{
                    tmpwd = (com.thingmagic.Gen2.Password) tmReader.paramGet(ParamNames.Reader_Gen2_AccessPassword);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                if(tmpwd != null)
                    pwd = new Gen2.Gen2Password(tmpwd.value);
                return pwd;
            }

            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    Gen2.Gen2Password pwd = (Gen2.Gen2Password)value;
                    com.thingmagic.Gen2.Password tmpassword = new com.thingmagic.Gen2.Password(pwd.password);
                    tmReader.paramSet(ParamNames.Reader_Gen2_AccessPassword, tmpassword);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        // Get returns 0, not the passed-in value, when the library call fails and Convert_Type
        // returns.
        this.addParam(ParamNames.Reader_Gen2_BLF, Integer.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.Reader_Gen2_BLF, (Integer) value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                int gen2blf = 0;
                try{
                    gen2blf = (Integer) tmReader.paramGet(ParamNames.Reader_Gen2_BLF);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return gen2blf;
            }
        });
        // Set sends a fresh library DynamicQ for any Gen2.DynamicQ; otherwise it casts to
        // Gen2.StaticQ and copies initialQ. Get maps back the same way, so a static Q of 4
        // round-trips as a new StaticQ with initialQ 4.
        this.addParam(ParamNames.Reader_Gen2_Q, Gen2.Q.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    Gen2.Q mtq = (Gen2.Q)value;
                    if(mtq instanceof Gen2.DynamicQ){
                        tmReader.paramSet(ParamNames.Reader_Gen2_Q, new com.thingmagic.Gen2.DynamicQ());
                    }
                    else{
                        tmReader.paramSet(ParamNames.Reader_Gen2_Q, new com.thingmagic.Gen2.StaticQ(((Gen2.StaticQ)value).initialQ));
                    }
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                com.thingmagic.Gen2.Q tmgen2q = null;
                try{
                    tmgen2q = (com.thingmagic.Gen2.Q) tmReader.paramGet(ParamNames.Reader_Gen2_Q);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                if(tmgen2q instanceof com.thingmagic.Gen2.DynamicQ)
                    return new Gen2.DynamicQ();
                else{
                    return new Gen2.StaticQ(((com.thingmagic.Gen2.StaticQ)tmgen2q).initialQ);
                }
            }
        });
        // Tari, Session, TagEncoding and Target all convert through a forward map on Set and a
        // reverse map on Get. Get returns null when the library value has no reverse entry,
        // including after a converted failure.
        this.addParam(ParamNames.Reader_Gen2_Tari, Gen2.TariE.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.Reader_Gen2_Tari, TariToThingmagicMap.get((Gen2.TariE)value));
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                com.thingmagic.Gen2.Tari tmtari = null;
                try{
                    tmtari = (com.thingmagic.Gen2.Tari) tmReader.paramGet(ParamNames.Reader_Gen2_Tari);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return TariToModuleMap.get(tmtari);
            }
        });
        // Session0 to Session3 map in order to S0 to S3 in both directions.
        this.addParam(ParamNames.Reader_Gen2_Session, Gen2.SessionE.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.Reader_Gen2_Session, SessionToThingmagicMap.get((Gen2.SessionE)value));
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                com.thingmagic.Gen2.Session tmgen2ses = null;
                try{
                    tmgen2ses = (com.thingmagic.Gen2.Session)tmReader.paramGet(ParamNames.Reader_Gen2_Session);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return SessionToModuleMap.get(tmgen2ses);
            }
        });
        this.addParam(ParamNames.Reader_Gen2_TagEncoding, Gen2.TagEncodingE.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.Reader_Gen2_TagEncoding, TagEncodingToThingmagicMap.get((Gen2.TagEncodingE)value));
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                com.thingmagic.Gen2.TagEncoding gen2tage = null;
                try{
                    gen2tage = (com.thingmagic.Gen2.TagEncoding) tmReader.paramGet(ParamNames.Reader_Gen2_TagEncoding);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return TagEncodingToModuleMap.get(gen2tage);
            }
        });
        this.addParam(ParamNames.Reader_Gen2_Target, Gen2.TargetE.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.Reader_Gen2_Target, TargetToThingmagicMap.get((Gen2.TargetE)value));
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                com.thingmagic.Gen2.Target gen2tar = null;
                try{
                    gen2tar = (com.thingmagic.Gen2.Target) tmReader.paramGet(ParamNames.Reader_Gen2_Target);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return TargetToModuleMap.get(gen2tar);
            }
        });
        // Registered with default WORD_ONLY and a null action, so no library call is made for this
        // parameter here.
        this.addParam(ParamNames.Reader_Gen2_WriteMode, Gen2.WriteModeE.class, Gen2.WriteModeE.WORD_ONLY, true, null);
        this.addParam(ParamNames.Reader_Radio_EnablePowerSave, Boolean.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.Reader_Radio_EnablePowerSave, (Boolean)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                Object b = value;
                try{
                    b = (Boolean)tmReader.paramGet(ParamNames.Reader_Radio_EnablePowerSave);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return b;
            }
        });
        // The read and write power lists pass as int[][] unchanged. After a converted failure, the
        // read list's Get falls back to the passed-in value and the write list's Get to null.
        this.addParam(ParamNames.Reader_Radio_PortReadPowerList, int[][].class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.Reader_Radio_PortReadPowerList, (int[][])value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                Object readpowlist = value;
                try{
                    readpowlist = (int[][]) tmReader.paramGet(ParamNames.Reader_Radio_PortReadPowerList);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return readpowlist;
            }
        });
        this.addParam(ParamNames.Reader_Radio_PortWritePowerList, int[][].class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.Reader_Radio_PortWritePowerList, (int[][])value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                int[][] writepowlist = null;
                try{
                    writepowlist = (int[][]) tmReader.paramGet(ParamNames.Reader_Radio_PortWritePowerList);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return writepowlist;
            }
        });
        // Holds AntPower entries. Both Set and Get depend on hwdtls_, the hardware details
        // inherited from the base class, to handle GPIO-switched antennas.
        this.addParam(ParamNames.Reader_Radio_PortPowerList, AntPower[].class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    // GPIO-switched antennas share the single module port, so only its power is set
                    if(hwdtls_.isGpioCants){
                        AntPower[] ap = (AntPower[])value;
                        tmReader.paramSet(ParamNames.Reader_Radio_PortPowerList, new AntPower[]{ap[0]});
                    }
                    else
                        tmReader.paramSet(ParamNames.Reader_Radio_PortPowerList, (AntPower[])value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                AntPower[] powlist = null;
                try{
                    powlist = (AntPower[]) tmReader.paramGet(ParamNames.Reader_Radio_PortPowerList);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                // Set sends only the first entry in GPIO-switched mode, so with two switched
                // antennas Get returns that entry and a copy of it labelled antenna 2, giving
                // callers one entry per antenna.
                if(hwdtls_.isGpioCants && hwdtls_.GpioCants == 2 && powlist != null){
                    powlist = new AntPower[]{powlist[0], new AntPower(2, powlist[0].readPower, powlist[0].writePower)};
                }
                return powlist;
            }
        });
        // The read-only power limits come from the library; Get returns the passed-in value if the
        // library call fails and Convert_Type returns.
        this.addParam(ParamNames.Reader_Radio_PowerMax, Integer.class, null, false, new ReadOnlyAction() {
            @Override
            public Object Get(Object value) throws ReaderException {
                Object ib = value;
                try{
                    ib = (Integer)tmReader.paramGet(ParamNames.Reader_Radio_PowerMax);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return ib;
            }
        });
        this.addParam(ParamNames.Reader_Radio_PowerMin, Integer.class, null, false, new ReadOnlyAction() {
            @Override
            public Object Get(Object value) throws ReaderException {
                Object ib = value;
                try{
                    ib = (Integer)tmReader.paramGet(ParamNames.Reader_Radio_PowerMin);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return ib;
            }
        });
        this.addParam(ParamNames.Reader_Radio_Temperature, Integer.class, null, false, new ReadOnlyAction() {
            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.Reader_Radio_Temperature);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        // The single read and write power values pass as Integer in both directions.
        this.addParam(ParamNames.Reader_Radio_ReadPower, Integer.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.Reader_Radio_ReadPower, (Integer)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                Object ib = value;
                try{
                    ib = (Integer)tmReader.paramGet(ParamNames.Reader_Radio_ReadPower);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return ib;
            }
        });
        this.addParam(ParamNames.Reader_Radio_WritePower, Integer.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.Reader_Radio_WritePower, (Integer)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                Object ib = value;
                try{
                    ib = (Integer)tmReader.paramGet(ParamNames.Reader_Radio_WritePower);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return ib;
            }
        });
        // Default is a new SimpleReadPlan. Set builds the matching library plan, converting the
        // protocol through the forward map and any filter and tag op through the overloads above.
        this.addParam(ParamNames.Reader_Read_Plan, ReadPlan.class, new SimpleReadPlan(), true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    // Anything that is not a SimpleReadPlan is cast to MultiReadPlan. Each
                    // sub-plan is converted with the same four-way choice as the single-plan
                    // branch, and the results are wrapped in one library MultiReadPlan.
                    if(!(value instanceof SimpleReadPlan)){
                        MultiReadPlan rp = (MultiReadPlan)value;
                        com.thingmagic.SimpleReadPlan[] tmsrp = new com.thingmagic.SimpleReadPlan[rp.Length()];
                        for(int i = 0; i < tmsrp.length; i++){
                            com.thingmagic.SimpleReadPlan srp = null;
                            // The constructor is picked by which of the filter and tag op are
                            // null. With neither, only antennas and protocol are passed, without
                            // weight. With the op only, a null filter is passed. With the filter
                            // only, the op is omitted. With both, both are passed. Weight is
                            // passed in every case except the first.
                            if(rp.getSRPlan(i).TF() == null){
                                if(rp.getSRPlan(i).TOP() == null)
                                    srp = new com.thingmagic.SimpleReadPlan(rp.getSRPlan(i).Ants(), TagProtocolToThingmagicMap.get(rp.getSRPlan(i).TagProtocol()));
                                else
                                    srp = new com.thingmagic.SimpleReadPlan(rp.getSRPlan(i).Ants(), TagProtocolToThingmagicMap.get(rp.getSRPlan(i).TagProtocol()),
                                            null, Convert_Type(rp.getSRPlan(i).TOP()),rp.getSRPlan(i).weight);
                            }
                            else{
                                if(rp.getSRPlan(i).TOP() == null)
                                    srp = new com.thingmagic.SimpleReadPlan(rp.getSRPlan(i).Ants(), TagProtocolToThingmagicMap.get(rp.getSRPlan(i).TagProtocol()),
                                            Convert_Type(rp.getSRPlan(i).TF()), rp.getSRPlan(i).weight);
                                else
                                    srp = new com.thingmagic.SimpleReadPlan(rp.getSRPlan(i).Ants(), TagProtocolToThingmagicMap.get(rp.getSRPlan(i).TagProtocol()),
                                            Convert_Type(rp.getSRPlan(i).TF()), Convert_Type(rp.getSRPlan(i).TOP()), rp.getSRPlan(i).weight);
                            }
                            tmsrp[i] = srp;
                        }
                        com.thingmagic.MultiReadPlan tmmrp = new com.thingmagic.MultiReadPlan(tmsrp);
                        tmReader.paramSet(ParamNames.Reader_Read_Plan, tmmrp);
                    }
                    else{
                        com.thingmagic.SimpleReadPlan tmsrp = null;
                        SimpleReadPlan rp = (SimpleReadPlan)value;
                        // For example, a plan with a filter but no tag op becomes
                        // SimpleReadPlan(ants, protocol, converted filter, weight).
                        if(rp.TF() == null){
                            if(rp.TOP() == null)
                                tmsrp = new com.thingmagic.SimpleReadPlan(rp.Ants(), TagProtocolToThingmagicMap.get(rp.TagProtocol()));
                            else
                                tmsrp = new com.thingmagic.SimpleReadPlan(rp.Ants(), TagProtocolToThingmagicMap.get(rp.TagProtocol()),
                                        null, Convert_Type(rp.TOP()), rp.weight);
                        }
                        else{
                            if(rp.TOP() == null)
                                tmsrp = new com.thingmagic.SimpleReadPlan(rp.Ants(), TagProtocolToThingmagicMap.get(rp.TagProtocol()),
                                        Convert_Type(rp.TF()), rp.weight);
                            else
                                tmsrp = new com.thingmagic.SimpleReadPlan(rp.Ants(), TagProtocolToThingmagicMap.get(rp.TagProtocol()),
                                        Convert_Type(rp.TF()), Convert_Type(rp.TOP()), rp.weight);
                        }

                        tmReader.paramSet(ParamNames.Reader_Read_Plan, tmsrp);
                    }
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                // The plan is not read back from the library; whatever value the caller passes in
                // is returned.
                return value;
            }
        });
        // The hop table passes as int[] unchanged in both directions.
        this.addParam(ParamNames.Reader_Region_HopTable, int[].class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.Reader_Region_HopTable, (int[])value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                Object hopchs = value;
                try{
                    hopchs = (int[])tmReader.paramGet(ParamNames.Reader_Region_HopTable);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return hopchs;
            }
        });
        // Set sends null for any region outside the four mapped ones. Get assigns the reverse
        // lookup to value, so a converted library error returns the passed-in value, while an
        // unmapped library region returns null.
        this.addParam(ParamNames.Reader_Region_Id, Region.RegionE.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    Region.RegionE rre = (Region.RegionE)value;
                    tmReader.paramSet(ParamNames.Reader_Region_Id, RegionToThingmagicMap.get(rre));
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    com.thingmagic.Reader.Region tmrre = (com.thingmagic.Reader.Region)tmReader.paramGet(ParamNames.Reader_Region_Id);
                    value = RegionToModuleMap.get(tmrre);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.Reader_Tagop_Antenna, Integer.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    // GPIO-switched antennas: select the antenna via two GPOs, module port stays 1
                    if(hwdtls_.isGpioCants){
                        GPioPin[] gps = new GPioPin[2];
                        // Antenna to GPO levels: 1 sets GPO1 low and GPO2 high, 2 sets high and
                        // low, 3 sets both high, and 4 sets both low. Any other value leaves both
                        // array entries null before GPOSet__ is called.
                        if(((Integer)value) == 1){
                            gps[0] = new GPioPin(1, false);
                            gps[1] = new GPioPin(2, true);
                        }
                        else if(((Integer)value) == 2){
                            gps[0] = new GPioPin(1, true);
                            gps[1] = new GPioPin(2, false);
                        }
                        else if(((Integer)value) == 3){
                            gps[0] = new GPioPin(1, true);
                            gps[1] = new GPioPin(2, true);
                        }
                        else if(((Integer)value) == 4){
                            gps[0] = new GPioPin(1, false);
                            gps[1] = new GPioPin(2, false);
                        }
                        GPOSet__(gps);
                        // The library always sees antenna 1 in this mode, so Get then reports 1
                        // whatever antenna was set.
                        tmReader.paramSet(ParamNames.Reader_Tagop_Antenna, 1);
                    }
                    else{
                        tmReader.paramSet(ParamNames.Reader_Tagop_Antenna, (Integer)value);
                    }
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = (Integer)tmReader.paramGet(ParamNames.Reader_Tagop_Antenna);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        // Protocols convert through the two protocol maps, so only Gen2 and ISO18000_6B survive a
        // round trip; anything else becomes null.
        this.addParam(ParamNames.Reader_Tagop_Protocol, TagProtocol.TagProtocolE.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.Reader_Tagop_Protocol, TagProtocolToThingmagicMap.get((TagProtocol.TagProtocolE)value));
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    com.thingmagic.TagProtocol tmtp = (com.thingmagic.TagProtocol) tmReader.paramGet(ParamNames.Reader_Tagop_Protocol);
                    value = TagProtocolToModuleMap.get(tmtp);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        // The software and hardware version strings are read-only and returned as the library
        // gives them, or as the passed-in value after a converted failure.
        this.addParam(ParamNames.Reader_Version_Software, String.class, null, false, new ReadOnlyAction() {
            @Override
            public Object Get(Object value) throws ReaderException {
                Object version = value;
                try{
                    version = (String)tmReader.paramGet(ParamNames.Reader_Version_Software);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return version;
            }
        });
        this.addParam(ParamNames.Reader_Version_Hardware, String.class, null, false, new ReadOnlyAction() {
            @Override
            public Object Get(Object value) throws ReaderException {
                Object version = value;
                try{
                    version = (String)tmReader.paramGet(ParamNames.Reader_Version_Hardware);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return version;
            }
        });
        // The value class is the library's TagProtocol array, and Get returns the library array as
        // it is, without mapping to TagProtocolE.
        this.addParam(ParamNames.Reader_Version_SupportedProtocols, com.thingmagic.TagProtocol[].class, null, false, new ReadOnlyAction() {
            @Override
            public Object Get(Object value) throws ReaderException {
                Object tps = value;
                try{
                    tps = (com.thingmagic.TagProtocol[])tmReader.paramGet(ParamNames.Reader_Version_SupportedProtocols);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return tps;
            }
        });
        // Default 1000. Value goes to paramSet as an Object without a cast, and Get returns the
        // library's Object as is.
        this.addParam(ParamNames.Reader_CommandTimeout, Integer.class, 1000, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.Reader_CommandTimeout, value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.Reader_CommandTimeout);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        // Default 100, handled like CommandTimeout.
        this.addParam(ParamNames.Reader_TransportTimeout, Integer.class, 100, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.Reader_TransportTimeout, value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.Reader_TransportTimeout);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });

        // Each InitMode_ parameter is registered as a String with no default and forwarded to the
        // library under the same name without conversion. Get returns whatever paramGet gives,
        // uncast, or the passed-in value after a converted failure.
        this.addParam(ParamNames.InitMode_APP_SIGN, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_APP_SIGN, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_APP_SIGN);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.InitMode_WORK_MODE, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_WORK_MODE, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_WORK_MODE);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.InitMode_TIMEOUT, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_TIMEOUT, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_TIMEOUT);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.InitMode_SELECT_OPTION, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_SELECT_OPTION, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_SELECT_OPTION);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.InitMode_SELECT_ADDRESS, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_SELECT_ADDRESS, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_SELECT_ADDRESS);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.InitMode_SELECT_LENGTH, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_SELECT_LENGTH, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_SELECT_LENGTH);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.InitMode_SELECT_FILTER_DATA, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_SELECT_FILTER_DATA, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_SELECT_FILTER_DATA);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.InitMode_RFU, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_RFU, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_RFU);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.InitMode_POWER, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_POWER, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_POWER);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.InitMode_REGION, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_REGION, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_REGION);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.InitMode_RFU2, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_RFU2, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_RFU2);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.InitMode_FREQUENCY, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_FREQUENCY, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_FREQUENCY);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.InitMode_HIGH_RSSI, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_HIGH_RSSI, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_HIGH_RSSI);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.InitMode_SESSION, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_SESSION, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_SESSION);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.InitMode_TARGET, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_TARGET, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_TARGET);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.InitMode_SENDTIME, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_SENDTIME, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_SENDTIME);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.InitMode_Q_VALUE, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_Q_VALUE, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_Q_VALUE);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.InitMode_READ_BANK, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_READ_BANK, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_READ_BANK);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.InitMode_READ_ADDRESS, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_READ_ADDRESS, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_READ_ADDRESS);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.InitMode_READ_LENGTH, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_READ_LENGTH, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_READ_LENGTH);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        // Passed as a plain String like the other InitMode entries, not wrapped in a Gen2
        // password.
        this.addParam(ParamNames.InitMode_READ_PASSWORD, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_READ_PASSWORD, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_READ_PASSWORD);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.InitMode_READ_MODE, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_READ_MODE, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_READ_MODE);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
        this.addParam(ParamNames.InitMode_BLUE_NAME, String.class, null, true, new SettingAction() {
            @Override
            public Object Set(Object value) throws ReaderException {
                try{
                    tmReader.paramSet(ParamNames.InitMode_BLUE_NAME, (String)value);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }

            @Override
            public Object Get(Object value) throws ReaderException {
                try{
                    value = tmReader.paramGet(ParamNames.InitMode_BLUE_NAME);
                } catch (com.thingmagic.ReaderException e) {
                    Convert_Type(e);
                }
                return value;
            }
        });
    }

    /**
     * Mirrors ReadTagMemWords__: a null filter is allowed, the bank must be in the map, and the
     * library gets the ordinal of the library bank constant.
     */
    @Override
    protected void WriteTagMemWords__(TagFilter target, Gen2.MemBankE bank, int address, short[] data) throws ReaderException {
        com.thingmagic.TagFilter tmtf = null;
        if(target != null)
            tmtf = this.Convert_Type(target);
        com.thingmagic.Gen2.Bank tmbank = BankToThingmagicMap.get(bank);
        try{
            tmReader.writeTagMemWords(tmtf, tmbank.ordinal(), address, data);
        } catch (com.thingmagic.ReaderException e) {
            Convert_Type(e);
        }
    }

    /**
     * Non-Gen2 bank enums fall back to the EPC bank, as in ReadTagMemBytes__, and the library
     * receives the bank constant's ordinal.
     */
    @Override
    protected <E extends Enum<E>> void WriteTagMemBytes__(TagFilter target, E bank, int byteaddress, byte[] data) throws ReaderException {
        com.thingmagic.TagFilter tmtf = null;
        if(target != null)
            tmtf = this.Convert_Type(target);
        com.thingmagic.Gen2.Bank tmbank = com.thingmagic.Gen2.Bank.EPC;
        if(bank instanceof Gen2.MemBankE){
            tmbank = BankToThingmagicMap.get((Gen2.MemBankE)bank);
        }
        try{
            tmReader.writeTagMemBytes(tmtf, tmbank.ordinal(), byteaddress, data);
        } catch (com.thingmagic.ReaderException e) {
            Convert_Type(e);
        }
    }

    /**
     * Like the other arm7b methods, this requires tmReader to be a library SerialReader.
     */
    @Override
    public void ResetModule_arm7b() throws ReaderException {
        try{
            ((com.thingmagic.SerialReader) tmReader).ResetModule_arm7b();
        } catch (com.thingmagic.ReaderException e) {
            Convert_Type(e);
        }
    }

    /**
     * Returns true whenever no exception leaves the method, including when a library error is
     * converted without a throw; EndTagEvent__ behaves the same.
     */
    @Override
    protected boolean StartTagEvent__() throws ReaderException {
        try {
            tmReader.StartTagEvent__();
        } catch (com.thingmagic.ReaderException e) {
            Convert_Type(e);
        }
        return true;
    }

    @Override
    protected boolean EndTagEvent__() throws ReaderException {
        try {
            tmReader.EndTagEvent__();
        } catch (com.thingmagic.ReaderException e) {
            Convert_Type(e);
        }
        return true;
    }

    /**
     * Adds to and removes from the DataListeners collection inherited from the base class.
     */
    @Override
    public void addDataListener(DataListener listener){
        DataListeners.add(listener);
    }
    @Override
    public void removeDataListener(DataListener listener) {DataListeners.remove(listener);
    }

    /**
     * Returns the event source created with this object, the same one the InitMrdr listener
     * notifies.
     */
    @Override
    public EventSourceObject Eobject(){
        return eso;
    }

    /**
     * The filter is converted inside the try here, and type and para go to the library
     * unconverted. cr stays null when a library error is converted without a throw.
     */
    @Override
    protected Custom.CustomResult CustomCmd__(TagFilter target, Custom.CustomCmdType type, Custom.CustomPara para)
            throws ReaderException {
        Custom.CustomResult cr = null;
        com.thingmagic.TagFilter tmtf = null;
        try{
            if(target != null)
                tmtf = this.Convert_Type(target);
            cr = tmReader.CustomCmd__(tmtf, type, para);
        }catch (com.thingmagic.ReaderException e) {
            Convert_Type(e);
        }
        return cr;
    }

    /**
     * Forwards to the library's BootApp, converting any library error like every other call.
     */
    @Override
    protected void BootApp_() throws ReaderException {
        try{
            tmReader.BootApp();
        }catch (com.thingmagic.ReaderException e) {
            Convert_Type(e);
        }
    }
}
