/*
 * Holds one process-wide set of terminal communication settings: the transport type, TPDU and
 * timeout, plus separate groups for GPRS, Ethernet (LAN) and dial-up modem links. Every setting is
 * a static String field, so the instance from getInstance and any other instance read and write
 * the same values. Getters return the stored value; setters replace it with no parsing, range
 * check or null check, so whatever a caller stores, including null or non-numeric text, is
 * returned unchanged. Values last only as long as the loaded class and start from the defaults on
 * each run.
 */
package com.pax.baselib.comm;

/**
 * 通信参数
 */
public class CommParam {
    /**
     * Flag strings for yes/no settings; mLanDhcp defaults to the same text as NO, so comparing
     * against these constants keeps the DHCP switch consistent.
     */
    public static final String NO = "N";
    public static final String YES = "Y";
    
	/**
	 * Allowed values for the communication type; setCommType does not check against them.
	 * COMMTYPE_LAN's value is Chinese text for Ethernet rather than "LAN", so callers should
	 * compare with the constant, not the literal "LAN".
	 */
	public static final String COMMTYPE_MODEM = "MODEM";
	public static final String COMMTYPE_GPRS = "GPRS";
	public static final String COMMTYPE_CDMA = "CDMA";
	public static final String COMMTYPE_WIFI = "WIFI";
	public static final String COMMTYPE_LAN = "以太网";

	/**
	 * Lazily created shared instance; it carries no state of its own, because every setting below
	 * is static.
	 */
	private static CommParam mCommParam = null;

	/**
	 * Creates the instance on the first call and returns that same object on later calls. With no
	 * lock, two threads making the first call together may each build one, but both still see
	 * identical settings because the fields are static.
	 */
	public static CommParam getInstance() {
		if (mCommParam == null)
			mCommParam = new CommParam();

		return mCommParam;
	}

	/**
	 * Defaults used until a setter runs: TPDU "0", timeout "60" and Ethernet as the transport.
	 */
	private static String tpdu = "0"; // TPDU
	private static String mCommTimeOut = "60"; // 通信超时时间
	private static String mCommType = COMMTYPE_LAN; // 通信类型

	/**
	 * 获取TPDU
	 */
	public String getTpdu() {
		return tpdu;
	}

	/**
	 * 设置TPDU
	 * 
	 * @param String
	 *            tpdu
	 */
	public void setTpdu(String tpdu) {
		// The class name is needed here because the parameter tpdu hides the static field; a plain
		// "tpdu = tpdu" would only assign the parameter to itself and leave the setting unchanged.
		CommParam.tpdu = tpdu;
	}

	/**
	 * 获取通信超时
	 */
	public String getCommTimeOut() {
		return mCommTimeOut;
	}

	/**
	 * 设置通信超时
	 * 
	 * @param String
	 *            timeout
	 */
	public void setCommTimeOut(String commTimeOut) {
		// Takes the timeout as text; turning it into a number is left to the code that reads it.
		mCommTimeOut = commTimeOut;
	}

	/**
	 * 获取通信类型
	 */
	public String getCommType() {
		return mCommType;
	}

	/**
	 * 设置通信类型(MODEM:拨号,GPRS,CDMA,WIFI,LAN:以太网)
	 * 
	 * @param String
	 *            commType
	 */
	public void setCommType(String commType) {
		// Any string is accepted, so a value outside the COMMTYPE_ constants is stored and
		// returned by getCommType as-is.
		CommParam.mCommType = commType;
	}

	private static String mGprsTelNo = "0";
	private static String mGprsApn = "CMNET";
	private static String mGprsUser = "";
	private static String mGprsPasswd = "";
	private static String mGprsSimPin = "";
	private static String mGprsAuth = "";
	/**
	 * Login timeout defaults to "60", the same text as the general communication timeout, but the
	 * two are stored separately and changing one leaves the other alone.
	 */
	private static String mGprsLoginTimeOut = "60";
	private static String mGprsHostIp = "0.0.0.0";
	private static String mGprsHostPort = "0";
	private static String mGprsDomainName = "";

	/**
	 * 获取GPRS交易电话号码
	 */
	public String getGprsTelNo() {
		return mGprsTelNo;
	}

	/**
	 * 设置GPRS交易电话号码
	 * 
	 * @param String
	 *            telNo
	 */
	public void setGprsTelNo(String telNo) {
		mGprsTelNo = telNo;
	}

