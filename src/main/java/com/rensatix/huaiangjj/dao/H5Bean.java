package com.rensatix.huaiangjj.dao;

/**
 * One query parameter of an H5 page address: key and value.
 */
public class H5Bean {
    private String keyName;
    private String valueName;

    public H5Bean(String keyName, String valueName) {
        this.keyName = keyName;
        this.valueName = valueName;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getValueName() {
        return valueName;
    }
}
