/*
 * Carries a byte protocol over a TCP socket, behind the Communication interface and the
 * sendBytes/receiveBytes/shutdown methods. The byte send and receive paths, and Comm_Write,
 * connect on demand through Check_Connect, which retries Open_port before giving up. All methods
 * share one socket, its raw streams and character wrappers over those streams, with IsOpen
 * recording whether a connection exists. Each operation sets the socket read timeout first, and
 * failures are rethrown as ReaderCommException or CommunicationException.
 */
package com.drarilor.imp;

import com.drarilor.inf.Communication;
import com.drarilor.inf.CommunicationException;
import com.thingmagic.ReaderCommException;
import com.thingmagic.ReaderException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class NetPort implements Communication {

        /**
         * Insm and Outsm carry the byte traffic. Rin and Rout wrap the same socket streams for the
         * character helpers. Rin buffers ahead, so bytes it has pulled in are no longer visible
         * through Insm.
         */
        InputStream Insm;
        OutputStream Outsm;
        BufferedReader Rin;
        PrintWriter Rout;
        Socket Rsocket;
        int Port;
        InetAddress Addr;
        /**
         * readtime is the timeout Comm_Read passes down; writetime is only stored by
         * Comm_SetWriteTimeout.
         */
        int readtime;
        int writetime;
        /**
         * Open_port sets this true once the socket connects, and Close_port sets it false;
         * Check_Connect skips reconnecting while it is true.
         */
        boolean IsOpen;

        public NetPort(String ip) throws Exception {

            try {

                // getByName resolves a host name here and throws if it cannot, so a bad address
                // fails at construction. Defaults are port 8080, a 3000 ms read timeout and a 4000
                // ms write timeout.
                Addr = InetAddress.getByName(ip);
                Port = 8080;
                readtime = 3000;
                writetime = 4000;
                IsOpen = false;

            } catch (Exception ex) {
                System.out.println(ex.getMessage());
                throw ex;
            }
        }

        public NetPort(String ip, int port) throws Exception {

            try {

                // readtime and writetime keep the int default of 0 until set. A socket timeout of
                // 0 makes reads block without limit.
                Addr = InetAddress.getByName(ip);
                Port = port;
                IsOpen = false;

            } catch (Exception ex) {
                System.out.println(ex.getMessage());
                throw ex;
            }
        }

           public boolean IsPortOpen(){
            return IsOpen;
        }

        // Tries to open the connection up to five times when it is not open yet.
        private void Check_Connect() throws Exception {

            if (!IsOpen) {
                boolean connected = false;
                int cnt = 0;
                // cnt runs from 0 and is tested after incrementing, so the loop makes at most five
                // attempts: it stops when cnt reaches 5. An IOException counts as a failed
                // attempt, and there is no pause between attempts.
                do {                    
                    try{
                         connected = Open_port();
                    }catch(IOException ioe){
                        connected = false;
                    }
                    
                    cnt++;
                } while (!connected && cnt <= 4);
                if (!connected) {
                    throw new Exception("Net error in CheckConnect");
                }
            }
        }

        private void Send_DataByte(byte[] data, int timeout) throws Exception {

            try {
                Check_Connect();
                // SO_TIMEOUT governs blocking reads, not writes. The value set here stays on the
                // socket for the next read.
                Rsocket.setSoTimeout(timeout);
                Outsm.write(data);
                Outsm.flush();
            } catch (Exception ex) {
                throw ex;
            }
        }

        private void Send_DataChar(char[] data, boolean ln, int timeout) throws Exception {

            try {
                // Check_Connect is not called here, so Rsocket and Rout must already exist from an
                // earlier open.
                Rsocket.setSoTimeout(timeout);
                if (ln) {
                    Rout.println(data);
                } else {
                    Rout.print(data);
                }
                // println already flushes because Rout has autoflush on; this flush is what pushes
                // out the print branch.
                Rout.flush();
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
                throw ex;
            }

        }

        private void Send_DataStr(String data) throws Exception {

            try {
                Rout.print(data);
                Rout.flush();
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
                throw ex;
            }
        }

        private String Rece_DataStr() throws Exception {

            try {
                // This blocks until a line terminator arrives and returns null at end of stream.
                return Rin.readLine();
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
                throw ex;
            }
        }

        private char[] Rece_DataChar(int length, int timeout) throws Exception {
            char recedata[] = new char[length];
            try {
                int off = 0;
                int len = length;
                Rsocket.setSoTimeout(timeout);
                while (off < length) {
                    // A read may return fewer chars than asked for, so the loop keeps going. For
                    // length 10, a first read of 6 leaves off 6 and len 4.
                    int templ = Rin.read(recedata, off, len);
                    // The peer closed the connection: it is closed here too, so the next open
                    // reconnects.
                    if (templ < 0) {
                        Close_port();
                        throw new IOException("Net closed by peer");
                    }
                    off += templ;
                    len -= templ;
                }


            } catch (Exception ex) {
                System.out.println(ex.getMessage());
                throw ex;


            }

            return recedata;
        }

        /**
         * Fills recedata from start up to start+length and returns start+length, the index after
         * the last byte. For start 2 and length 5 it returns 7, so the array must hold at least
         * that many bytes.
         */
        private int Rece_DataByte(byte[] recedata, int length, int start, int timeout) throws Exception {

            try {
                int off = start;
                int len = length;
                Check_Connect();
                Rsocket.setSoTimeout(timeout);
                while (off < length + start) {
                    int templ = Insm.read(recedata, off, len);
                    // The peer closed the connection: it is closed here too, so the next operation
                    // reconnects.
                    if (templ < 0) {
                        Close_port();
                        throw new IOException("Net closed by peer");
                    }
                    off += templ;
                    len -= templ;

                }
                return off;

            } catch (Exception ex) {
                throw ex;

            }

        }

        private boolean Open_port() throws IOException {

            try {
                // Returns false rather than throwing when the connection is refused or
                // unreachable. A connection still open is closed before it is replaced. IsOpen
                // becomes true before the streams are fetched, and false again if they cannot be.
                if (IsOpen) {
                    IsOpen = false;
                    Rsocket.close();
                }
                Rsocket = new Socket(Addr, Port);
                IsOpen = true;
            } catch (IOException e) {
                System.out.println(e.getMessage());
                return false;
            }

                try {
                    Insm = Rsocket.getInputStream();
                    Outsm = Rsocket.getOutputStream();
                    Rin = new BufferedReader(new InputStreamReader(Rsocket.getInputStream()));
                    Rout = new PrintWriter(new BufferedWriter(new OutputStreamWriter(Rsocket.getOutputStream())), true);

                } catch (Exception ex) {
                    System.out.println(ex.getMessage());
                    // The socket is closed if the streams cannot be obtained; this close is the
                    // one place that can throw the declared IOException.
                    IsOpen = false;
                    Rsocket.close();
                    return false;
                }
            return true;
        }

        private void Close_port() throws Exception {
            try {

                // If no connection was ever opened, Rsocket is null and this throws; shutdown
                // wraps that, and Comm_Close ignores it.
                Rsocket.close();
                IsOpen = false;
            } catch (Exception ex) {
                throw ex;
            }
        }

        public void flush() {
        }


        public byte[] receiveBytes(int length, byte[] messageSpace, int offset, int timeoutMillis) throws ReaderException {

            if (messageSpace == null){
                // A new buffer of length+offset bytes keeps the data at the same offset as a
                // caller-supplied one. The filled buffer is returned.
                messageSpace = new byte[length + offset];
            }
           try {
                Rece_DataByte(messageSpace, length, offset, timeoutMillis);
            }catch (Exception ex){
                // Any failure, including all five reconnect attempts failing or a timeout, becomes
                // this fixed message without the cause.
                throw new ReaderCommException("Net error in receiveBytes");
            }
            return messageSpace;
        }


        public void sendBytes(int length, byte[] message, int offset, int timeoutMs) throws ReaderException {

            // Copies message[offset..offset+length) into an array of exactly length bytes, so only
            // those bytes are written.
            byte[] data = new byte[length];
            System.arraycopy(message, offset, data, 0, length);
            try {
                Send_DataByte(data, timeoutMs);
            }catch (Exception ex){
                throw new ReaderCommException("Net error in sendBytes");
            }

        }

        public void shutdown() throws ReaderException {
           try{
               Close_port();

           }catch (Exception ex){
               throw new ReaderCommException("Net error in shut down");

           }
        }

        @Override
        public void Comm_Clear() {
       
        }

        @Override
        public void Comm_Close() {
            // Close errors are swallowed, so this never throws.
            try{
                    Close_port();
            }catch(Exception e ){

            }
        }

        @Override
        public String Comm_GetAddr() {
            return Addr.getHostAddress();
        }

        @Override
        public Object Comm_GetParam(String key) {
            return null;
        }

        @Override
        public boolean Comm_Open() throws CommunicationException{
                boolean ok;
                try{
                    // Connects once with no retry, unlike Check_Connect. An exception and a false
                    // result both give the same CommunicationException, so a normal return is
                    // always true.
                    ok = Open_port();
                }catch(IOException ioe){
                    throw new CommunicationException(com.norrilin.ReaderException.ERROR.PORT_OP_EORROR,"Open");
                }
                
                if(!ok){
                    throw new CommunicationException(com.norrilin.ReaderException.ERROR.PORT_OP_EORROR,"Open");
                }
                return ok;
        }

        @Override
        public int Comm_Read(byte[] messageSpace, int offset, int length) throws CommunicationException {
            byte[] bs ;
            if(messageSpace == null){
                bs= new byte[length + offset];
            }else{
                bs = messageSpace;
            }
            
            try{
                // Uses readtime as the timeout and returns offset+length; for example, offset 0
                // and length 8 returns 8.
                return Rece_DataByte(bs, length, offset, readtime);
            }catch(Exception e){
                throw new CommunicationException(com.norrilin.ReaderException.ERROR.PORT_OP_EORROR,"Open");
                
            }
        }

        @Override
        public void Comm_SetBaudRate(int baud) throws CommunicationException {
        
        }

        @Override
        public void Comm_SetReadTimeout(int millseconds) throws CommunicationException {
            // Takes effect on the next Comm_Read; the other paths pass their own timeouts.
            readtime = millseconds;
        }

        @Override
        public boolean Comm_SetAddr(Object obj) throws CommunicationException {
            return false;
        }

        @Override
        public boolean Comm_SetParam(String key, Object obj) throws CommunicationException {
            return false;
        }

        @Override
        public void Comm_SetWriteTimeout(int millseconds) throws CommunicationException {
          writetime = millseconds;
        }

        @Override
        public Object Comm_EventObject() {
           return null;
        }

        @Override
        public int Comm_Write(byte[] message, int offset, int length) throws CommunicationException {
           try
            {
                Check_Connect();

                // Uses a fixed 2000 ms socket timeout and writes message[offset, offset+length),
                // returning length on success.
                Rsocket.setSoTimeout(2000);
                Outsm.write(message,offset,length);
                Outsm.flush();

            } catch (Exception ex)
            {   
                throw new CommunicationException(com.norrilin.ReaderException.ERROR.UNDEFINE_EORROR, ex.getMessage());
            }
           return length;

        }

        @Override
        public int Comm_GetBaudRate() {
            // No baud rate is kept: Comm_SetBaudRate does nothing and this always returns 0.
            return 0;
        
        }

  
}
