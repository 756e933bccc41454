package com.taltetro.cloud.pos;

/**
 * 软件自定义参数
 */
public class AppDefine {
    /**
     * 是否使用文件保存调试信息
     */
    public final static boolean IsDebug = false;
    /**
     * 流水号长度（必须和云端保持一致，目前：年/月/流水号）
     */
    public final static short LEN_POS_BILLNO = 21;

    /**
     * 版本构建日期
     */
    public final static String Build = "2015.04.30";
    /**
     * 版本-初级版
     */
    public final static int BasicEdition = 1;
    /**
     * 版本-标准版
     */
    public final static int StandardEdition = 2;
    /**
     * 云端WEB网址
     */
    public final static String URL_Platform = "http://api.platform.pos-cloud.example/";
    /**
     * 获取客服信息
     */
    public final static String API_GET_CUSTOMER_INFO = "http://ls.pos-cloud.example/Home/GetKfManager";
    /**
     * 注册页地址
     */
    public final static String URL_Register = "http://passport.pos-account.example/Account/Register";
    /**
     * 微商城地址（tms版本）
     */
    public final static String URL_LINGSHOUTONG = "https://8.1688.com";

    //-微盟商城 Start ----------------------------------------------------
    /**
     * 微盟商城-内嵌地址（tms版本）
     */
    public final static String URL_MicroMemberRootPath = "https://microvip.pos-cloud.example/";
    //- 微盟商城 END ----------------------------------------------------

    /**
     * 支付服务器API（集成微信、阿里、随行付支付）
     */
    public final static String WxPayService = "https://pay.pos-pay.example:18916";
    /**
     * 支付服务器API（集成微信、阿里、随行付支付）
     */
    public final static String AliPayService = "https://pay.pos-pay.example:18911";

    /**
     * 支付服务器API（集成微信、阿里、随行付支付）
     */
    public final static String sxPayService = "https://payapi.pos-pay.example:18111";

    /**
     * 激活检查
     */
    public final static String API_ACCOUNT_ACTIVATION = "platform/api/clientsystem/activateinit";
    /**
     * 激活
     */
    public final static String API_DO_ACCOUNT_ACTIVATION = "platform/api/clientsystem/activatetenant";
    /**
     * 握手
     */
    public final static String API_SHAKEHANDS = "platform/api/clientsystem/shakehands";


    /**
     * 获取最新APK版本信息--平台API
     */
    public final static String API_APKVERSION = "platform/api/clientsystem/version";

    /**
     * 获取系统参数
     */
    public final static String API_SYSTEMPARM = "client/clientsystem/clientsetting";

    /**
     * 获取秤设置
     */
    public final static String API_GetScalesSetting = "client/clientsystem/GetScalesSetting";

    /**
     * 系统登录
     */
    public final static String API_LOGIN = "client/clientsystem/login";

    /**
     * 系统登出
     */
    public final static String API_LOGOUT = "client/clientsystem/logout";

    /**
     * 绑定操作员（发卡）
     */
    public final static String API_OPERBINDADD = "client/clientsystem/OperatorBindAdd";

    /**
     * 绑定操作员（删除）
     */
    public final static String API_OPERBINDDEL = "client/clientsystem/OperatorBindDelete";

    /**
     * 绑定操作员（比对）
     */
    public final static String API_OPERBINDGET = "client/clientsystem/OperatorBindGet";

    /**
     * 查询服务器是否正常
     */
    public final static String API_CHECK_NET = "client/clientsystem/testconnection";

    /**
     * 密码修改服务器
     */
    public final static String API_UPDATEPASS = "client/clientsystem/updatepass";

    /**
     * BillPrinters
     */
    public final static String API_BillPrinters = "client/clientsystem/billprinters";

    /**
     * 取店家玩家消息
     */
    public final static String API_POSDISPLAIES = "client/clientsystem/posdisplaies";

    /**
     * 更新POS机信息
     */
    public final static String API_CLIENTIFNO = "client/clientsystem/clientinfo";

    /**
     * 收银员报表
     */
    public final static String API_CASHIERREPORT = "client/clientsystem/cashierreport";

    /**
     * 审核提交
     */
    public final static String API_COMMIT_CHECK = "client/clientbill/billcheckquery";

