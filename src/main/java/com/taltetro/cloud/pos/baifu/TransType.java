package com.taltetro.cloud.pos.baifu;

/**
 * 交易类型
 *
 */
public enum TransType {
    TRANS_TOP,
    TRANS_QUE,
    //消费
    TRANS_SALE,
    //冲正
    TRANS_SALE_REV,
    //消费撤销
    TRANS_SALE_VOID,
    //消费撤销冲正
    TRANS_SALE_VOID_REV,
    TRANS_AUTHCM_REV,
    //预授权完成
    TRANS_AUTHCMNOTICE,
    //预授权完成撤销
    TRANS_AUTHCM_VOID,
    //预授权完成撤销冲正
    TRANS_AUTHCM_VOID_REV,
    //退货
    TRANS_REFUND;

    public byte index() {
        return (byte) this.ordinal();
    }
}