	/**
	 * 获取GPRS接入点
	 */
	public String getGprsApn() {
		return mGprsApn;
	}

	/**
	 * 设置GPRS接入点
	 * 
	 * @param String
	 *            apn
	 */
	public void setGprsApn(String apn) {
		mGprsApn = apn;
	}

	/**
	 * 获取GPRS拨号用户名
	 */
	public String getGprsUser() {
		return mGprsUser;
	}

	/**
	 * 设置GPRS拨号用户名
	 * 
	 * @param String
	 *            user
	 */
	public void setGprsUser(String user) {
		mGprsUser = user;
	}

	/**
	 * 获取GPRS拨号密码
	 */
	public String getGprsPasswd() {
		return mGprsPasswd;
	}

	/**
	 * 设置GPRS拨号密码
	 * 
	 * @param String
	 *            passwd
	 */
	public void setGprsPasswd(String passwd) {
		mGprsPasswd = passwd;
	}

	/**
	 * 获取GPRS SimPin密码
	 */
	public String getGprsSimPin() {
		return mGprsSimPin;
	}

	/**
	 * 设置GPRS SimPin密码
	 * 
	 * @param String
	 *            simPin
	 */
	public void setGprsSimPin(String simPin) {
		mGprsSimPin = simPin;
	}

	/**
	 * 获取GPRS认证属性
	 */
	public String getGprsAuth() {
		return mGprsAuth;
	}

	/**
	 * 设置GPRS认证属性
	 * 
	 * @param String
	 *            auth
	 */
	public void setGprsAuth(String auth) {
		mGprsAuth = auth;
	}

	/**
	 * 获取GPRS登录超时
	 */
	public String getGprsLoginTimeOut() {
		return mGprsLoginTimeOut;
	}

	/**
	 * 设置GPRS登录超时
	 * 
	 * @param String
	 *            logintout
	 */
	public void setGprsLoginTimeOut(String logintout) {
		mGprsLoginTimeOut = logintout;
	}

	/**
	 * 获取GPRS主机IP地址
	 */
	public String getGprsHostIp() {
		return mGprsHostIp;
	}

	/**
	 * 设置GPRS主机IP地址
	 * 
	 * @param String
	 *            hostip
	 */
	public void setGprsHostIp(String hostip) {
		// Host IP and port are kept as separate strings and are not checked for IPv4 form or a
		// numeric port.
		mGprsHostIp = hostip;
	}

	/**
	 * 获取GPRS主机端口号
	 */
	public String getGprsHostPort() {
		return mGprsHostPort;
	}

	/**
	 * 设置GPRS主机端口号
	 * 
	 * @param String
	 *            hostport
	 */
	public void setGprsHostPort(String hostport) {
		mGprsHostPort = hostport;
	}

	/**
	 * 获取GPRS域名
	 */
	public String getGprsDomainName() {
		return mGprsDomainName;
	}

	/**
	 * 设置GPRS域名
	 * 
	 * @param String
	 *            domainName
	 */
	public void setGprsDomainName(String domainName) {
		mGprsDomainName = domainName;
	}

	private static String mLanDhcp = "N";
	private static String mLanLocalIp = "0.0.0.0";
	private static String mLanSubNetMask = "255.255.0.0";
	private static String mLanGateWay = "0.0.0.0";
	private static String mLanDNS1 = "0.0.0.0";
	private static String mLanDNS2 = "0.0.0.0";
	private static String mLanHostIp = "0.0.0.0";
	private static String mLanHostPort = "0";

	/**
	 * 获取本地网络是否使用DHCP
	 */
	public String getLanDhcp() {
		return mLanDhcp;
	}

	/**
	 * 设置本地网络是否使用DHCP
	 * 
	 * @param String
	 *            isDhcp
	 */
	public void setLanDhcp(String isDhcp) {
		// Expected to hold YES or NO, but any string is stored, and the static IP fields keep
		// their own values whichever value is set here.
		mLanDhcp = isDhcp;
	}

	/**
	 * 获取本地网络本地IP地址
	 */
	public String getLanLocalIp() {
		// This local address is separate from mLanHostIp; the first is the terminal's own address,
		// the second is the server it connects to.
		return mLanLocalIp;
	}

