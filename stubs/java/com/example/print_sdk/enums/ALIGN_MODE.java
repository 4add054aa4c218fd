// Stand-in for the PDA printer SDK com.example.print_sdk, which is not served.
package com.example.print_sdk.enums;

public enum ALIGN_MODE {
    ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT
}
