/*
 * Parses the registration answer, carrying the user's profile in UserBean's shape.
 */
package com.torsavo.boanjie.model;

public class RegisterInfo extends BaseBean {
    private UserBean.UserInfoBean userInfo;

    public UserBean.UserInfoBean getUserInfo() { return userInfo; }
}
