/*
 * Stand-in for the FuYou mobile payment SDK (com.fuiou.mobile), which is not served to this build.
 * It is NOT that SDK: only the names this app calls, written for this app; it moves no money.
 */
package com.fuiou.mobile;

import android.os.Bundle;

/** Result of FyPay.pay: first the code and description, then the gateway's XML result message. */
public interface FyPayCallBack {
    void onPayComplete(String rspCode, String rspDesc, Bundle extraData);

    void onPayBackMessage(String msg);
}