	/**
	 * 设置本地网络本地IP地址
	 * 
	 * @param String
	 *            localip
	 */
	public void setLanLocalIp(String localip) {
		mLanLocalIp = localip;
	}

	/**
	 * 获取本地网络子网掩码
	 */
	public String getLanSubNetMask() {
		return mLanSubNetMask;
	}

	/**
	 * 设置本地网络子网掩码
	 * 
	 * @param String
	 *            netmask
	 */
	public void setLanSubNetMask(String netmask) {
		mLanSubNetMask = netmask;
	}

	/**
	 * 获取本地网络网关
	 */
	public String getLanGateWay() {
		return mLanGateWay;
	}

	/**
	 * 设置本地网络网关
	 * 
	 * @param String
	 *            gateway
	 */
	public void setLanGateWay(String gateway) {
		mLanGateWay = gateway;
	}

	/**
	 * 获取本地网络DNS1
	 */
	public String getLanDNS1() {
		return mLanDNS1;
	}

	/**
	 * 设置本地网络DNS1
	 * 
	 * @param String
	 *            dns1
	 */
	public void setLanDNS1(String dns1) {
		mLanDNS1 = dns1;
	}

	/**
	 * 获取本地网络DNS2
	 */
	public String getLanDNS2() {
		return mLanDNS2;
	}

	/**
	 * 设置本地网络DNS2
	 * 
	 * @param String
	 *            dns2
	 */
	public void setLanDNS2(String dns2) {
		mLanDNS2 = dns2;
	}

	/**
	 * 获取LAN主机IP地址
	 */
	public String getLanHostIp() {
		return mLanHostIp;
	}

	/**
	 * 设置LAN主机IP地址
	 * 
	 * @param String
	 *            hostip
	 */
	public void setLanHostIp(String hostip) {
		mLanHostIp = hostip;
	}

	/**
	 * 获取LAN主机端口
	 */
	public String getLanHostPort() {
		return mLanHostPort;
	}

	/**
	 * 设置LAN主机端口
	 * 
	 * @param String
	 *            hostport
	 */
	public void setLanHostPort(String hostport) {
		mLanHostPort = hostport;
	}

	/**
	 * Dial-up modem settings: three phone numbers (so a caller can try each in turn), a PABX
	 * prefix, and timing, level and mode values, all held as decimal text.
	 */
	private static String mModemTelNo1 = "00000000";
	private static String mModemTelNo2 = "00000000";
	private static String mModemTelNo3 = "00000000";
	private static String mModemPabx = "00000000";
	/**
	 * The defaults stand as given; this class does not set their units or allowed ranges.
	 */
	private static String mModemPabxDelay = "1";
	private static String mModemLevel = "11";
	private static String mModemDp = "0";
	private static String mModemChdt = "0";
	private static String mModemDt1 = "40";
	private static String mModemDt2 = "10";
	private static String mModemHt = "100";
	private static String mModemWt = "10";
	private static String mModemByteSetUp = "4";
	/**
	 * Redial count defaults to "1" and the receive timeout to "7"; both are text, so a caller must
	 * parse them before doing arithmetic.
	 */
	private static String mModemReDialTimes = "1";
	private static String mModemTimeOut = "7";
	private static String mModemAsyncMode = "0";

	/**
	 * 获取Modem交易电话号码1
	 */
	public String getModemTelNo1() {
		return mModemTelNo1;
	}

	/**
	 * 设置Modem交易电话号码1
	 * 
	 * @param String
	 *            TelNo1
	 */
	public void setModemTelNo1(String TelNo1) {
		mModemTelNo1 = TelNo1;
	}

	/**
	 * 获取Modem交易电话号码2
	 */
	public String getModemTelNo2() {
		return mModemTelNo2;
	}

	/**
	 * 设置Modem交易电话号码2
	 * 
	 * @param String
	 *            TelNo2
	 */
	public void setModemTelNo2(String TelNo2) {
		mModemTelNo2 = TelNo2;
	}

	/**
	 * 获取Modem交易电话号码3
	 */
	public String getModemTelNo3() {
		return mModemTelNo3;
	}

	/**
	 * 设置Modem交易电话号码3
	 * 
	 * @param String
	 *            TelNo3
	 */
	public void setModemTelNo3(String TelNo3) {
		mModemTelNo3 = TelNo3;
	}

