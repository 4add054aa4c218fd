// Stand-in for the PDA printer SDK com.example.print_sdk, which is not served.
package com.example.print_sdk.interfaces;

public interface OnPrintEventListener {
    void onVersion(String version);

    void onPrintStatus(int state);

    void onTemperature(String temperature);
}
