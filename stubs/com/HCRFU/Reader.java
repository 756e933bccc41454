/*
 * Stand-in for the HCRFU RF (Mifare) card reader SDK's base class com.HCRFU.Reader.
 * Methods return 0 on success, a negative code on failure, as MHReader checks them.
 */
package com.HCRFU;

public abstract class Reader {

    public abstract int rf_beep(long fd, int msec);

    public abstract int rf_reset(long fd, int msec);

    public abstract int rf_card(long fd, int mode);

    public abstract int rf_authentication_key(long fd, int mode, int block, String key);

    public abstract int rf_read(long fd, int block);

    public abstract int rf_write(long fd, int block, String data);

    /** Hex data of the block read by the last successful rf_read. */
    public abstract String getCardData();

    public abstract int hc_exit(long fd);
}
