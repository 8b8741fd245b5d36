/*
 * Parses fund records nested under projects.data. AllTransactionsFragment turns each record's
 * type, amount and time into one list row, replacing rows on a refresh and appending them on a
 * load-more.
 */
package com.torsavo.boanjie.model;

import java.util.List;

/** A page of fund records (recharges, withdrawals, investments, repayments). */
public class InvestDetailBean extends BaseBean {
    private ProjectsBean projects;

    public ProjectsBean getProjects() { return projects; }

    public static class ProjectsBean {
        private List<DataBean> data;

        /**
         * Null when the response lacks the array, which is why callers check it before adding
         * rows.
         */
        public List<DataBean> getData() { return data; }

        public static class DataBean {
            /** 1 recharge, 2 withdrawal, 3 investment, 4 repayment */
            private int fundType;
            /** yuan */
            private double totalMoney;
            /** epoch millis */
            private long createTime;

            public int getFundType() { return fundType; }
            public double getTotalMoney() { return totalMoney; }
            public long getCreateTime() { return createTime; }
        }
    }
}
