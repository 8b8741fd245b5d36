/*
 * Holds the parsed list of bound bank cards, each with a bank name and a card code, next to the
 * inherited success flag and status.
 */
package com.torsavo.boanjie.model;

import java.util.List;

/** Response of the bound-card query; the app shows only the first card. */
public class BankInfo extends BaseBean {
    private List<BankCardEOsBean> bankCardEOs;

    public List<BankCardEOsBean> getBankCardEOs() { return bankCardEOs; }

    public static class BankCardEOsBean {
        private String bankName;
        private String cardCode;

        public String getBankName() { return bankName; }
        public String getCardCode() { return cardCode; }
    }
}
