/*
 * Parses the user's profile: contact and name, bound bank card, money totals, and flags for
 * identity verification, card binding and trading password. Only the bank name and card code have
 * setters, so they can be overwritten in a profile that is already held.
 */
package com.torsavo.boanjie.model;

public class UserBean extends BaseBean {
    private UserInfoBean userInfo;

    public UserInfoBean getUserInfo() { return userInfo; }

    /** The logged-in user; money fields are in yuan. */
    public static class UserInfoBean {
        private String mobilePhone;
        private String realName;
        private String bankName;
        private String bankCardCode;
        private double totalMoney;
        private double balanceMoney;
        private double investingIncome;
        private double hasIncome;
        /**
         * Gson maps the JSON key isIdentityVerified straight onto this field name, which is why
         * the getter reads isIsIdentityVerified; the two flags below follow the same pattern.
         */
        private boolean isIdentityVerified;
        private boolean isBandCard;
        private boolean isTradersPwBinded;

        public String getMobilePhone() { return mobilePhone; }
        public String getRealName() { return realName; }
        public String getBankName() { return bankName; }
        /**
         * Lets a card learned later, such as the first entry of BankInfo, be written into this
         * profile without parsing it again.
         */
        public void setBankName(String bankName) { this.bankName = bankName; }
        public String getBankCardCode() { return bankCardCode; }
        public void setBankCardCode(String bankCardCode) { this.bankCardCode = bankCardCode; }
        public double getTotalMoney() { return totalMoney; }
        public double getBalanceMoney() { return balanceMoney; }
        public double getInvestingIncome() { return investingIncome; }
        public double getHasIncome() { return hasIncome; }
        public boolean isIsIdentityVerified() { return isIdentityVerified; }
        public boolean isIsBandCard() { return isBandCard; }
        public boolean isIsTradersPwBinded() { return isTradersPwBinded; }
    }
}