	/**
	 * 获取Modem交换局号码
	 */
	public String getModemPabx() {
		return mModemPabx;
	}

	/**
	 * 设置Modem交换局号码
	 * 
	 * @param String
	 *            Pabx
	 */
	public void setModemPabx(String Pabx) {
		mModemPabx = Pabx;
	}

	/**
	 * 获取Modem交换局延时
	 */
	public String getModemPabxDelay() {
		return mModemPabxDelay;
	}

	/**
	 * 设置Modem交换局延时
	 * 
	 * @param String
	 *            PabxDelay
	 */
	public void setModemPabxDelay(String PabxDelay) {
		mModemPabxDelay = PabxDelay;
	}

	/**
	 * 获取Modem等级
	 */
	public String getModemLevel() {
		return mModemLevel;
	}

	/**
	 * 设置Modem等级
	 * 
	 * @param String
	 *            Level
	 */
	public void setModemLevel(String Level) {
		mModemLevel = Level;
	}

	/**
	 * 获取Modem拨号方式
	 */
	public String getModemDp() {
		return mModemDp;
	}

	/**
	 * 设置Modem拨号方式
	 * 
	 * @param String
	 *            modemdp
	 */
	public void setModemDp(String modemdp) {
		mModemDp = modemdp;
	}

	/**
	 * 获取计费检测和连接类型
	 */
	public String getModemChdt() {
		return mModemChdt;
	}

	/**
	 * 设置计费检测和连接类型
	 * 
	 * @param String
	 *            chdt
	 */
	public void setModemChdt(String chdt) {
		mModemChdt = chdt;
	}

	/**
	 * 获取Modem拨号间隔1
	 */
	public String getModemDt1() {
		return mModemDt1;
	}

	/**
	 * 设置Modem拨号间隔1
	 * 
	 * @param String
	 *            modemdt1
	 */
	public void setModemDt1(String modemdt1) {
		mModemDt1 = modemdt1;
	}

	/**
	 * 获取Modem拨号间隔2
	 */
	public String getModemDt2() {
		return mModemDt2;
	}

	/**
	 * 设置Modem拨号间隔2
	 * 
	 * @param String
	 *            modemdt2
	 */
	public void setModemDt2(String modemdt2) {
		mModemDt2 = modemdt2;
	}

	/**
	 * 获取挂机时间
	 */
	public String getModemHt() {
		return mModemHt;
	}

	/**
	 * 设置挂机时间
	 * 
	 * @param String
	 *            ht
	 */
	public void setModemHt(String ht) {
		mModemHt = ht;
	}

	/**
	 * 获取WT
	 */
	public String getModemWt() {
		return mModemWt;
	}

	/**
	 * 设置WT
	 * 
	 * @param String
	 *            wt
	 */
	public void setModemWt(String wt) {
		mModemWt = wt;
	}

	/**
	 * 获取字符间等待时间
	 */
	public String getModemByteSetUp() {
		return mModemByteSetUp;
	}

	/**
	 * 设置字符间等待时间
	 * 
	 * @param String
	 *            bytesetup
	 */
	public void setModemByteSetUp(String bytesetup) {
		mModemByteSetUp = bytesetup;
	}

	/**
	 * 获取重拨次数
	 */
	public String getModemReDialTimes() {
		return mModemReDialTimes;
	}

	/**
	 * 设置重拨次数
	 * 
	 * @param String
	 *            redialtimes
	 */
	public void setModemReDialTimes(String redialtimes) {
		mModemReDialTimes = redialtimes;
	}

	/**
	 * 获取接收超时
	 */
	public String getModemTimeOut() {
		return mModemTimeOut;
	}

	/**
	 * 设置接收超时
	 * 
	 * @param String
	 *            modemtimeout
	 */
	public void setModemTimeOut(String modemtimeout) {
		mModemTimeOut = modemtimeout;
	}

	/**
	 * 获取同步/异步标志
	 */
	public String getModemAsyncMode() {
		return mModemAsyncMode;
	}

	/**
	 * 设置同步/异步标志
	 * 
	 * @param String
	 *            asyncmode
	 */
	public void setModemAsyncMode(String asyncmode) {
		// Stores the sync/async flag verbatim; its default is "0".
		mModemAsyncMode = asyncmode;
	}
}
