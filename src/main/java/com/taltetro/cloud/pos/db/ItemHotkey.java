/*
 * Bean holding a hotkey's display name and value, read and written only through its accessor
 * pairs.
 */
package com.taltetro.cloud.pos.db;

public class ItemHotkey {

    private String keyName;
    private String keyVaule;

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getKeyVaule() {
        return keyVaule;
    }

    public void setKeyVaule(String keyVaule) {
        this.keyVaule = keyVaule;
    }

}