    /**
     * 盘点单下载
     */
    public final static String API_GET_BILL_CHECK = "client/clientbill/GetBillCheckUpLoadData";
    /**
     * 审核同步
     */
    public final static String API_COMPARE_DATA = "client/clientbill/billnotexistsquery";

    /**
     * 获取类别列表
     */
    public final static String API_DOWN_CATEGORIES = "client/clientitems/categories";

    /**
     * 获取品牌列表
     */
    public final static String API_DOWN_BRANDS = "client/clientitems/brands";

    /**
     * 获取商品列表
     */
    public final static String API_DOWN_ITMES = "client/clientitems/items";

    /**
     * 获取促销商品列表
     */
    public final static String API_DOWN_PROMOTION = "client/clientitems/promotionitems";

    /**
     * 获取支付类型列表
     */
    public final static String API_DOWN_PAYMENTS = "client/clientitems/payments";

    /**
     * 获取员工列表
     */
    public final static String API_DOWN_Operators = "client/clientitems/Operators";

    /**
     * 品牌廠商
     */
    public final static String API_DOWN_Vendors = "client/clientitems/vendors";

    /**
     * 商品廠商
     */
    public final static String API_DOWN_ItemVendors = "client/clientitems/ItemVendors";

    /**
     * 获取多样条码
     */
    public final static String API_DOWN_MULTCODES = "client/clientitems/itemmultcodes";

    /**
     * 获取会员分类
     */
    public final static String API_DOWN_MEMBERCATEGORIES = "client/clientmember/membercategories";

    /**
     * 获取库存前台查询
     */
    public final static String API_STOCKQUERY = "client/clientitems/stockqty";

    /**
     * 获取库存后台查询
     */
    public final static String API_STOCKQNTYGET = "client/clientitems/stockqtyGet";

    /**
     * 获取单据
     */
    public final static String API_GET_RECENTBILL = "client/clientbill/getlastbills";

    /**
     * 获取会员信息
     */
    public final static String API_GET_MEMBER = "client/clientmember/memberget";
    /**
     * 会员积分更新（电量秤）
     */
    public final static String API_GET_MEMBERSCOREUPDATE = "client/clientmember/memberscoreupdate";

    /**
     * 会员卡_校验支付密码（电量秤）
     */
    public final static String API_MENBER_INFOCONFIRM = "client/clientmember/memberpaycheck";


    /**
     * 会员充值（电量秤）
     */
    public final static String API_MENBER_RECHARGE = "client/clientmember/membersaving";


    /**
     * 会员修改密码（电量秤）
     */
    public final static String API_MENBER_CHANGEPWD = "client/clientmember/memberpasswordupdate";

    /**
     * 次卡_卡检测
     */
    public final static String API_CHECK_CARD = "client/clientmember/membertimescard";
    /**
     * 次卡_添加库存
     */
    public final static String API_REFRESH_CARDSHOP = "client/clientmember/timescardstorage";
    /**
     * 次卡_售卡
     */
    public final static String API_PAY_CARD = "client/clientmember/timescardsale";

    /**
     * 获取营业员信息
     */
    public final static String API_GET_SALESMAN = "client/clientbill/salesmanquery";
    /**
     * 营业员列表
     */
    public final static String API_GET_SALESMAN_LIST = "client/clientbill/salesmangetlist";

    /**
     * 获取挂单
     */
    public final static String API_GET_W_ORDER = "client/clientbill/billwechatquery";

    /**
     * 作废挂单
     */
    public final static String API_CANCEL_W_ORDER = "client/clientbill/billwechatupdate";

    /**
     * 挂单状态更变
     */
    public final static String API_CHANGE_W_ORDER = "client/WechatMall/SheetStatusUpdate";

    /**
     * 验证价格
     */
    public final static String API_CHECKANDGETPRICE = "client/clientbill/checkgetprice";

    /**
     * 查询小票
     */
    public final static String API_QUERYBILL = "client/clientbill/query";

    /**
     * 查询退货单
     */
    public final static String API_RETURNQUERYBILL = "client/clientbill/returnquery";


    /**
     * 查询商品库存
     */
    public final static String API_REPORT_ItemStockQty = "client/ClientReport/ItemStockQty";

    /**
     * 查询商品流水
     */
    public final static String API_REPORT_PosItemFlow = "client/ClientReport/PosItemFlow";

