/*
 * Wraps one list of RecommendMenu items behind a getter and setter; the list is null until set and
 * the class extends nothing.
 */
package com.rensatix.huaiangjj.dao;

import com.rensatix.huaiangjj.dao.tuijianmenu.RecommendMenu;

import java.util.List;

/**
 * 首页推荐menu列表
 */
public class HomeMenuListBean {
    private List<RecommendMenu> menuList;

    public List<RecommendMenu> getMenuList() {
        return menuList;
    }

    public void setMenuList(List<RecommendMenu> menuList) {
        this.menuList = menuList;
    }
}
