/*
 * Holds one storage page, made of a CRC byte, address bytes and data bytes, and packs them into a
 * fixed 261-byte array.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle;

public class StoragePageData {

    public byte CRC;
    public byte[] StorageAddress;
    public byte[] Data;

    public StoragePageData(byte CRC, byte[] StorageAddress, byte[] Data)
    {
        this.CRC = CRC;
        this.StorageAddress = StorageAddress;
        this.Data = Data;
    }

    public byte[] toRaw(){
        // CRC sits at index 0, the address starts at 1 and the data at 5: a 4-byte address and 256
        // data bytes fill all 261 bytes, shorter arrays leave zeros, and more than 256 data bytes
        // make arraycopy throw.
        byte[] result = new byte[261];
        result[0] = this.CRC;
        System.arraycopy(this.StorageAddress, 0, result, 1, this.StorageAddress.length);
        System.arraycopy(this.Data, 0, result, 5, this.Data.length);
        return result;
    }

    public byte[] getAddress(){
        return StorageAddress;
    }
}
