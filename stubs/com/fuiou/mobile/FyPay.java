/*
 * Stand-in for the FuYou mobile payment SDK (com.fuiou.mobile), which is not served to this build.
 * It is NOT that SDK: only the names this app calls, written for this app; it moves no money.
 * A plain billing stand-in: every payment answers UNPAID, unless a test's own call of
 * setPaidForTest(true) makes it answer paid; a paid payment first sends the merchant's backUrl its
 * notice, as the payment service does.
 */
package com.fuiou.mobile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fuiou.mobile.bean.MchantMsgBean;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FyPay {

    public static final String CODE_PAID = "0000";
    public static final String CODE_UNPAID = "5185";

    private static volatile boolean dev;
    private static volatile boolean paidForTest;

    /** Test switch: true makes the next payments answer paid; default false (unpaid). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void setDev(boolean isDev) {
        dev = isDev;
    }

    public static void init(Context context) {
    }

    /**
     * When paid, first posts the notice (order id and code) to the bean's backUrl. Then answers on
     * the main looper: onPayComplete with the code, then onPayBackMessage with the
     * result XML as the gateway sends it (quoted, with its quotes escaped by backslashes).
     */
    public static void pay(Context context, MchantMsgBean bean, final FyPayCallBack callBack) {
        final boolean paid = paidForTest;
        final String code = paid ? CODE_PAID : CODE_UNPAID;
        final String desc = paid ? "支付成功" : "未支付";
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><RESPONSE>"
                + tag("RESPONSECODE", code)
                + tag("RESPONSEMSG", desc)
                + tag("MCHNTORDERID", bean.getOrderId())
                + tag("AMT", bean.getAmt())
                + tag("BANKCARD", bean.getCardNo())
                + "</RESPONSE>";
        final String message = "\"" + xml.replace("\"", "\\\"") + "\"";
        final Bundle bundle = new Bundle();
        bundle.putString("RESPONSECODE", code);
        bundle.putString("RESPONSEMSG", desc);
        bundle.putString("MCHNTORDERID", bean.getOrderId());
        bundle.putString("AMT", bean.getAmt());
        final JsonObject notice = new JsonObject();
        notice.addProperty("mchntOrderId", bean.getOrderId());
        notice.addProperty("responseCode", code);
        final String backUrl = bean.getBackUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (paid && backUrl != null) {
                    notifyMerchant(backUrl, notice.toString());
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onPayComplete(code, desc, bundle);
                        callBack.onPayBackMessage(message);
                    }
                });
            }
        }).start();
    }

    private static void notifyMerchant(String url, String json) {
        try {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute().close();
        } catch (Exception e) {
            // the merchant's server is unreachable: the payment stands, its notice is lost
        }
    }

    private static String tag(String name, String value) {
        String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }
}
