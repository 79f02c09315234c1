/*
 * A byte link to a reader module (TCP, Bluetooth, serial). Readers and the hardware detector talk
 * to the module only through these calls.
 */
package com.drarilor.inf;

public interface Communication {
    boolean Comm_Open() throws CommunicationException;

    void Comm_Close();

    /** Fills messageSpace[offset, offset+length) from the link. */
    int Comm_Read(byte[] messageSpace, int offset, int length) throws CommunicationException;

    /** Sends message[offset, offset+length) and returns the count sent. */
    int Comm_Write(byte[] message, int offset, int length) throws CommunicationException;

    /** Drops input that has arrived but not been read. */
    void Comm_Clear();

    boolean Comm_SetAddr(Object addr) throws CommunicationException;

    String Comm_GetAddr();

    boolean Comm_SetParam(String key, Object value) throws CommunicationException;

    Object Comm_GetParam(String key);

    void Comm_SetReadTimeout(int millseconds) throws CommunicationException;

    void Comm_SetWriteTimeout(int millseconds) throws CommunicationException;

    void Comm_SetBaudRate(int baud) throws CommunicationException;

    int Comm_GetBaudRate();

    Object Comm_EventObject();
}
