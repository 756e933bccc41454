/*
 * Summary of a recent bill: number, sale way, date and return count.
 */
package com.taltetro.cloud.pos.db;

public class RecentBill {
    public String billNo = "";

    public int saleWay = 0;

    public String date = "";

    public int returnCount = 0;
}
