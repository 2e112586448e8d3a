/*
 * Models a reply with two lists, content items in Result and menu entries in Menus, alongside
 * string fields for code, timestamp, business type, error code, error text, API type and token.
 * Every field has a plain getter and setter and no method computes or validates anything, so
 * values come back exactly as stored. Result is also the element type of HomeBean's result list,
 * so changing its fields affects that reply as well.
 */
package com.rensatix.huaiangjj.dao;

import com.rensatix.huaiangjj.utils.selfnet.HttpReslut;

import java.util.List;

/**
 * Extends HttpReslut and keeps all reply metadata as Strings, so an error code is read and
 * compared as text.
 */
public class HomeImageBean extends HttpReslut {
    private String __token;
    private String code;
    private String timestamp;
    private String buztype;
    private String __errmsg;
    private String __APITYPE;
    private String __errcode;

    /**
     * Holds null until setResult runs; an empty list and an absent list are separate cases that
     * callers must both handle.
     */
    private List<Result> result;

    /**
     * Menu entries sit beside the content list but are independent of it; neither list type refers
     * to the other.
     */
    private List<Menus> menus;

    /**
     * code and __errcode are two independent String fields; setting one leaves the other
     * unchanged.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void set__errmsg(String __errmsg) {
        this.__errmsg = __errmsg;
    }

    public String get__errmsg() {
        return __errmsg;
    }

    public void set__APITYPE(String __APITYPE) {
        this.__APITYPE = __APITYPE;
    }

    public String get__APITYPE() {
        return __APITYPE;
    }

    public void setResult(List<Result> result) {
        this.result = result;
    }

    /**
     * Hands back the stored list itself, not a copy, so sorting or filtering it in place changes
     * what later callers of getResult see.
     */
    public List<Result> getResult(){
        return result;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void set__errcode(String __errcode) {
        this.__errcode = __errcode;
    }

    public String get__errcode() {
        return __errcode;
    }

    public void setBuztype(String buztype) {
        this.buztype = buztype;
    }

    public String getBuztype() {
        return buztype;
    }

    public void set__token(String __token) {
        this.__token = __token;
    }

    public String get__token() {
        return __token;
    }


    /**
     * Like getResult, this returns the live list reference, and null if setMenus was never called.
     */
    public List<Menus> getMenus() {
        return menus;
    }

    public void setMenus(List<Menus> menus) {
        this.menus = menus;
    }
    /**
     * Describes one content item. It is static so it needs no HomeImageBean instance and can be
     * used alone, as HomeBean does. Numeric fields are ints and flags are booleans, so unlike the
     * string fields they default to 0 and false when never set, which hides whether a value was
     * present at all.
     */
    public static class Result {
        private String stitle;
        private int userId;
        private boolean rejected;
        private int topLevel;
        /**
         * Ups, views, comments and downloads each come as separate day, week, month and overall
         * ints; nothing here keeps them consistent, so for example upsDay can exceed ups if they
         * are set that way.
         */
        private int upsDay;
        private String siteName;
        private int channelId;
        private String channelName;
        private int commentsDay;
        private int commentsMonth;
        private String mediaPath;
        private boolean isDoc;
        private int upsMonth;
        private String typeName;
        private boolean draft;
        private int viewsWeek;
        private int commentsWeek;
        /**
         * charge and chargeAmount are separate ints with separate setters; neither is derived from
         * the other.
         */
        private int charge;
        private int downloads;
        private int downloadsMonth;
        /**
         * As an int each counter holds at most 2147483647, so no value beyond that can be stored
         * in these fields.
         */
        private int views;
        private int downloadsWeek;
        private int downs;
        private String realname;
        private int downloadsDay;
        private int upsWeek;
        private int ups;
        private int comments;
        private int siteId;
        private String description;
        /**
         * id is an int defaulting to 0, so an item whose id was never set looks the same as an
         * item whose id really is 0.
         */
        private int id;
        private String author;
        private String title;
        /**
         * Dates such as pigeonholeDate, releaseDate and topLevelDate are stored as raw strings
         * with no parsing or format check, so any comparison on them compares text, not time.
         */
        private String pigeonholeDate;
        private String url;
        /**
         * status is an int here, while AdListBean.Result keeps its status as a String, so the two
         * cannot be compared without conversion.
         */
        private int status;
        private String channelUrl;
        /**
         * recommendLevel and recommend are set independently, so a true recommend flag does not
         * imply a non-zero level.
         */
        private int recommendLevel;
        private int modelId;
        private String modelName;
        /**
         * hasUpdateRight and hasDeleteRight are plain stored booleans; this class does not compute
         * them from userId or any other field.
         */
        private boolean hasUpdateRight;
        private String siteUrl;
        private boolean recommend;
        private String releaseDate;
        private boolean shared;
        /**
         * Two template strings are kept side by side; setting one never fills the other, so a
         * caller needing the mobile one must check it for null on its own.
         */
        private String tplContent;
        private String tplMobileContent;
        private String typeImg;
        private int typeId;
        private String titleImg;
        private int chargeAmount;
        private boolean hasDeleteRight;
        private int viewsDay;
        private int viewsMonth;
        private boolean hasCollect;
        /**
         * userName, realname and the userNames list are stored separately; userNames is not kept
         * in step with the single userName.
         */
        private String userName;
        /**
         * attachArr, userNames and picArr are string lists stored by reference; each setter keeps
         * the list passed in, so later changes to that list by its owner show through the getters.
         */
        private List<String> attachArr;
        private List<String> userNames;
        /**
         * The underscore name is kept as is, and its accessors are getAttr_titleImg1 and
         * setAttr_titleImg1, so any code that binds by name must use this exact spelling.
         */
        private String attr_titleImg1;
        private String contentImg;
        private List<String> picArr;
        private String checkOpinion;

        public void setTplMobileContent(String tplMobileContent) {
            this.tplMobileContent = tplMobileContent;
        }

        public String getTplMobileContent() {
            return tplMobileContent;
        }

        public void setContentImg(String contentImg) {
            this.contentImg = contentImg;
        }

        public String getContentImg() {
            return contentImg;
        }

        public void setPicArr(List<String> picArr) {
            this.picArr = picArr;
        }

        public List<String> getPicArr() {
            return picArr;
        }

        public void setViewsMonth(int viewsMonth) {
            this.viewsMonth = viewsMonth;
        }

        public int getViewsMonth() {
            return viewsMonth;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public void setRejected(boolean rejected) {
            this.rejected = rejected;
        }

        /**
         * Boolean flags use get-prefixed getters, such as getRejected, getIsDoc and getHasCollect,
         * so code looking them up by name must use these spellings.
         */
        public boolean getRejected() {
            return rejected;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getUserId() {
            return userId;
        }

        public void setPigeonholeDate(String pigeonholeDate) {
            this.pigeonholeDate = pigeonholeDate;
        }

        public String getPigeonholeDate() {
            return pigeonholeDate;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserNames(List<String> userNames) {
            this.userNames = userNames;
        }

        public List<String> getUserNames() {
            return userNames;
        }

        public void setCommentsMonth(int commentsMonth) {
            this.commentsMonth = commentsMonth;
        }

        public int getCommentsMonth() {
            return commentsMonth;
        }

        public void setCheckOpinion(String checkOpinion) {
            this.checkOpinion = checkOpinion;
        }

        public String getCheckOpinion() {
            return checkOpinion;
        }

        public void setShared(boolean shared) {
            this.shared = shared;
        }

        public boolean getShared() {
            return shared;
        }

        public void setRecommendLevel(int recommendLevel) {
            this.recommendLevel = recommendLevel;
        }

        public int getRecommendLevel() {
            return recommendLevel;
        }

        /**
         * topLevelDate is declared below its accessors; Java resolves members regardless of their
         * order in the class body.
         */
        public void setTopLevelDate(String topLevelDate) {
            this.topLevelDate = topLevelDate;
        }

        public String getTopLevelDate() {
            return topLevelDate;
        }

        private String topLevelDate;

        public void setChannelUrl(String channelUrl) {
            this.channelUrl = channelUrl;
        }

        public String getChannelUrl() {
            return channelUrl;
        }

        public void setChannelId(int channelId) {
            this.channelId = channelId;
        }

        public int getChannelId() {
            return channelId;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        public void setHasCollect(boolean hasCollect) {
            this.hasCollect = hasCollect;
        }

        public boolean getHasCollect() {
            return hasCollect;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setModelId(int modelId) {
            this.modelId = modelId;
        }

        public int getModelId() {
            return modelId;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public String getModelName() {
            return modelName;
        }

        public void setHasUpdateRight(boolean hasUpdateRight) {
            this.hasUpdateRight = hasUpdateRight;
        }

        public boolean getHasUpdateRight() {
            return hasUpdateRight;
        }

        public void setSiteId(int siteId) {
            this.siteId = siteId;
        }

        public int getSiteId() {
            return siteId;
        }

        public void setTplContent(String tplContent) {
            this.tplContent = tplContent;
        }

        public String getTplContent() {
            return tplContent;
        }

        public void setTypeImg(String typeImg) {
            this.typeImg = typeImg;
        }

        public String getTypeImg() {
            return typeImg;
        }

        public void setTypeId(int typeId) {
            this.typeId = typeId;
        }

        public int getTypeId() {
            return typeId;
        }

        public void setChargeAmount(int chargeAmount) {
            this.chargeAmount = chargeAmount;
        }

        public int getChargeAmount() {
            return chargeAmount;
        }

        public void setHasDeleteRight(boolean hasDeleteRight) {
            this.hasDeleteRight = hasDeleteRight;
        }

        public boolean getHasDeleteRight() {
            return hasDeleteRight;
        }

        public void setViewsDay(int viewsDay) {
            this.viewsDay = viewsDay;
        }

        public int getViewsDay() {
            return viewsDay;
        }

        public void setRecommend(boolean recommend) {
            this.recommend = recommend;
        }

        public boolean getRecommend() {
            return recommend;
        }

        public void setDownloads(int downloads) {
            this.downloads = downloads;
        }

        public int getDownloads() {
            return downloads;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public String getSiteUrl() {
            return siteUrl;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getAuthor() {
            return author;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setReleaseDate(String releaseDate) {
            this.releaseDate = releaseDate;
        }

        public String getReleaseDate() {
            return releaseDate;
        }

        public void setStitle(String stitle) {
            this.stitle = stitle;
        }

        public String getStitle() {
            return stitle;
        }

        public void setTitleImg(String titleImg) {
            this.titleImg = titleImg;
        }

        public String getTitleImg() {
            return titleImg;
        }

        public void setAttachArr(List<String> attachArr) {
            this.attachArr = attachArr;
        }

        public List<String> getAttachArr() {
            return attachArr;
        }

        public void setTopLevel(int topLevel) {
            this.topLevel = topLevel;
        }

        public int getTopLevel() {
            return topLevel;
        }

        public void setUpsDay(int upsDay) {
            this.upsDay = upsDay;
        }

        public int getUpsDay() {
            return upsDay;
        }

        public void setSiteName(String siteName) {
            this.siteName = siteName;
        }

        public String getSiteName() {
            return siteName;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public String getChannelName() {
            return channelName;
        }

        public void setCommentsDay(int commentsDay) {
            this.commentsDay = commentsDay;
        }

        public int getCommentsDay() {
            return commentsDay;
        }

        public void setMediaPath(String mediaPath) {
            this.mediaPath = mediaPath;
        }

        public String getMediaPath() {
            return mediaPath;
        }

        public void setIsDoc(boolean isDoc) {
            this.isDoc = isDoc;
        }

        public boolean getIsDoc() {
            return isDoc;
        }

        public void setUpsMonth(int upsMonth) {
            this.upsMonth = upsMonth;
        }

        public int getUpsMonth() {
            return upsMonth;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setDraft(boolean draft) {
            this.draft = draft;
        }

        public boolean getDraft() {
            return draft;
        }

        public void setViewsWeek(int viewsWeek) {
            this.viewsWeek = viewsWeek;
        }

        public int getViewsWeek() {
            return viewsWeek;
        }

        public void setCommentsWeek(int commentsWeek) {
            this.commentsWeek = commentsWeek;
        }

        public int getCommentsWeek() {
            return commentsWeek;
        }

        public void setCharge(int charge) {
            this.charge = charge;
        }

        public int getCharge() {
            return charge;
        }

        public void setDownloadsMonth(int downloadsMonth) {
            this.downloadsMonth = downloadsMonth;
        }

        public int getDownloadsMonth() {
            return downloadsMonth;
        }

        public void setViews(int views) {
            this.views = views;
        }

        public int getViews() {
            return views;
        }

        public void setDownloadsWeek(int downloadsWeek) {
            this.downloadsWeek = downloadsWeek;
        }

        public int getDownloadsWeek() {
            return downloadsWeek;
        }

        public void setDowns(int downs) {
            this.downs = downs;
        }

        public int getDowns() {
            return downs;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public String getRealname() {
            return realname;
        }

        public void setDownloadsDay(int downloadsDay) {
            this.downloadsDay = downloadsDay;
        }

        public int getDownloadsDay() {
            return downloadsDay;
        }

        public void setUpsWeek(int upsWeek) {
            this.upsWeek = upsWeek;
        }

        public int getUpsWeek() {
            return upsWeek;
        }

        public void setUps(int ups) {
            this.ups = ups;
        }

        public int getUps() {
            return ups;
        }

        public void setComments(int comments) {
            this.comments = comments;
        }

        public int getComments() {
            return comments;
        }

        public String getAttr_titleImg1() {
            return attr_titleImg1;
        }

        public void setAttr_titleImg1(String attr_titleImg1) {
            this.attr_titleImg1 = attr_titleImg1;
        }
    }


    /**
     * Describes one menu entry entirely in Strings, including isLogin and ableUse, so a caller
     * checks their text rather than a boolean, and a missing value reads as null.
     */
    public static class Menus {
        private String menuName;

        public String getMenuName() {
            return menuName;
        }

        public void setMenuName(String menuName) {
            this.menuName = menuName;
        }

        private String menuIcon;
        private String isLogin;
        /**
         * menuLink is kept as raw text; nothing here checks that it is a valid link or that
         * menuIcon points anywhere.
         */
        private String menuLink;
        private String ableUse;

        public String getMenuIcon() {
            return menuIcon;
        }

        public void setMenuIcon(String menuIcon) {
            this.menuIcon = menuIcon;
        }

        public String getIsLogin() {
            return isLogin;
        }

        public void setIsLogin(String isLogin) {
            this.isLogin = isLogin;
        }

        public String getMenuLink() {
            return menuLink;
        }

        public void setMenuLink(String menuLink) {
            this.menuLink = menuLink;
        }

        public String getAbleUse() {
            return ableUse;
        }

        public void setAbleUse(String ableUse) {
            this.ableUse = ableUse;
        }
    }
}
