// Stand-in for the Chainway UHF SDK com.rscja.deviceapi, which is not served.
package com.rscja.deviceapi.interfaces;

public enum ConnectionStatus {
    CONNECTED, DISCONNECTED
}
