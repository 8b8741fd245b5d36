/*
 * Parses a response whose single flag tells whether the queried mobile number exists.
 */
package com.torsavo.boanjie.model;

public class CheckMobileIsExit extends BaseBean {
    private boolean isExist;

    public boolean isIsExist() { return isExist; }
}
