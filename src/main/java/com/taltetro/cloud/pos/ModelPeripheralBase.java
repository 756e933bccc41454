/*
 * Holds a peripheral device's id, factory, name and model, read either from a JSON row or from a
 * database cursor wrapped in MyCursor.
 */
package com.taltetro.cloud.pos;

import android.database.Cursor;

import com.taltetro.cloud.pos.db.MyCursor;
import com.taltetro.cloud.pos.response.OptUtils;

import org.json.JSONObject;

public class ModelPeripheralBase extends OptUtils {
    public long Id;
    public String Factory;
    public String Name;
    public String Model;

    public ModelPeripheralBase() {
    }

    public ModelPeripheralBase(JSONObject row) {
        this.Id = row.optLong("Id");
        this.Factory = optString(row, "Factory");
        this.Name = optString(row, "Name");
        this.Model = optString(row, "Model");
    }

    /**
     * Set only by the cursor constructor and left there for subclasses; it stays null when built
     * from JSON or the empty constructor.
     */
    protected MyCursor myCursor;

    public ModelPeripheralBase(Cursor jsonCursor) {
        myCursor = new MyCursor( jsonCursor);
        this.Id = myCursor.optLong("Id");
        this.Factory = myCursor.optString("Factory");
        this.Name = myCursor.optString("Name");
        this.Model = myCursor.optString("Model");
    }

}
