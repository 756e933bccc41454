package com.dralero.cpay.midsdk.dev.define;

import com.dralero.cpay.midsdk.dev.define.pboc.EmvTag;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumAidCapkOperation;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumOnlineResult;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumPbocResultType;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumTransType;
import com.dralero.cpay.midsdk.dev.define.pboc.TransParams;

import java.util.List;
import java.util.Map;

/**
 * PBOC服务接口
 * 功能列表：PBOC、EMV
 *
 */
public interface IPbocService extends BaseInterface {

    String TAG = buildTag();

    static String buildTag() {
        return IPbocService.class.getSimpleName();
    }

    /**
     * 开始一次IC卡交易
     * @param transType 交易类型 ：消费，结余查询
     * @param transParams 交易参数
     */
    void startProcess(EnumTransType transType, TransParams transParams);


    /**
     * 终止一次交易流程
     */
    void abortProcess();


    /**
     * 停止交易流程
     */
    void stopProcess();


    /**
     * 读取TLV内核数据
     * @param tags tag列表
     * @return json 数据内容
     */
    String readTlvKernelData(byte[] tags);


    /**
     * 导入外部授权结果
     * @param resultType 交易结果类型：成功，拒绝，拒绝但可尝试其他界面，终止交易请求
     * @param forceUseOtherIntf 是否尝试其他界面
     * @return 成功 或 失败
     */
    boolean importResult(EnumPbocResultType resultType, boolean forceUseOtherIntf);


    /**
     * 导入输入的金额
     * @param amount 转为字符串的17位整数金额，不够17位补零前面
     * @return 成功 或 失败
     */
    boolean importAmount(String amount);


    /**
     * 导入密码
     * @param hasPin 是否输入密码
     * @param onlinePinBlock 联机PIN密文
     * @return 成功 或 失败
     */
    boolean importPIN(boolean hasPin, String onlinePinBlock);


    /**
     * 导入联机授权响应数据
     * @param backend 后台是否返回的数据包
     * @param onlineResult 联机状态：授权返回，拒绝，通讯失败
     * @param onlineRspTlvData 联机授权返回的IC卡数据
     * @return 成功 或 失败
     */
    boolean importOnlineResult(boolean backend, EnumOnlineResult onlineResult, String onlineRspTlvData);


    /**
     * 导入应用列表索引
     * @param selectResult 应用列表中的结果，
     * @return 成功 或 失败
     */
    boolean importAidSelectResult(int selectResult);


    /**
     * 清空IC卡文件系统循环日志文件
     * @return 成功 或 失败
     */
    boolean clearICTransLog();


    /**
     * 读取内核的数据
     * @param tlvTags tag列表
     * @return Map<tag, tag数据>
     */
    Map<String, String> readKernelData(List<EmvTag.Tag> tlvTags);


    /**
     * 读取内核的数据
     * @param tags tags字节数组
     * @return Map<tag, tag数据>
     */
    Map<String, String> readKernelData(byte[] tags);


    /**
     * 更新AID
     * @param aidCapkOperation 加载模式
     * @param aids AID拼凑的字符串
     * @return 成功 或 失败
     */
    boolean updateAID(EnumAidCapkOperation aidCapkOperation, String aids);


    /**
     * 更新CAPK
     * @param aidCapkOperation 加载模式
     * @param capks CAPK拼凑的字符串
     * @return 成功 或 失败
     */
    boolean updateCAPK(EnumAidCapkOperation aidCapkOperation, String capks);
}
