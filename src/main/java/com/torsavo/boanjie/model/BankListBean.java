/*
 * Parses the list of selectable banks, which the response nests under projects.data; each entry is
 * a display name and a bank code. Gson leaves a missing level null, so readers check both levels.
 */
package com.torsavo.boanjie.model;

import java.util.List;

public class BankListBean extends BaseBean {
    private ProjectsBean projects;

    public ProjectsBean getProjects() { return projects; }

    public static class ProjectsBean {
        private List<DataBean> data;

        public List<DataBean> getData() { return data; }

        public static class DataBean {
            private String bankName;
            /** e.g. "ICBC", "CMB" */
            private String bankCode;

            public String getBankName() { return bankName; }
            public String getBankCode() { return bankCode; }
        }
    }
}
