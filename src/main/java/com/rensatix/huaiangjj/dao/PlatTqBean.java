package com.rensatix.huaiangjj.dao;

/**
 * The "plat" parameter of the my-tasks query: paging and source channel of the approval list.
 */
public class PlatTqBean {
    private ApprovalBean approval;

    public void setApproval(ApprovalBean approval) {
        this.approval = approval;
    }

    public static class ApprovalBean {
        private int currentPage;
        private int pageSize;
        private String sourceChannel;

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setSourceChannel(String sourceChannel) {
            this.sourceChannel = sourceChannel;
        }
    }
}
