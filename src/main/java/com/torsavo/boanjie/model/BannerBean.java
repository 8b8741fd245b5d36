/*
 * Parses banner entries, each with a name, an image URL and a jump path. Gson matches the
 * snake_case field names directly against the JSON keys.
 */
package com.torsavo.boanjie.model;

import java.util.List;

public class BannerBean extends BaseBean {
    private List<BannerListBean> bannerList;

    public List<BannerListBean> getBannerList() { return bannerList; }

    public static class BannerListBean {
        private String banner_name;
        private String pic_url;
        /** path relative to the site root */
        private String jump_url;

        public String getBanner_name() { return banner_name; }
        public String getPic_url() { return pic_url; }
        public String getJump_url() { return jump_url; }
    }
}
