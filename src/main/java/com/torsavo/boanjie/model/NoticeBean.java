/*
 * Parses a list of announcements, keeping only each entry's title; the list is null when the JSON
 * omits it.
 */
package com.torsavo.boanjie.model;

import java.util.List;

public class NoticeBean extends BaseBean {
    private List<AnnouncementEoListBean> announcementEoList;

    public List<AnnouncementEoListBean> getAnnouncementEoList() { return announcementEoList; }

    public static class AnnouncementEoListBean {
        private String title;

        public String getTitle() { return title; }
    }
}
