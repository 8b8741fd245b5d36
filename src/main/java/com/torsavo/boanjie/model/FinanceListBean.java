/*
 * Parses a page of investment projects nested under projects.data. Each project carries its rates
 * by kind, its period in days and its funding progress.
 */
package com.torsavo.boanjie.model;

import java.util.List;

public class FinanceListBean extends BaseBean {
    private ProjectsBean projects;

    public ProjectsBean getProjects() { return projects; }

    public static class ProjectsBean {
        private List<DataBean> data;

        /**
         * Null when the JSON has no data array, because Gson leaves missing fields null, so
         * callers check it before iterating.
         */
        public List<DataBean> getData() { return data; }

        /** One project; money in yuan, rates as fractions (0.08 = 8%). */
        public static class DataBean {
            private long id;
            private String orderId;
            private String subjectName;
            /** 1 plain, 2 activity (activityRate), 3 novice (noviceRate) */
            private int subjectType;
            /** 5 = open for investment */
            private int orderStatus;
            private double baseRate;
            private double activityRate;
            private double noviceRate;
            /** days */
            private int investPeriod;
            private double totalMoney;
            /** amount raised so far */
            private double currentMoney;

            public long getId() { return id; }
            public String getOrderId() { return orderId; }
            public String getSubjectName() { return subjectName; }
            public int getSubjectType() { return subjectType; }
            public int getOrderStatus() { return orderStatus; }
            public double getBaseRate() { return baseRate; }
            public double getActivityRate() { return activityRate; }
            public double getNoviceRate() { return noviceRate; }
            public int getInvestPeriod() { return investPeriod; }
            /**
             * Progress is currentMoney over totalMoney: 35000 raised of 100000 is 35%, which
             * leaves 65000 open for investment.
             */
            public double getTotalMoney() { return totalMoney; }
            public double getCurrentMoney() { return currentMoney; }
        }
    }
}
