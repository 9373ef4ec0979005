/*
 * Decodes a fixed 19-byte A2DP status packet into fields and renders them as a one-line report.
 * The constructor reads bytes 6 to 18 in one pass. It widens single bytes as unsigned values and
 * four-byte groups as little-endian unsigned 32-bit values. The getters and getReport only read
 * the stored fields. A packet of any other length leaves Status at -1 and every other field at
 * zero.
 */
package com.lorvevel.libmmi1562.model;

import com.lorvevel.libmmi1562.constant.CodecType;

public class A2dpInfo {

    short Status;
    byte PreferredRate;
    long Latency;
    byte CodecTypeValue;
    short MinBitPool;
    short MaxBitPool;
    long BitRate;

    public A2dpInfo(byte[] packet){
        // Length is checked before any indexing, so a short packet cannot throw. A Status of -1 is
        // the only sign that the packet was rejected.
        if(packet.length != 19)
            this.Status = -1;
        else{
            this.Status = getShortValue(packet[6]);
            this.PreferredRate = packet[7];
            this.Latency = getLongValue(packet[8], packet[9], packet[10], packet[11]);
            this.CodecTypeValue = packet[12];
            this.MinBitPool = getShortValue(packet[13]);
            this.MaxBitPool = getShortValue(packet[14]);
            this.BitRate = getLongValue(packet[15], packet[16], packet[17], packet[18]);
        }
    }

    public short getStatus(){
        return this.Status;
    }

    public byte getPreferredRate(){
        return this.PreferredRate;
    }

    public long getLatency(){
        return this.Latency;
    }

    public CodecType getCodecType(){
        return CodecType.getCodecType(this.CodecTypeValue);
    }

    public short getMinBitPool(){
        return MinBitPool;
    }

    public short getMaxBitPool(){
        return MaxBitPool;
    }

    public long getBitRate(){
        return this.BitRate;
    }

    public String getReport(){
        String ret="";

        // A zero rate prints as an error. Any other value prints as the signed byte followed by
        // "M".
        if(this.PreferredRate == 0)
            ret += "Preferred_Rate: error";
        else
            ret += "Preferred_Rate: " + this.PreferredRate +"M";

        ret += ", Latency: " + this.Latency;
        ret += ", Codec_Type: " + CodecType.getCodecType(this.CodecTypeValue).getName();
        // A bit-pool byte of 0xFF, read unsigned as 255, counts as the unknown marker rather than
        // a real pool size.
        ret += ", Min_Bit_Pool: " + (this.MinBitPool == getUnknownShortValue() ? "unknown" : this.MinBitPool);
        ret += ", Max_Bit_Pool: " + (this.MaxBitPool == getUnknownShortValue() ? "unknown" : this.MaxBitPool);
        ret += ", Bit_Rate: " + (this.BitRate == getUnknownLongValue() ? "unknown" : this.BitRate);

        return ret;
    }

    /**
     * Builds 0xFFFFFFFF, the value getLongValue returns for four 0xFF bytes. The steps go 0xFF,
     * then 0xFF + 0xFF00 = 0xFFFF, then 0xFFFF + 0xFFFF0000.
     */
    private long getUnknownLongValue() {
        long rtn = 0;
        rtn += 0x00ff;
        rtn += (rtn << 8);
        rtn += (rtn << 16);
        return rtn;
    }

    private short getUnknownShortValue() {
        short rtn = 0;
        rtn += 0x00ff;
        return rtn;
    }

    /**
     * Assembles the four bytes little-endian as an unsigned value. Masking b3 with a long literal
     * keeps the 24-bit shift from going negative in int arithmetic. For example, bytes FF 00 00 80
     * give 0x800000FF.
     */
    private long getLongValue(byte b0, byte b1, byte b2, byte b3){
        long rtn = 0;
        rtn += (b0 & 0xFF);
        rtn += ((b1 & 0xFF) << 8);
        rtn += ((b2 & 0xFF) << 16);
        rtn += ((b3 & 0xFFL) << 24);
        return rtn;
    }

    /**
     * Masking with 0xFF reads the byte as unsigned, so byte -1 becomes 255, not -1.
     */
    private short getShortValue(byte b0){
        short rtn = 0;
        rtn += (b0 & 0xFF);
        return rtn;
    }
}
