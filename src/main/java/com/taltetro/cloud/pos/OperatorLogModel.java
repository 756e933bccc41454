/*
 * Holds one operator log entry as public fields that callers fill in directly. The constructor
 * stamps OperDate with the local time, and toString renders the entry as a single line for
 * logging.
 */
package com.taltetro.cloud.pos;

import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.util.DateUtil;

import java.text.SimpleDateFormat;

public class OperatorLogModel {

	public String					BillNo;
	public String					ItemCode;
	public String					CashierNo;
	public String					OperType;
	public String					PosID;
	public double					Money;
	public String					MemberCode;
	public double					Price;
	public String					Memo;
	public String					AwardGranter;
	public String					OperDate;

	/**
	 * 构造函数
	 */
	public OperatorLogModel() {
		// The pattern gives a 19-character timestamp such as 2024-01-05 09:03:07, taken at
		// construction, so OperDate records when the object was built rather than when it was
		// saved.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dt = DateUtil.getLocalDateTime(dateFormat);
		this.OperDate = dt;
	}



	@Override
	public String toString() {
		// The PosID slot prints a system parameter read through DbSQLite, not the PosID field.
		String sRet = "OperatorLogModel：{ " + ",BillNo:" + BillNo + " ,ItemCode:" + ItemCode + " ,CashierNo:" + CashierNo
				+ " ,OperType:" + OperType + " ,PosID:" + DbSQLite.GetSysParm(" ,ClientCode", "") + " ,Money:" + Money + " ,MemberCode:" + MemberCode
				+ " ,Price:" + Price + " ,Memo:" + Memo + " ,AwardGranter:" + AwardGranter + " ,OperDate:" + OperDate + " }";
		return sRet;
	}
}
