/*
 * Maps a raw codec byte from a device packet to one of three codec kinds, each with its numeric
 * code and display name.
 */
package com.lorvevel.libmmi1562.constant;

public enum CodecType {

    SBC (0x00, "SBC"),
    AAC (0x02, "AAC"),
    VENDOR( 0xFF, "Vendor");

    private int mValue;
    private String mName;

    CodecType(int value, String name) {
        mValue = value;
        mName = name;
    }

    /**
     * Only 0x00 and 0x02 map to named codecs. Any other byte falls to VENDOR, including 0xFF,
     * which is -1 as a signed byte.
     */
    public static CodecType getCodecType(byte codecType){
        switch (codecType){
            case 0x00:
                return SBC;
            case 0x02:
                return AAC;
            default:
                return VENDOR;
        }
    }

    public int getValue() {
        return mValue;
    }

    public String getName() { return mName; }

}
