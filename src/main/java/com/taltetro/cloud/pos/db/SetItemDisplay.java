/*
 * Holds an item id plus scale-related settings (ip, ping, name, number, description, image) in
 * public fields with matching getters and setters, so callers that mix direct field access and
 * accessors still read and write the same values.
 */
package com.taltetro.cloud.pos.db;

public class SetItemDisplay {

    public long getItemId() {
        return ItemId;
    }

    /**
     * The parameter differs from the ItemId field only in case, so the assignment needs no this
     * qualifier.
     */
    public void setItemId(long itemId) {
        ItemId = itemId;
    }

    public int getScalesImg() {
        return scalesImg;
    }

    public void setScalesImg(int scalesImg) {
        this.scalesImg = scalesImg;
    }

    public String getScalesIp() {
        return scalesIp;
    }

    public void setScalesIp(String scalesIp) {
        this.scalesIp = scalesIp;
    }

    public String getScalesPing() {
        return scalesPing;
    }

    public void setScalesPing(String scalesPing) {
        this.scalesPing = scalesPing;
    }

    public String getScalesName() {
        return scalesName;
    }

    public void setScalesName(String scalesName) {
        this.scalesName = scalesName;
    }

    public String getScalesNum() {
        return scalesNum;
    }

    public void setScalesNum(String scalesNum) {
        this.scalesNum = scalesNum;
    }

    public String getScalesDes() {
        return scalesDes;
    }

    public void setScalesDes(String scalesDes) {
        this.scalesDes = scalesDes;
    }

    /**
     * choose1 and choose2 have no accessors and default to 0; they can be reached only by direct
     * field access.
     */
    public int choose1;
    public int choose2;
    /**
     * The String fields stay null until set, while the int and long fields start at 0.
     */
    public String scalesIp;
    public String scalesPing;
    public long ItemId;
    public int scalesImg;
    public String scalesName;
    public String scalesNum;
    public String scalesDes;
}
