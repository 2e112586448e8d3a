/*
 * Serializable container for two lists, Allmenu entries from MenuListBean and RecommendMenu
 * entries. The setters store the given list reference, and either list is null until set.
 */
package com.rensatix.huaiangjj.dao.tuijianmenu;

import com.rensatix.huaiangjj.dao.MenuListBean.Allmenu;

import java.io.Serializable;
import java.util.List;

public class Result  implements Serializable{

    private List<Allmenu> allmenu;
    private List<RecommendMenu> recommendMenu;

    public void setAllmenu(List<Allmenu> allmenu) {
        this.allmenu = allmenu;
    }

    public List<Allmenu> getAllmenu() {
        return allmenu;
    }

    public void setRecommendMenu(List<RecommendMenu> recommendMenu) {
        this.recommendMenu = recommendMenu;
    }

    public List<RecommendMenu> getRecommendMenu() {
        return recommendMenu;
    }

}
