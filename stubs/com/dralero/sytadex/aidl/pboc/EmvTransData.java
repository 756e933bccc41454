/*
 * Stand-in for the Dralero device service's EmvTransData (AIDL parcelable):
 * the parameters of one PBOC flow handed to AidlEMVL2.processPBOC().
 */
package com.dralero.sytadex.aidl.pboc;

public class EmvTransData {
    private final byte transType;
    private final byte slotType;
    private final byte flowType;
    private final boolean forceOnline;
    private final boolean supportEc;
    private final boolean supportSm;
    private final boolean requestAmtAfterCardNo;

    public EmvTransData(byte transType, byte slotType, byte flowType, boolean forceOnline,
                        boolean supportEc, boolean supportSm, boolean requestAmtAfterCardNo) {
        this.transType = transType;
        this.slotType = slotType;
        this.flowType = flowType;
        this.forceOnline = forceOnline;
        this.supportEc = supportEc;
        this.supportSm = supportSm;
        this.requestAmtAfterCardNo = requestAmtAfterCardNo;
    }
}
