/*
 * Holds a default marker as a String and a selection flag as a boolean, and implements
 * Serializable so instances can pass through Java serialization.
 */
package com.rensatix.huaiangjj.dao;

import java.io.Serializable;

public class AuSelectBaseBean implements Serializable {
    private String isDefault;
    private boolean isSelect;
    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
