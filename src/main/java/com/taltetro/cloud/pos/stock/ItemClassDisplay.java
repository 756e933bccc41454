/*
 * Holds one item-classification node (id, tenant, parent, code, name) plus a which tag naming its
 * kind, and renders it as a labelled one-line string.
 */
package com.taltetro.cloud.pos.stock;

/**
 * The Entity type used for left item classification shows
 * 0.Category
 * 1.Brand
 * 2.Vendor
 */
public class ItemClassDisplay {
    // FIELDS *****************************************************************
    public long Id, TenantId, ParentId;
    public String Code, Name;
    public int which;

    public ItemClassDisplay() {
        // A new instance starts with all ids at zero and the CATEGORY kind until the caller fills
        // it in.
        Id = TenantId = ParentId = 0;
        which = ItemClassCategory.CATEGORY;
    }

    @Override
    public String toString() {
        final StringBuilder content = new StringBuilder();
        // Only 0 and 1 get their own labels, and any other value falls through to the vendor
        // label; for example, which = 7 prints the same prefix as VENDOR.
        switch (which) {
            case ItemClassCategory.CATEGORY:
                content.append("类别:");
                break;
            case ItemClassCategory.BRAND:
                content.append("品牌:");
                break;
            case ItemClassCategory.VENDOR:
            default:
                content.append("供应商:");
                break;
        }
        content.append(",Id:").append(Id)
                .append(",TenantId:").append(TenantId)
                .append(",Code:").append(Code)
                .append(",Name:").append(Name)
                .append(",ParentId:").append(ParentId);
        return content.toString();
    }


    /**
     * These constants are the only values the toString switch tells apart.
     */
    public interface ItemClassCategory {
        public static final int CATEGORY = 0;
        public static final int BRAND = 1;
        public static final int VENDOR = 2;
    }

}
