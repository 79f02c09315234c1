/*
 * Starts the library as a caller does: connects to a reader module over TCP, reads tags, reads
 * and writes the first tag's USER memory, runs tag events for a second, locks and kills a tag,
 * drives GPIO and disconnects.
 *   args: [host (127.0.0.1)] [port (8080)] [EPC of the tag to lock and kill] [kill password, hex]
 */

import com.drarilor.imp.NetPort;
import com.norrilin.DataListener;
import com.norrilin.Functional;
import com.norrilin.GPioPin;
import com.norrilin.Gen2;
import com.norrilin.ParamNames;
import com.norrilin.Reader;
import com.norrilin.ReaderException;
import com.norrilin.ReaderType;
import com.norrilin.SimpleReadPlan;
import com.norrilin.TagProtocol;
import com.norrilin.TagReadData;

public class ReaderExample {
    public static void main(String[] args) throws Exception {
        // Each argument falls back to its default only when it is absent. A port that is not a
        // number makes parseInt throw before any connection is tried.
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        String killepc = args.length > 2 ? args[2] : "300833B2DDD9014000000002";
        // The password is parsed as a long and then cast, because Integer.parseInt with radix 16
        // rejects eight-digit values above 7FFFFFFF. The cast keeps the low 32 bits, so such a
        // password arrives as a negative int with the same bit pattern.
        int killpwd = (int) Long.parseLong(args.length > 3 ? args[3] : "0BADF00D", 16);

        Reader rd;
        try {
            // Nothing below can run without a reader, so a failed connection prints the module's
            // message and ends main.
            rd = Reader.Create(new NetPort(host, port), ReaderType.ReaderTypeE.M5E_NA7_ONEANTS);
        } catch (ReaderException e) {
            System.out.println("connect error: " + e.GetInfo());
            return;
        }
        System.out.println("connected: " + rd.getClass().getSimpleName());
        try {
            // A failed setting is only printed, and the run goes on regardless.
            rd.paramSet(ParamNames.Reader_Radio_ReadPower, 2600);
            // The plan names antennas 1 and 2 for Gen2 inventories. On R902Reader, setting it also
            // sends those antennas to the module.
            rd.paramSet(ParamNames.Reader_Read_Plan, new SimpleReadPlan(new int[]{1, 2}, TagProtocol.TagProtocolE.Gen2));
        } catch (ReaderException e) {
            System.out.println("setting error: " + e.GetInfo());
        }

        // Starts empty so the length check below still holds when the read throws.
        TagReadData[] tags = new TagReadData[0];
        try {
            // 500 is the duration handed to the inventory. R902Reader treats it as milliseconds,
            // as it does EVENTREAD.
            tags = rd.Read(500);
            for (TagReadData t : tags)
                System.out.println("tag " + t.EPCHexstr() + " antenna " + t.Antenna() + " rssi " + t.Rssi());
        } catch (ReaderException e) {
            System.out.println("read error: " + e.GetInfo());
        }

        if (tags.length > 0) {
            byte[] epc = tags[0].EPC();
            // Selects the first tag by its EPC. Bit address 32 skips the CRC and PC words at the
            // start of the EPC bank, and the length covers every EPC bit, e.g. 12 bytes give 96
            // bits.
            Gen2.Gen2TagFilter first = new Gen2.Gen2TagFilter(Gen2.MemBankE.EPC, 32, epc, epc.length * 8);
            try {
                short[] words = rd.ReadTagMemWords(first, Gen2.MemBankE.USER, 0, 4);
                System.out.println("user of " + tags[0].EPCHexstr() + ": " + Functional.shorts_HexStr(words));
                // Incrementing a short wraps, so a word of FFFF becomes 0000 when it is written
                // back.
                for (int i = 0; i < words.length; i++)
                    words[i]++;
                rd.WriteTagMemWords(first, Gen2.MemBankE.USER, 0, words);
                // Reading again after the write shows whether the tag took the new words.
                System.out.println("user read back: " + Functional.shorts_HexStr(rd.ReadTagMemWords(first, Gen2.MemBankE.USER, 0, 4)));
            } catch (ReaderException e) {
                System.out.println("memory error: " + e.GetInfo());
            }
        }

        // The listener is registered before tag events start, so batches from the first inventory
        // can reach it.
        rd.addDataListener(new DataListener() {
            public void DataCatch(TagReadData[] batch) {
                StringBuilder sb = new StringBuilder("batch of " + batch.length + ":");
                for (TagReadData t : batch)
                    sb.append(' ').append(t.EPCHexstr());
                System.out.println(sb);
            }
        });
        try {
            // Tag events run for about a second. On R902Reader, EndTagEvent waits for the
            // inventory in progress before it returns.
            rd.StartTagEvent();
            Thread.sleep(1000);
            rd.EndTagEvent();
        } catch (ReaderException e) {
            System.out.println("tag event error: " + e.GetInfo());
        }

        try {
            byte[] epc = Functional.hexstr_Bytes(killepc);
            // This is the same EPC-bank filter as above, built from the EPC given on the command
            // line, so only that tag is the target.
            Gen2.Gen2TagFilter target = new Gen2.Gen2TagFilter(Gen2.MemBankE.EPC, 32, epc, epc.length * 8);
            // write-lock the USER bank, then kill the tag
            rd.LockTag(target, new Gen2.Gen2LockAction(0x002, 0x002));
            System.out.println("locked " + killepc);
            // The kill runs only if the lock succeeded, since a lock error jumps straight to the
            // catch.
            rd.KillTag(target, killpwd);
            System.out.println("killed " + killepc);
        } catch (ReaderException e) {
            System.out.println("lock/kill error: " + e.GetInfo());
        }

        try {
            StringBuilder sb = new StringBuilder("gpi:");
            // Each input pin prints as id=1 for high or id=0 for low.
            for (GPioPin p : rd.GPIGet())
                sb.append(' ').append(p.ID()).append('=').append(p.High() ? 1 : 0);
            System.out.println(sb);
            // Only pin 1 is listed, so only that output changes. R902Reader sends one command for
            // each listed pin.
            rd.GPOSet(new GPioPin[]{new GPioPin(1, true)});
            System.out.println("gpo 1 set high");
        } catch (ReaderException e) {
            System.out.println("gpio error: " + e.GetInfo());
        }

        // On R902Reader, disconnecting also stops and joins the tag-event thread before the link
        // closes.
        rd.DisConnect();
        System.out.println("disconnected");
    }
}
