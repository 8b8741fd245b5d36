/*
 * Lists rate coupons by handing type 2 to WelfareListFragment, which does all loading and display.
 */
package com.torsavo.boanjie.mine.fragment.welfare;

/**
 * Description: 加息券. The user's usable rate coupons.
 */
public class BonusCouponsFragment extends WelfareListFragment {

    @Override
    protected int getWelfareType() {
        return 2;
    }
}
