/*
 * Holds an electronic scale's settings, filled field by field from a JSON row, where a missing
 * numeric key reads as zero.
 */
package com.taltetro.cloud.pos;

import com.taltetro.cloud.pos.response.OptUtils;

import org.json.JSONObject;

public class ModelElectronicScale extends OptUtils {
    public long Id;
    public short AmountPricision;
    public short WeightLength;
    public short WeightPricision;
    public String IsFlagPLUWeightFormat;
    public String CodeFlag;

    public ModelElectronicScale() {
    }

    public ModelElectronicScale(JSONObject row) {
        this.Id = row.optLong("Id");
        // Numbers are read as int and narrowed to short, so values outside the short range wrap
        // around.
        this.AmountPricision = (short) row.optInt("AmountPricision");
        this.WeightLength = (short) row.optInt("WeightLength");
        this.WeightPricision = (short) row.optInt("WeightPricision");
        this.IsFlagPLUWeightFormat = optString(row, "IsFlagPLUWeightFormat");
        this.CodeFlag = optString(row, "CodeFlag");
    }

}
