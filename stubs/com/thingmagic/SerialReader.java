/*
 * Stand-in for the com.thingmagic reader library (no registry serves it): the reader on a serial or
 * TCP link to an arm7b board, which adds the board's IP setting, its own GPIO calls and a module
 * reset. The board's pins are the module's pins; a reset leaves the module in its bootloader until
 * BootApp.
 */
package com.thingmagic;

import com.drarilor.inf.Communication;
import com.norrilin.GPioPin;

public class SerialReader extends Reader {
    String ip = "192.168.1.100", subnet = "255.255.255.0", gateway = "192.168.1.1";

    SerialReader(Communication comm) {
        super(comm);
    }

    /** The board's IP address, subnet mask and gateway, as SetIP takes them. */
    public String[] GetIP() throws ReaderException {
        check(false);
        return new String[]{ip, subnet, gateway};
    }

    /** Takes three dotted IPv4 addresses, each part 0-255. */
    public void SetIP(String ip, String subnet, String gateway) throws ReaderException {
        check(false);
        for (String a : new String[]{ip, subnet, gateway})
            if (a == null || !a.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)"))
                throw new ReaderCodeException(BAD_VALUE, "not an IPv4 address: " + a);
        this.ip = ip;
        this.subnet = subnet;
        this.gateway = gateway;
    }

    public GPioPin[] IOGET_Arm() throws ReaderException {
        GpioPin[] p = gpiGet();
        GPioPin[] pins = new GPioPin[p.length];
        for (int i = 0; i < p.length; i++)
            pins[i] = new GPioPin(p[i].id, p[i].high);
        return pins;
    }

    public boolean IOSET_Arm(GPioPin[] state) throws ReaderException {
        GpioPin[] p = new GpioPin[state.length];
        for (int i = 0; i < p.length; i++)
            p[i] = new GpioPin(state[i].ID(), state[i].High());
        gpoSet(p);
        return true;
    }

    public void ResetModule_arm7b() throws ReaderException {
        check(false);
        stopEvents();
        inApp = false;
    }
}
