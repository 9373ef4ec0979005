package com.lorvevel.libutils;

/**
 * Byte and hex conversions used to build and read RACE payloads. Multi-byte values are little
 * endian, as RACE fields are.
 */
public class Converter {

    /** 4 bytes, least significant first. */
    public static byte[] intToByteArray(int value) {
        return new byte[]{
                (byte) (value & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 24) & 0xFF)};
    }

    /** 2 bytes, least significant first. */
    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
    }

    public static short bytesToShort(byte hi, byte lo) {
        return (short) (((hi & 0xFF) << 8) | (lo & 0xFF));
    }

    /** Reads 4 bytes least significant first, the order intToByteArray writes. */
    public static int bytesToInt32(byte[] bytes) {
        return (bytes[0] & 0xFF)
                | ((bytes[1] & 0xFF) << 8)
                | ((bytes[2] & 0xFF) << 16)
                | ((bytes[3] & 0xFF) << 24);
    }

    public static String byte2HexStr(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /** Hex bytes separated by spaces, for logs. */
    public static String byte2HexStr(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(byte2HexStr(bytes[i]));
        }
        return sb.toString();
    }

    public static String bytes2HexStrWithoutSeparator(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(byte2HexStr(b));
        }
        return sb.toString();
    }

    /** Reads two hex digits per byte, as bytes2HexStrWithoutSeparator writes them. */
    public static byte[] hexStrToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4)
                    | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }
}
