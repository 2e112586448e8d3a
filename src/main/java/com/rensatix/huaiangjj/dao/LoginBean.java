/*
 * Holds a parsed login response. The envelope fields (error code and message, token, trace id,
 * timestamp, authorization) sit on the top class, and the user's profile, menus, roles and two
 * kinds of account lists sit under data.business. A chain such as
 * getData().getBusiness().getMenuList() cannot throw a NullPointerException on a response that
 * lacks those parts, because getData, getBusiness, getMenuList, getLnAccountList and
 * getHpfAccountList hand back a new empty object when their field is null. Those substitutes are
 * not stored back, so changes made to them never reach the bean. getPlat and getRoleList have no
 * such fallback and may return null.
 */
package com.rensatix.huaiangjj.dao;

import com.rensatix.huaiangjj.utils.selfnet.HttpReslut;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends HttpReslut and adds the envelope fields of the login reply. Every field is a String
 * except data, and each one stays null until it is set.
 */
public class LoginBean extends HttpReslut {

    /**
     * The double-underscore names are kept verbatim, and their accessors (get__APITYPE, set__token
     * and so on) keep the underscores too, so the property name taken from each accessor matches
     * its field.
     */
    private String __APITYPE;
    private String __token;
    private String __errcode;
    private String traceId;
    private String timestamp;
    private String buztype;
    private String authorization;
    private String __errmsg;
    /**
     * code and __errcode are separate fields; this class never compares or combines them, so a
     * caller must decide which one to test.
     */
    private String code;
    /**
     * Null until setData is called; read it through getData, which never returns null.
     */
    private DataBean data;

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public String get__errmsg() {
        return __errmsg;
    }

    public void set__errmsg(String __errmsg) {
        this.__errmsg = __errmsg;
    }

    public String get__APITYPE() {
        return __APITYPE;
    }

