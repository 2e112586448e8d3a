/*
 * Response body of the task query, held as nested objects. Each getter of an object or list
 * returns a new empty one when its field is absent. So
 * getData().getPlat().getApproval().getTaskList() never throws NullPointerException, and a reply
 * with no tasks yields an empty list. These fallbacks are built on every call and never stored, so
 * adding to a returned empty list changes nothing in the bean.
 */
package com.rensatix.huaiangjj.dao;

import com.rensatix.huaiangjj.utils.selfnet.HttpReslut;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's tasks: data.plat.approval.taskList. Missing objects and lists read as new empty ones,
 * so the list adapter can read them at once.
 */
public class TqInfoListBean extends HttpReslut {
    private DataBean data;

    public DataBean getData() {
        // The fallback is not saved: two calls on a bean without data give two different objects.
        return data == null ? new DataBean() : data;
    }

    public static class DataBean {
        private PlatBean plat;

        public PlatBean getPlat() {
            return plat == null ? new PlatBean() : plat;
        }

        public static class PlatBean {
            private ApprovalBean approval;

            public ApprovalBean getApproval() {
                return approval == null ? new ApprovalBean() : approval;
            }

            public static class ApprovalBean {
                private List<TaskListBean> taskList;

                public List<TaskListBean> getTaskList() {
                    // An absent list reads as empty, so a list adapter shows zero rows instead of
                    // failing.
                    return taskList == null ? new ArrayList<TaskListBean>() : taskList;
                }

                /**
                 * One task. taskState: 1 done, 2 in progress, 3 withdrawn.
                 */
                public static class TaskListBean {
                    private String startTime;
                    private String processDefinName;
                    /**
                     * Held as text, so compare it with "1", "2" or "3" as strings, not as ints.
                     */
                    private String taskState;
                    private String businessSeq;
                    private String processInstanceId;
                    /**
                     * Field name and value pairs of the task's business data, read through
                     * getBusinessInfo, which never returns null.
                     */
                    private List<BusinessInfoBeanX> businessInfo;
                    private List<Wf603BeanListBean> wf603BeanList;

                    /**
                     * The string getters return null for absent fields. Only the object and list
                     * getters substitute an empty value.
                     */
                    public String getStartTime() {
                        return startTime;
                    }

                    public String getProcessDefinName() {
                        return processDefinName;
                    }

                    public String getTaskState() {
                        return taskState;
                    }

                    public String getBusinessSeq() {
                        return businessSeq;
                    }

                    public String getProcessInstanceId() {
                        return processInstanceId;
                    }

                    public List<BusinessInfoBeanX> getBusinessInfo() {
                        return businessInfo == null ? new ArrayList<BusinessInfoBeanX>() : businessInfo;
                    }

                    public List<Wf603BeanListBean> getWf603BeanList() {
                        return wf603BeanList == null ? new ArrayList<Wf603BeanListBean>() : wf603BeanList;
                    }

                    /**
                     * One labelled value of the task's business data, with fieldName and value as
                     * the reply sent them.
                     */
                    public static class BusinessInfoBeanX {
                        private String fieldName;
                        private String value;

                        public String getFieldName() {
                            return fieldName;
                        }

                        public String getValue() {
                            return value;
                        }
                    }

                    /**
                     * One step of the task's workflow: who handles it and its state.
                     */
                    public static class Wf603BeanListBean {
                        /**
                         * assignee and state are null when the reply leaves them out. Unlike the
                         * lists, these strings get no fallback.
                         */
                        private String assignee;
                        private String state;

                        public String getAssignee() {
                            return assignee;
                        }

                        public String getState() {
                            return state;
                        }
                    }
                }
            }
        }
    }
}
