/*
 * Parses a project detail response: the project's figures as a FinancingOrderBean and the subject
 * name from the second-hand car info. Either part is null when the JSON lacks it.
 */
package com.torsavo.boanjie.model;

public class ProjectDetailBean extends BaseBean {
    private FinancingOrderBean financingOrder;
    private SecondHandCarInfoBean secondHandCarInfo;

    public FinancingOrderBean getFinancingOrder() { return financingOrder; }
    public SecondHandCarInfoBean getSecondHandCarInfo() { return secondHandCarInfo; }

    public static class SecondHandCarInfoBean {
        private String subjectName;

        public String getSubjectName() { return subjectName; }
    }
}
