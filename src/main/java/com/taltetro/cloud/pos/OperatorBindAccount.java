/*
 * Pairs a binding type with the account bound to an operator.
 */
package com.taltetro.cloud.pos;

/**
 *
 * 操作员绑定账号
 *
 */
public class OperatorBindAccount{
	public String          BindType;         //绑定类型
	public String          BindAccount;      //绑定账号
}
