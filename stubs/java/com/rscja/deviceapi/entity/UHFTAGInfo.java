// Stand-in for the Chainway UHF SDK com.rscja.deviceapi, which is not served.
package com.rscja.deviceapi.entity;

/**
 * Every getter returns null; Chainway's class has setters.
 */
public class UHFTAGInfo {
    private String ant;
    private String epc;
    private String pc;
    private String rssi;
    private String tid;
    private String user;

    public String getAnt() {
        return ant;
    }

    public String getEPC() {
        return epc;
    }

    public String getPc() {
        return pc;
    }

    public String getRssi() {
        return rssi;
    }

    public String getTid() {
        return tid;
    }

    public String getUser() {
        return user;
    }
}
