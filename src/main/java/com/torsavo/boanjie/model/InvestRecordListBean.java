/*
 * Parses every user's investments in one project, using the same page.data nesting as
 * InvestRecordBean. Each entry holds the investor's phone number, the amount and the time.
 */
package com.torsavo.boanjie.model;

import java.util.List;

/** A page of one project's investments by all users. */
public class InvestRecordListBean extends BaseBean {
    private PageBean page;

    public PageBean getPage() { return page; }

    public static class PageBean {
        private List<DataBean> data;

        public List<DataBean> getData() { return data; }

        public static class DataBean {
            private String phoneNumber;
            /** yuan */
            private double investMoney;
            /** epoch millis */
            private long createTime;

            public String getPhoneNumber() { return phoneNumber; }
            public double getInvestMoney() { return investMoney; }
            public long getCreateTime() { return createTime; }
        }
    }
}
