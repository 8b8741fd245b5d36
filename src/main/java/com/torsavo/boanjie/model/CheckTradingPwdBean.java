/*
 * Parses a response whose single flag tells whether the submitted trading password matched.
 */
package com.torsavo.boanjie.model;

public class CheckTradingPwdBean extends BaseBean {
    private boolean isTrueTradersPw;

    public boolean isIsTrueTradersPw() { return isTrueTradersPw; }
}
