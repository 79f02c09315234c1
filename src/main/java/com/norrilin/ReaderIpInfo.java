/*
 * Network settings of a reader module, each address in dotted form.
 */
package com.norrilin;

public class ReaderIpInfo {
    String ip;
    String mac;
    String subnet;
    String gateway;
    int port;

    public ReaderIpInfo(String ip, String mac, String subnet, String gateway, int port) {
        this.ip = ip;
        this.mac = mac;
        this.subnet = subnet;
        this.gateway = gateway;
        this.port = port;
    }

    public String IP() { return ip; }
    public String Mac() { return mac; }
    public String Subnet() { return subnet; }
    public String GateWay() { return gateway; }
    public int Port() { return port; }
}
