/*
 * Pairs a name string with an int value. Both are given to the only constructor and can be
 * replaced later through the setters.
 */
package com.rensatix.huaiangjj.dao;

public class MapListBean {
    private String mapName;
    private int mapRes;

    public MapListBean(String mapName, int mapRes) {
        this.mapName = mapName;
        this.mapRes = mapRes;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public int getMapRes() {
        return mapRes;
    }

    public void setMapRes(int mapRes) {
        this.mapRes = mapRes;
    }
}
