/*
 * Holds the header fields shared by stock sheets: branch, sheet number, tenant, operator and
 * approver details, status and modification count. Subclasses add their own fields and fill
 * everything from a JSON object, either through the protected constructor or by calling opt on an
 * existing instance. Both paths read the same keys and reset RowStatus to Normal, so a freshly
 * loaded header counts as unchanged.
 */
package com.taltetro.cloud.pos.stock.model;

import com.taltetro.cloud.pos.response.OptUtils;
import com.taltetro.cloud.pos.stock.enums.EnumRowEditStatus;
import com.taltetro.cloud.pos.stock.enums.EnumSheetStatus;

import org.json.JSONObject;

/**
 * 描述：单据主表实体对象
 */

public class SheetPrimaryModel extends OptUtils {
    public String ApproverName = "";
    public String ApproveDate = "";
    public String BranchCode;
    public long BranchId;
    public String BranchName;
    public long Id = 0;
    public String Memo = "";
    public String SheetNo;
    public long TenantId;
    /**
     * NORMAL (unapproved) until loaded from JSON.
     */
    public EnumSheetStatus Status = EnumSheetStatus.NORMAL;
    public long OperId;
    public String OperDate = "";
    public String OperName = "";
    public long ApproverId;
    public int ModifiedCount = 0;
    public EnumRowEditStatus RowStatus = EnumRowEditStatus.Normal;

    public SheetPrimaryModel() {

    }

    /**
     * Protected, so only subclasses and this package build a header from JSON; numeric ids read as
     * 0 when their keys are missing.
     */
    protected SheetPrimaryModel(JSONObject jsonObject) {
        BranchCode = optString(jsonObject, "BranchCode");
        BranchId = jsonObject.optLong("BranchId", 0);
        BranchName = optString(jsonObject, "BranchName");
        Id = jsonObject.optLong("Id");
        Memo = optString(jsonObject, "Memo");
        SheetNo = optString(jsonObject, "SheetNo");
        TenantId = jsonObject.optLong("TenantId");
        // Only the exact text "0" maps to NORMAL; any other text, for example "1", maps to
        // APPROVED.
        Status = optString(jsonObject, "Status").equals("0") ? EnumSheetStatus.NORMAL : EnumSheetStatus.APPROVED;
        OperDate = optString(jsonObject, "OperDate");
        OperId = jsonObject.optLong("OperId");
        OperName = optString(jsonObject, "OperName");
        ApproveDate = optString(jsonObject, "ApproveDate");
        ApproverId = jsonObject.optLong("ApproverId");
        ApproverName = optString(jsonObject, "ApproverName");
        ModifiedCount = jsonObject.optInt("ModifiedCount");
        RowStatus = EnumRowEditStatus.Normal;
    }

    /**
     * Refreshes an existing header in place with the same key mapping as the JSON constructor;
     * subclasses override it and call this first. Numeric fields whose keys are missing become 0
     * instead of keeping their old values.
     */
    public void opt(JSONObject jsonObject) {
        BranchCode = optString(jsonObject, "BranchCode");
        BranchId = jsonObject.optLong("BranchId", 0);
        BranchName = optString(jsonObject, "BranchName");
        Id = jsonObject.optLong("Id");
        Memo = optString(jsonObject, "Memo");
        SheetNo = optString(jsonObject, "SheetNo");
        TenantId = jsonObject.optLong("TenantId");
        Status = optString(jsonObject, "Status").equals("0") ? EnumSheetStatus.NORMAL : EnumSheetStatus.APPROVED;
        OperDate = optString(jsonObject, "OperDate");
        OperId = jsonObject.optLong("OperId");
        OperName = optString(jsonObject, "OperName");
        ApproveDate = optString(jsonObject, "ApproveDate");
        ApproverId = jsonObject.optLong("ApproverId");
        ApproverName = optString(jsonObject, "ApproverName");
        ModifiedCount = jsonObject.optInt("ModifiedCount");
        // Reloading drops any pending edit mark, so the header is treated as unchanged.
        RowStatus = EnumRowEditStatus.Normal;
    }
}
