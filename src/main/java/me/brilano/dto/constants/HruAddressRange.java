package me.brilano.dto.constants;

/***
 * Enumerators for address ranges in HRU Modbus protocol
 * This enum helps to quickly identify the WORD address of any information
 */
public enum HruAddressRange {
    MB(0x0000),   // Modbus Version

    // Message Coils
    XB(0x3000),
    O(0x4000),
    SB(0x5000),
    I(0x6000),
    T(0x7000),
    C(0x8000),

    // Modbus Input based information - read based [3xxxx]
    MI(0x0000),
    XI(0x3000),
    SI(0x9000),

    // Modbus Holding based information - read/write based [4xxxx]
    XL(0x5000),
    XDW(0x6000),
    ML(0x7000),
    SL(0xA000),
    SDW(0xB000),
    MF(0x4000),
    DW(0xB000),
    MDW(0x333);

    private final int startIndex;

    HruAddressRange(int start) {
        startIndex = start;
    }

    public int getStartIndex() {
        return startIndex;
    }

    /**
     * ML spans two words, and every other range reads one.
     */
    public int getInputSize() {
        return this == ML ? 2 : 1;
    }
}
