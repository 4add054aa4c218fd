// Stand-in for the PDA printer SDK com.example.print_sdk, which is not served.
package com.example.print_sdk.enums;

public enum MODE_ENLARGE {
    NORMAL, HEIGHT_DOUBLE, WIDTH_DOUBLE, HEIGHT_WIDTH_DOUBLE
}