    public void set__APITYPE(String __APITYPE) {
        this.__APITYPE = __APITYPE;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String get__errcode() {
        return __errcode;
    }

    public void set__errcode(String __errcode) {
        this.__errcode = __errcode;
    }

    public String get__token() {
        return __token;
    }

    public void set__token(String __token) {
        this.__token = __token;
    }

    /**
     * Returns a fresh, empty DataBean when data is null, without assigning it to the field. Each
     * such call yields a new object, so calling setBusiness on the result is lost, and two calls
     * do not return the same instance. With data null, getData().getBusiness().getMenuList() runs
     * through three fallbacks and yields an empty list instead of throwing.
     */
    public DataBean getData() {
        if (data == null) return new DataBean();
        return data;
    }

    /**
     * Passing null is allowed; getData then falls back to a new empty DataBean again.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getBuztype() {
        return buztype;
    }

    public void setBuztype(String buztype) {
        this.buztype = buztype;
    }


    public static class DataBean implements Serializable {

        /**
         * PlatBean declares no fields, so this object carries nothing beyond whether it is
         * present; unlike business, its getter has no null fallback.
         */
        private PlatBean plat;
        private BusinessBean business;

        /**
         * Same fallback as getData: a missing business part becomes a new empty BusinessBean,
         * whose getters return null strings and empty lists. The substitute is not kept.
         */
        public BusinessBean getBusiness() {
            if (business == null) return new BusinessBean();
            return business;
        }

        public void setBusiness(BusinessBean business) {
            this.business = business;
        }

        /**
         * May return null, so check it before use.
         */
        public PlatBean getPlat() {
            return plat;
        }

        public void setPlat(PlatBean plat) {
            this.plat = plat;
        }

        public static class PlatBean implements Serializable {
        }

        /**
         * Profile of the logged-in person and unit, plus four lists. Every scalar is a String,
         * including dates and flags, so the format comes from the response as sent. Several values
         * come in pairs with a Des-suffixed twin (name/nameDes, mobile/mobileDes,
         * credNum/credNumDes, unitAccnum/unitAccnumDes), and each twin is stored on its own;
         * setting one never updates the other.
         */
        public static class BusinessBean implements Serializable {

            private String loginTime;
            private String name;
            private String custId;
            private String credType;
            private String unitAccnum;
            private String mobile;
            private String sex;
            private String credNum;
            private String nameDes;
            /**
             * Three of the four list getters (menuList, lnAccountList, hpfAccountList) return an
             * empty list for a null field; the getter for roleList returns the field as it is.
             */
            private List<MenuLoginBean> menuList;
            private List<RoleListBean> roleList;
            private List<LnAccountListBean> lnAccountList;
            private List<HpfAccountListBean> hpfAccountList;
            private String unitName;
            private String mobileDes;
            private String birthDate;
            private String credNumDes;
            private String unitAccnumDes;
            private String personCredTypeName;
            private String unitCustId;
            /**
             * isInitial and isTransPwd are String flags rather than booleans, and the bean sets no
             * allowed values, so compare them with equals. isTransPwd is declared further down,
             * after its accessors.
             */
            private String isInitial;

            public String getIsTransPwd() {
                return isTransPwd;
            }

            public void setIsTransPwd(String isTransPwd) {
                this.isTransPwd = isTransPwd;
            }

            public String getIsInitial() {
                return isInitial;
            }

            public void setIsInitial(String isInitial) {
                this.isInitial = isInitial;
            }

            /**
             * Declared after the methods that read it, which Java permits because field references
             * inside method bodies are resolved for the whole class.
             */
            private String isTransPwd;
            public String getUnitName() {
                return unitName;
            }

            public void setUnitName(String unitName) {
                this.unitName = unitName;
            }

            public String getNameDes() {
                return nameDes;
            }

            public void setNameDes(String nameDes) {
                this.nameDes = nameDes;
            }

            public String getMobileDes() {
                return mobileDes;
            }

            public void setMobileDes(String mobileDes) {
                this.mobileDes = mobileDes;
            }

            public String getSex() {
                return sex;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getUnitAccnumDes() {
                return unitAccnumDes;
            }

            public void setUnitAccnumDes(String unitAccnumDes) {
                this.unitAccnumDes = unitAccnumDes;
            }

            public String getBirthDate() {
                return birthDate;
            }

            public void setBirthDate(String birthDate) {
                this.birthDate = birthDate;
            }

            public String getPersonCredTypeName() {
                return personCredTypeName;
            }

            public void setPersonCredTypeName(String personCredTypeName) {
                this.personCredTypeName = personCredTypeName;
            }

            public String getUnitCustId() {
                return unitCustId;
            }

            public void setUnitCustId(String unitCustId) {
                this.unitCustId = unitCustId;
            }

            public String getLoginTime() {
                return loginTime;
            }

            public void setLoginTime(String loginTime) {
                this.loginTime = loginTime;
            }

            public String getCredType() {
                return credType;
            }

            public void setCredType(String credType) {
                this.credType = credType;
            }

            public String getCredNum() {
                return credNum;
            }

            public void setCredNum(String credNum) {
                this.credNum = credNum;
            }

            public String getCustId() {
                return custId;
            }

            public void setCustId(String custId) {
                this.custId = custId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCredNumDes() {
                return credNumDes;
            }

            public void setCredNumDes(String credNumDes) {
                this.credNumDes = credNumDes;
            }

            public String getUnitAccnum() {
                return unitAccnum;
            }

            public void setUnitAccnum(String unitAccnum) {
                this.unitAccnum = unitAccnum;
            }

            /**
             * When menuList is null, returns a new ArrayList that is not stored, so adding items
             * to that list leaves the bean unchanged; build a list and pass it to setMenuList
             * instead. A non-null field is returned directly, so edits to that list do change the
             * bean.
             */
            public List<MenuLoginBean> getMenuList() {
                if (menuList == null) return new ArrayList<>();
                return menuList;
            }

            public void setMenuList(List<MenuLoginBean> menuList) {
                this.menuList = menuList;
            }

            /**
             * Same pattern as getMenuList: an empty, unstored list when the field is null, and the
             * live field otherwise.
             */
            public List<LnAccountListBean> getLnAccountList() {
                if (lnAccountList == null) return new ArrayList<>();
                return lnAccountList;
            }

            public void setLnAccountList(List<LnAccountListBean> lnAccountList) {
                this.lnAccountList = lnAccountList;
            }

            /**
             * No empty-list fallback here: a response without roleList yields null, so check for
             * null before iterating.
             */
            public List<RoleListBean> getRoleList() {
                return roleList;
            }

            public void setRoleList(List<RoleListBean> roleList) {
                this.roleList = roleList;
            }

            /**
             * Same fallback as getMenuList and getLnAccountList.
             */
            public List<HpfAccountListBean> getHpfAccountList() {
                if (hpfAccountList == null) return new ArrayList<>();
                return hpfAccountList;
            }

            public void setHpfAccountList(List<HpfAccountListBean> hpfAccountList) {
                this.hpfAccountList = hpfAccountList;
            }



            /**
             * One entry of hpfAccountList, inheriting from AuSelectBaseBean. bal, personDpAmt and
             * persondpBasenum are Strings, so arithmetic needs parsing first, for example new
             * BigDecimal("1200.50"). A null value makes that constructor throw
             * NullPointerException, and an empty string makes it throw NumberFormatException.
             */
            public static class HpfAccountListBean extends AuSelectBaseBean {


                private String accnum;
                private String accnumDes;
                private String orgCode;
                /**
                 * personAccountStatus and personAccountStatusDes are filled separately; neither is
                 * derived from the other here.
                 */
                private String personAccountStatus;
                private String personAccountStatusDes;
                private String openDate;
                private String lastDpYm;
                private String bal;
                private String personDpAmt;
                private String persondpBasenum;

                public String getAccnum() {
                    return accnum;
                }

                public void setAccnum(String accnum) {
                    this.accnum = accnum;
                }

                public String getPersonDpAmt() {
                    return personDpAmt;
                }

                public void setPersonDpAmt(String personDpAmt) {
                    this.personDpAmt = personDpAmt;
                }

                public String getPersondpBasenum() {
                    return persondpBasenum;
                }

                public void setPersondpBasenum(String persondpBasenum) {
                    this.persondpBasenum = persondpBasenum;
                }

                public String getOrgCode() {
                    return orgCode;
                }

                public void setOrgCode(String orgCode) {
                    this.orgCode = orgCode;
                }

                public String getPersonAccountStatus() {
                    return personAccountStatus;
                }

                public void setPersonAccountStatus(String personAccountStatus) {
                    this.personAccountStatus = personAccountStatus;
                }

                public String getOpenDate() {
                    return openDate;
                }

                public void setOpenDate(String openDate) {
                    this.openDate = openDate;
                }

                public String getBal() {
                    return bal;
                }

                public void setBal(String bal) {
                    this.bal = bal;
                }

                public String getLastDpYm() {
                    return lastDpYm;
                }

                public void setLastDpYm(String lastDpYm) {
                    this.lastDpYm = lastDpYm;
                }

                public String getAccnumDes() {
                    return accnumDes;
                }

                public void setAccnumDes(String accnumDes) {
                    this.accnumDes = accnumDes;
                }

                public String getPersonAccountStatusDes() {
                    return personAccountStatusDes;
                }

                public void setPersonAccountStatusDes(String personAccountStatusDes) {
                    this.personAccountStatusDes = personAccountStatusDes;
                }
            }

            /**
             * A role name and code pair. The list holding these entries may itself be null; see
             * getRoleList.
             */
            public static class RoleListBean implements Serializable {

                private String roleName;
                private String roleCode;

                public String getRoleCode() {
                    return roleCode;
                }

                public void setRoleCode(String roleCode) {
                    this.roleCode = roleCode;
                }

                public String getRoleName() {
                    return roleName;
                }

                public void setRoleName(String roleName) {
                    this.roleName = roleName;
                }
            }

            /**
             * One entry of lnAccountList, also inheriting from AuSelectBaseBean. lnAmt, lnBal,
             * lnTerm and monthRepayAmt are Strings, as in HpfAccountListBean, so they need the
             * same parsing. orgCode and openDate repeat names from HpfAccountListBean but are
             * separate fields of this class.
             */
            public static class LnAccountListBean extends AuSelectBaseBean {


                private String contractCode;
                private String lnAmt;
                private String lnBal;
                private String lnTerm;
                private String contractCodeDes;
                /**
                 * examineStatus and examineStatusDes are another raw/Des pair that are stored
                 * independently.
                 */
                private String examineStatus;
                private String examineStatusDes;
                private String contractNum;
                private String openDate;
                private String orgCode;
                private String lnAccnum;
                private String monthRepayAmt;

                public String getLnAmt() {
                    return lnAmt;
                }

                public void setLnAmt(String lnAmt) {
                    this.lnAmt = lnAmt;
                }

                public String getOrgCode() {
                    return orgCode;
                }

                public void setOrgCode(String orgCode) {
                    this.orgCode = orgCode;
                }

                public String getContractNum() {
                    return contractNum;
                }

                public void setContractNum(String contractNum) {
                    this.contractNum = contractNum;
                }

                public String getOpenDate() {
                    return openDate;
                }

                public void setOpenDate(String openDate) {
                    this.openDate = openDate;
                }

                public String getExamineStatus() {
                    return examineStatus;
                }

                public void setExamineStatus(String examineStatus) {
                    this.examineStatus = examineStatus;
                }

                public String getContractCode() {
                    return contractCode;
                }

                public void setContractCode(String contractCode) {
                    this.contractCode = contractCode;
                }

                public String getExamineStatusDes() {
                    return examineStatusDes;
                }

                public void setExamineStatusDes(String examineStatusDes) {
                    this.examineStatusDes = examineStatusDes;
                }

                public String getMonthRepayAmt() {
                    return monthRepayAmt;
                }

                public void setMonthRepayAmt(String monthRepayAmt) {
                    this.monthRepayAmt = monthRepayAmt;
                }

                public String getLnTerm() {
                    return lnTerm;
                }

                public void setLnTerm(String lnTerm) {
                    this.lnTerm = lnTerm;
                }

                public String getLnBal() {
                    return lnBal;
                }

                public void setLnBal(String lnBal) {
                    this.lnBal = lnBal;
                }

                public String getLnAccnum() {
                    return lnAccnum;
                }

                public void setLnAccnum(String lnAccnum) {
                    this.lnAccnum = lnAccnum;
                }

                public String getContractCodeDes() {
                    return contractCodeDes;
                }

                public void setContractCodeDes(String contractCodeDes) {
                    this.contractCodeDes = contractCodeDes;
                }
            }

            /**
             * Declared without static, so unlike its sibling nested classes, every instance
             * belongs to an enclosing BusinessBean instance; code outside BusinessBean must create
             * one as business.new MenuLoginBean(). Serializing an instance also writes that
             * enclosing BusinessBean, which is itself Serializable.
             */
            public class MenuLoginBean implements Serializable {
                private String eventCode;
                private String businessCode;
                private String menuIcon;
                private String menuCode;
                private String menuPid;
                private String menuName;
                private String isMultiple;
                /**
                 * Boxed, so an absent value stays null; getMenuSequence hides that null.
                 */
                private Integer menuSequence;
                /**
                 * isLeafNode and isMultiple are String flags, not booleans.
                 */
                private String isLeafNode;
                private String menuId;

                public String getEventCode() {
                    return eventCode;
                }

                public void setEventCode(String eventCode) {
                    this.eventCode = eventCode;
                }

                public String getBusinessCode() {
                    return businessCode;
                }

                public void setBusinessCode(String businessCode) {
                    this.businessCode = businessCode;
                }

                public String getMenuIcon() {
                    return menuIcon;
                }

                public void setMenuIcon(String menuIcon) {
                    this.menuIcon = menuIcon;
                }

                public String getMenuCode() {
                    return menuCode;
                }

                public void setMenuCode(String menuCode) {
                    this.menuCode = menuCode;
                }

                public String getMenuPid() {
                    return menuPid;
                }

                public void setMenuPid(String menuPid) {
                    this.menuPid = menuPid;
                }

                public String getMenuName() {
                    return menuName;
                }

                public void setMenuName(String menuName) {
                    this.menuName = menuName;
                }

                public String getIsMultiple() {
                    return isMultiple;
                }

                public void setIsMultiple(String isMultiple) {
                    this.isMultiple = isMultiple;
                }

                /**
                 * Returns 0 when menuSequence is null, so entries without a sequence sort as if
                 * numbered 0. For example, sequences 3, null and 1 order as null (0), 1, 3 under
                 * an ascending sort by this getter. The field itself stays null.
                 */
                public Integer getMenuSequence() {
                    if (menuSequence == null) return 0;
                    return menuSequence;
                }

                public void setMenuSequence(Integer menuSequence) {
                    this.menuSequence = menuSequence;
                }

                public String getIsLeafNode() {
                    return isLeafNode;
                }

                public void setIsLeafNode(String isLeafNode) {
                    this.isLeafNode = isLeafNode;
                }

                public String getMenuId() {
                    return menuId;
                }

                public void setMenuId(String menuId) {
                    this.menuId = menuId;
                }


            }
        }
    }
}
