/*
 * Stand-in for an RFID reader module on the network (a device): a small TCP server on 127.0.0.1.
 * In tm mode it plays a ThingMagic-protocol module as far as the link goes: it answers the
 * version probe of HardWareDetector.GetHwVer with a version frame naming an M6E, so the library's
 * reader (the com.thingmagic stand-in, which holds the module's state) gets connected. In r902
 * mode it gives no answer to that probe and hands each connection to one R902Module, which plays
 * an R902 module speaking r902Command's frames, with the tags of the tag file (SimTag).
 *   java sim.ModuleSimulator [port] [tm|r902]   (or -Dsim.port, -Dsim.mode; default 8080 tm)
 */
package sim;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ModuleSimulator implements AutoCloseable {
    static final byte MODEL_M6E = 0x18;

    final ServerSocket server;
    final String mode;
    final R902Module module;
    Thread acceptor;

    ModuleSimulator(int port, String mode) throws IOException {
        if (!mode.equals("tm") && !mode.equals("r902"))
            throw new IllegalArgumentException("mode is tm or r902, not " + mode);
        this.mode = mode;
        module = mode.equals("r902") ? new R902Module(SimTag.load(SimTag.tagFilePath())) : null;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
    }

    /** Starts a simulator in this process; port 0 takes a free port. */
    public static ModuleSimulator start(int port, String mode) throws IOException {
        final ModuleSimulator s = new ModuleSimulator(port, mode);
        Thread t = new Thread(new Runnable() {
            public void run() {
                s.accept();
            }
        }, "module-simulator");
        t.setDaemon(true);
        t.start();
        s.acceptor = t;
        return s;
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Stops taking connections; the port is free when this returns. */
    public void close() throws IOException {
        server.close();
        try {
            if (acceptor != null)
                acceptor.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void accept() {
        while (!server.isClosed()) {
            final Socket c;
            try {
                c = server.accept();
            } catch (IOException e) {
                return;
            }
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        if (mode.equals("r902"))
                            module.serve(c.getInputStream(), c.getOutputStream());
                        else
                            serveTm(c.getInputStream(), c.getOutputStream());
                    } catch (IOException e) {
                        // the reader went away
                    } finally {
                        try {
                            c.close();
                        } catch (IOException e) {
                        }
                    }
                }
            });
            t.setDaemon(true);
            t.start();
        }
    }

    /** Answers each version probe FF 00 03 CRC; other bytes are taken and dropped. */
    static void serveTm(InputStream in, OutputStream out) throws IOException {
        byte[] probe = {(byte) 0xFF, 0x00, 0x03, 0x1D, 0x0C};
        int matched = 0, b;
        while ((b = in.read()) >= 0) {
            matched = (byte) b == probe[matched] ? matched + 1 : (byte) b == probe[0] ? 1 : 0;
            if (matched == probe.length) {
                matched = 0;
                out.write(versionFrame());
                out.flush();
            }
        }
    }

    /**
     * FF, length 20, opcode 03, status 00 00, then bootloader version (4), hardware version (4,
     * the model first), firmware date (4), firmware version (4), protocols (4), and the CRC.
     */
    static byte[] versionFrame() {
        byte[] f = new byte[27];
        f[0] = (byte) 0xFF;
        f[1] = 20;
        f[2] = 0x03;
        byte[] data = {0x12, 0x08, 0x16, 0x00, MODEL_M6E, 0x00, 0x00, 0x01, 0x20, 0x26, 0x12, 0x24,
                0x01, 0x0B, 0x00, 0x01, 0x00, 0x00, 0x00, 0x10};
        System.arraycopy(data, 0, f, 5, data.length);
        int crc = crc(f, 1, f.length - 3);
        f[25] = (byte) (crc >> 8);
        f[26] = (byte) crc;
        return f;
    }

    /** The CCITT CRC-16 of the frame bytes, register 0xFFFF, each bit shifted in first. */
    public static int crc(byte[] b, int off, int len) {
        int reg = 0xFFFF;
        for (int i = off; i < off + len; i++)
            for (int bit = 7; bit >= 0; bit--) {
                int top = reg & 0x8000;
                reg = ((reg << 1) | (b[i] >> bit & 1)) & 0xFFFF;
                if (top != 0)
                    reg ^= 0x1021;
            }
        return reg;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("sim.port", "8080"));
        String mode = args.length > 1 ? args[1] : System.getProperty("sim.mode", "tm");
        ModuleSimulator s = new ModuleSimulator(port, mode);
        System.out.println("module simulator (" + mode + ") on 127.0.0.1:" + s.port() + ", tags from " + SimTag.tagFilePath());
        s.accept();
    }
}
