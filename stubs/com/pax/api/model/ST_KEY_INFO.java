/*
 * Stand-in for the PAX SDK's ST_KEY_INFO: a key to write into the PIN entry
 * device (source key type/index, destination key type/index, key value).
 */
package com.pax.api.model;

public class ST_KEY_INFO {
    public byte ucSrcKeyType;
    public byte ucSrcKeyIdx;
    public byte ucDstKeyType;
    public byte ucDstKeyIdx;
    public int iDstKeyLen;
    public byte[] aucDstKeyValue = new byte[24];
}
