/*
 * Holds the settings that one PBOC transaction starts with: the required slot and flow, four
 * feature flags with defaults, and a fixed three-byte reserve field. The constructor rejects a
 * missing slot or flow, the setters can change any field afterwards, and toString prints every
 * field including the reserve bytes.
 */
package com.dralero.cpay.midsdk.dev.define.pboc;

import java.util.Arrays;

/**
 * pboc交易参数
 */
public class TransParams {
    private EnumPbocFlow flow; // 交易流程
    /**
     * These defaults hold until a setter runs: supportEc and forceOnline start true, and the other
     * two flags start false.
     */
    private boolean supportEc = true; // 是否支持电子现金
    private boolean requestAmtAfterCardNo = false; // 是否在读取卡号后请求输入金额
    private boolean supportSm = false; // 是否支持国密
    private boolean forceOnline = true; // 是否强制联机
    private EnumPbocSlot slot; // 接口类型

    // 保留信息
    private byte[] reserve = new byte[3];

    public TransParams(EnumPbocSlot slot, EnumPbocFlow flow) {
        this.slot = slot;
        this.flow = flow;
        // The fields are assigned before this check, but the throw discards the half-built object,
        // so this constructor never hands back a TransParams with a null slot or flow.
        if (slot == null || flow == null) {
            throw new IllegalArgumentException("卡片类型和流程类型不能为空");
        }
    }

    public EnumPbocSlot getSlot() {
        return slot;
    }

    public void setSlot(EnumPbocSlot slot) {
        this.slot = slot;
    }

    public EnumPbocFlow getFlow() {
        return flow;
    }

    public void setFlow(EnumPbocFlow flow) {
        this.flow = flow;
    }

    public boolean isForceOnline() {
        return forceOnline;
    }

    public void setForceOnline(boolean forceOnline) {
        this.forceOnline = forceOnline;
    }

    public boolean isRequestAmtAfterCardNo() {
        return requestAmtAfterCardNo;
    }

    public void setRequestAmtAfterCardNo(boolean requestAmtAfterCardNo) {
        this.requestAmtAfterCardNo = requestAmtAfterCardNo;
    }

    public boolean isSupportEc() {
        return supportEc;
    }

    public void setSupportEc(boolean supportEc) {
        this.supportEc = supportEc;
    }

    public boolean isSupportSm() {
        return supportSm;
    }

    public void setSupportSm(boolean supportSm) {
        this.supportSm = supportSm;
    }

    /**
     * Returns the internal array itself, so writing through the returned array changes this
     * object's reserve.
     */
    public byte[] getReserve() {
        return reserve;
    }

    /**
     * Copies into the existing three-byte array instead of replacing it, so reserve always stays
     * three bytes long. A null argument leaves it unchanged. Shorter input is zero-padded, so
     * {0x01} becomes {1,0,0}. Longer input keeps only its first three bytes.
     */
    public void setReserve(byte[] reserve) {
        if (reserve == null) {
            return;
        }
        if (reserve.length < 3) {
            byte[] temp = new byte[3];
            System.arraycopy(reserve, 0, temp, 0, reserve.length);
            System.arraycopy(temp, 0, this.reserve, 0, 3);
        } else {
            System.arraycopy(reserve, 0, this.reserve, 0, 3);
        }
    }

    @Override
    public String toString() {
        return "TransParams{" +
                "flow=" + flow +
                ", supportEc=" + supportEc +
                ", requestAmtAfterCardNo=" + requestAmtAfterCardNo +
                ", supportSm=" + supportSm +
                ", forceOnline=" + forceOnline +
                ", slot=" + slot +
                ", reserve=" + Arrays.toString(reserve) +
                '}';
    }
}
