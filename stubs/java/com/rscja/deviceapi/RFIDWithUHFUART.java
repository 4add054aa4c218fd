// Stand-in for the Chainway UHF SDK com.rscja.deviceapi, which is not served.
// A plain reader with no UHF module behind it: init connects, and no tag is ever in the field.
package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;

public class RFIDWithUHFUART {
    private static RFIDWithUHFUART instance;
    private ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private boolean inventory;

    public static synchronized RFIDWithUHFUART getInstance() {
        if (instance == null) {
            instance = new RFIDWithUHFUART();
        }
        return instance;
    }

    public ConnectionStatus getConnectStatus() {
        return status;
    }

    public boolean init() {
        status = ConnectionStatus.CONNECTED;
        return true;
    }

    public boolean free() {
        inventory = false;
        status = ConnectionStatus.DISCONNECTED;
        return true;
    }

    public String getVersion() {
        return null;
    }

    public UHFTAGInfo inventorySingleTag() {
        return null;
    }

    public boolean startInventoryTag() {
        inventory = status == ConnectionStatus.CONNECTED;
        return inventory;
    }

    public boolean stopInventory() {
        inventory = false;
        return true;
    }

    /** Nothing is ever buffered; waits a moment like a read of an empty buffer. */
    public UHFTAGInfo readTagFromBuffer() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }
}
