// Stand-in for the PDA printer SDK com.example.print_sdk, which is not served.
package com.example.print_sdk.enums;

public enum BARCODE_1D_TYPE {
    UPCA, EAN13, EAN8, CODE39, ITF25, CODE128
}