    /**
     * 日结报表
     */
    public final static String API_REPORT_PosDayTotal = "client/ClientReport/PosDayTotal";

    /**
     * 支付流水查询
     */
    public final static String API_REPORT_PosPayFlow = "client/ClientReport/PosPayFlow";

    /**
     * 云端商品资料
     */
    public final static String API_REPORT_CloudItemQuery = "client/clientitems/CloudItemQuery";
    /**
     * 快速建商品
     */
    public final static String API_REPORT_ItemCreate = "client/clientitems/ItemCreate";

    /**
     * 提交单据
     */
    public final static String API_COMMITBILL = "client/clientbill/commit";

    /**
     * 不联网提交单据
     */
    public final static String API_NOT_NET_COMMITBILL = "client/clientbill/billoffcommit";

    /**
     * 验证账号是否可用，防止异地登录-权限秘钥
     */
    public final static String API_CASHIER_GRANT = "client/clientsystem/cashiergrant";

    /**
     * 免密支付时，获微信刷卡支付的条码
     */
    public final static String API_MicroMember = "microMember/ClientMicroMember/GetMemberCode";

    /**
     * 支付宝当面付刷卡支付
     */
    public final static String API_ALI_PAY = "platform/api/clientalipay/alipaycommit";

    //----------采购入库 START----------------
    /**
     * 采购入库查询
     */
    public final static String API_SHEETQUERY_PI = "client/ClientPurchaseIn/QueryList";
    /**
     * 采购入库经办人
     */
    public final static String API_SHEET_PI_OPERATOR = "client/ClientPurchaseIn/OperatorList";
    /**
     * 采购入库供应商
     */
    public final static String API_SHEET_PI_VENDOR = "client/ClientPurchaseIn/VendorList";
    /**
     * 采购入库获取单据
     */
    public final static String API_SHEET_PI_GET = "client/ClientPurchaseIn/SheetGet";
    /**
     * 采购入库保存
     */
    public final static String API_SHEET_PI_SAVE = "client/ClientPurchaseIn/save";
    /**
     * 采购入库审核
     */
    public final static String API_SHEET_PI_APPROVE = "client/ClientPurchaseIn/approve";
    /**
     * 采购入库审核验证
     */
    public final static String API_SHEET_PI_APPROVECHK = "client/ClientPurchaseIn/approvecheck";
    /**
     * 采购入库删除
     */
    public final static String API_SHEET_PI_DELETE = "client/ClientPurchaseIn/delete";
    //----------采购入库 END----------------

    //----------采购退货 START----------------
    /**
     * 采购退货查询
     */
    public final static String API_SHEETQUERY_RO = "client/ClientPurchaseReturn/QueryList";
    /**
     * 采购退货获取单据
     */
    public final static String API_SHEET_RO_GET = "client/ClientPurchaseReturn/SheetGet";
    /**
     * 采购退货保存
     */
    public final static String API_SHEET_RO_SAVE = "client/ClientPurchaseReturn/save";
    /**
     * 采购退货审核
     */
    public final static String API_SHEET_RO_APPROVE = "client/ClientPurchaseReturn/approve";
    /**
     * 采购退货审核验证
     */
    public final static String API_SHEET_RO_APPROVECHK = "client/ClientPurchaseReturn/approvecheck";
    /**
     * 采购退货删除
     */
    public final static String API_SHEET_RO_DELETE = "client/ClientPurchaseReturn/delete";
    //----------采购退货 END----------------

    //----------盘点 START----------------
    /**
     * 盘点查询
     */
    public final static String API_SHEETQUERY_CR = "client/ClientStockCheck/QueryList";
    /**
     * 盘点获取单据
     */
    public final static String API_SHEET_GL_GET = "client/ClientStockCheck/SheetGet";
    /**
     * 盘点保存
     */
    public final static String API_SHEET_GL_SAVE = "client/ClientStockCheck/save";
    /**
     * 盘点审核
     */
    public final static String API_SHEET_GL_APPROVE = "client/ClientStockCheck/approve";
    /**
     * 盘点审核验证
     */
    public final static String API_SHEET_GL_APPROVECHK = "client/ClientStockCheck/approvecheck";
    /**
     * 盘点删除
     */
    public final static String API_SHEET_GL_DELETE = "client/ClientStockCheck/delete";
    //----------盘点 END----------------
}
