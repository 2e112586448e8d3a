/*
 * Models a menu response. The envelope carries error code and message, API type and token, while
 * result holds both a grouped menu (allmenu, where each group is a title plus its RecommendMenu
 * list) and a flat recommendMenu list. Both lists use the same RecommendMenu type, so one entry
 * type serves the grouped and the flat views. None of the getters here supplies a default, so a
 * missing result or list comes back as null.
 */
package com.rensatix.huaiangjj.dao;

import com.rensatix.huaiangjj.dao.tuijianmenu.RecommendMenu;
import com.rensatix.huaiangjj.utils.selfnet.HttpReslut;

import java.util.List;

public class MenuListBean extends HttpReslut {

    private Result result;
    private String __errmsg;
    private String __errcode;
    private String __APITYPE;
    private String __token;

    /**
     * The setter parameters drop the underscores (errmsg, apitype, errcode, token), while the
     * field and accessor names keep them.
     */
    public void set__errmsg(String errmsg) {
        __errmsg = errmsg;
    }

    public String get__errmsg() {
        return __errmsg;
    }

    public void set__APITYPE(String apitype) {
        __APITYPE = apitype;
    }

    public String get__APITYPE() {
        return __APITYPE;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public Result getResult() {
        return result;
    }

    public void set__errcode(String errcode) {
        __errcode = errcode;
    }

    public String get__errcode() {
        return __errcode;
    }

    public void set__token(String token) {
        __token = token;
    }

    public String get__token() {
        return __token;
    }

    public static class Result {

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

    /**
     * One titled group of entries. Both menuTitle and menuList stay null when the response omits
     * them.
     */
    public static class Allmenu {
        private String menuTitle;
        private List<RecommendMenu> menuList;

        public void setMenuTitle(String menuTitle) {
            this.menuTitle = menuTitle;
        }

        public String getMenuTitle() {
            return menuTitle;
        }

        public void setMenuList(List<RecommendMenu> menuList) {
            this.menuList = menuList;
        }

        public List<RecommendMenu> getMenuList() {
            return menuList;
        }

    }


}
