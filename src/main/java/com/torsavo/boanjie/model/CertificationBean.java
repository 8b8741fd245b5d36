/*
 * Parses the answer to an identity check, carrying the count of failed attempts.
 */
package com.torsavo.boanjie.model;

public class CertificationBean extends BaseBean {
    /** Failed identity checks today (3 allowed a day). */
    private int authenticationFailCount;

    public int getAuthenticationFailCount() { return authenticationFailCount; }
}
