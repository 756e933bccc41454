/*
 * Builds the report pager's pages once, in the constructor, by walking EnumReportType in
 * declaration order and creating the matching fragment for each known type. Page positions
 * therefore follow the enum order, and getCount reports how many fragments were actually created.
 */
package com.taltetro.cloud.pos.report;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.taltetro.cloud.pos.report.enums.EnumReportType;

import java.util.ArrayList;

/**
 * 报表页: 按 EnumReportType 的顺序(销售流水、付款流水、日汇总表、商品库存)各一页。
 * 每页只创建一次, getItem 返回同一个 Fragment, 供查询条件使用。
 */
public class AdapterReportFragmentPager extends FragmentPagerAdapter {

    private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    public AdapterReportFragmentPager(FragmentManager fm) {
        super(fm);
        for (EnumReportType type : EnumReportType.values()) {
            switch (type) {
                case SALEROOM:
                    mFragments.add(new FragmentReportSaleRoom());
                    break;
                case PAYMENT:
                    mFragments.add(new FragmentReportPayMent());
                    break;
                case DAYREPORT:
                    mFragments.add(new FragmentReportDaySummarizing());
                    break;
                case STOCKREMAINS:
                    mFragments.add(new FragmentReportStockRemain());
                    break;
                // An enum value with no case adds no page, so getCount can be smaller than the
                // number of report types and the later pages move down one position.
                default:
                    break;
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
