/*
 * Mutable holder for advanced sheet search filters: date range, status, sheet number, related
 * parties, check type, amount bounds and page number, with paging starting at 1.
 */
package com.taltetro.cloud.pos.stock.model;

/**
 * 描述：单据高级查询条件
 */

public class SheetAdvancedQueryConditionsModel {
    public String EndDate;
    public String StartDate;
    public String Status;
    public String SheetNo;
    public CommonFieldModel Sup;
    public CommonFieldModel Woker;
    public CommonFieldModel Operator;
    public int PageNumber = 1;
    public String CheckType;
    public int mWhatDate = 0;
    public int mWhatStatus = 0;
    /**
     * Boxed Double, so either bound can be left null.
     */
    public Double MinAmount;
    public Double MaxAmount;
}
