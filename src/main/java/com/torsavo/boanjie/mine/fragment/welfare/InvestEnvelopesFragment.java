/*
 * Lists red packets by handing type 1 to WelfareListFragment, which does all loading and display.
 */
package com.torsavo.boanjie.mine.fragment.welfare;

/**
 * Description: 投资红包. The user's usable red packets.
 */
public class InvestEnvelopesFragment extends WelfareListFragment {

    @Override
    protected int getWelfareType() {
        return 1;
    }
}
