package com.drarilor.imp;

import static org.junit.Assert.*;

import com.drarilor.inf.CommunicationException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

public class NetPortTest {

    @Test(timeout = 10000)
    public void openWriteReadClearCloseOverALocalPeer() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            NetPort np = new NetPort("127.0.0.1", server.getLocalPort());
            np.Comm_SetReadTimeout(2000);
            assertTrue(np.Comm_Open());
            try (Socket peer = server.accept()) {
                assertEquals(4, np.Comm_Write(new byte[]{9, 1, 2, 3, 4}, 1, 4));
                byte[] got = new byte[4];
                assertEquals(4, peer.getInputStream().read(got));
                assertArrayEquals(new byte[]{1, 2, 3, 4}, got);
                peer.getOutputStream().write(new byte[]{5, 6, 7});
                np.Comm_Clear();
                byte[] buf = new byte[5];
                assertEquals(5, np.Comm_Read(buf, 2, 3));
                assertArrayEquals(new byte[]{0, 0, 5, 6, 7}, buf);
                np.Comm_Close();
                assertFalse(np.IsPortOpen());
                assertEquals(-1, peer.getInputStream().read());
            }
        }
    }

    @Test(timeout = 10000)
    public void peerClosingDuringAReadFailsItAndTheNextWriteReconnects() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            NetPort np = new NetPort("127.0.0.1", server.getLocalPort());
            np.Comm_SetReadTimeout(2000);
            np.Comm_Open();
            try (Socket peer = server.accept()) {
                peer.getOutputStream().write(new byte[]{1, 2});
            }
            assertThrows(CommunicationException.class, () -> np.Comm_Read(new byte[4], 0, 4));
            assertFalse(np.IsPortOpen());
            np.Comm_Write(new byte[]{8}, 0, 1);
            try (Socket again = server.accept()) {
                InputStream in = again.getInputStream();
                assertEquals(8, in.read());
            }
            np.Comm_Close();
        }
    }
}
