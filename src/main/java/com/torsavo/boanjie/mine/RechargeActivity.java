/*
 * Lets the user top up an account balance through the FyPay payment SDK. initView initialises the
 * SDK, requests the user's bank card to fill the header, and enables the pay button only while the
 * amount field holds text. A tap runs submitRecharge, which validates the amount and asks the
 * server for payment parameters. createOrder then signs those parameters, registers an order
 * through ApiClient and, once it has the returned order id, launches FyPay.pay. The SDK's XML
 * result goes through parseOrderResponse, and a success code opens the result screen.
 */
package com.torsavo.boanjie.mine;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fuiou.mobile.FyPay;
import com.fuiou.mobile.FyPayCallBack;
import com.fuiou.mobile.bean.MchantMsgBean;
import com.fuiou.mobile.util.EncryptUtils;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.api.ApiCallback;
import com.torsavo.boanjie.api.ApiClient;
import com.torsavo.boanjie.api.ApiResponse;
import com.torsavo.boanjie.api.ResponseData;
import com.torsavo.boanjie.util.AmountFormatter;
import com.torsavo.boanjie.util.ArithmeticUtils;
import com.torsavo.boanjie.util.PhoneMasker;
import com.torsavo.boanjie.util.ToastUtil;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.BankInfo;
import com.torsavo.boanjie.model.FuYouRechargeBean;
import com.torsavo.boanjie.model.FuYouResultBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private TextView bankNameView;
    private TextView cardNumberView;
    private EditText amountInput;
    private Button payButton;

    /**
     * Set from the createOrder.pay response before the payment bean is filled.
     */
    private String orderId;
    /**
     * Used twice: to sign the order in createOrder and as the key in the payment bean.
     */
    private String merchantKey = "YOUR_MERCHANT_KEY";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initState(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initView() {
        // SDK dev mode follows the build, because only debuggable builds carry FLAG_DEBUGGABLE.
        // The SDK is initialised right after the flag is set.
        FyPay.setDev((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        FyPay.init(this);
        setTitleText(R.string.recharge);

        bankNameView = findViewById(R.id.tv_your_bank_card);
        cardNumberView = findViewById(R.id.tv_bank_num);
        // The request's callback writes to the two views looked up just above, so this call must
        // stay after them.
        loadBankCard();

        payButton = findViewById(R.id.bt_sure);
        payButton.setOnClickListener(this);
        amountInput = findViewById(R.id.et_money_amount);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only input counts as empty and leaves the button unclickable and
                // gray.
                if (editable.toString().trim().length() > 0) {
                    payButton.setClickable(true);
                    payButton.setBackgroundResource(R.drawable.shape_yellow_gradient_corner21);
                } else {
                    payButton.setClickable(false);
                    payButton.setBackgroundResource(R.drawable.shape_gray_corner21);
                }
            }
        });

        // Shows the cached name first. loadBankCard's success path overwrites it when the server
        // returns a first card with a name.
        bankNameView.setText(App.userInfo.getBankName());
    }

    @Override
    public void onClick(View view) {
        // Every click starts a recharge attempt, and all validation happens inside submitRecharge.
        submitRecharge();
    }

    private void loadBankCard() {
        HttpClient.post(this, "{}", "https://m.lending.example/rs/fundAccount/queryBankCard", new ResponseCallback() {
            @Override
            public void onFailure(Exception error) {
                hideLoading();
            }

            @Override
            public void onSuccess(String response) {
                hideLoading();
                if (!TextUtils.isEmpty(response)) {
                    Gson parser = new Gson();
                    BankInfo bankInfo = parser.fromJson(response, BankInfo.class);

                    // Every link is checked before element 0 is read. A failed response, a missing
                    // or empty list, or a null first entry leaves both views unchanged.
                    if (bankInfo.isSuccess() && bankInfo.getBankCardEOs() != null && bankInfo.getBankCardEOs().size() >= 1 && bankInfo.getBankCardEOs().get(0) != null) {
                        if (!TextUtils.isEmpty(bankInfo.getBankCardEOs().get(0).getBankName()) && App.userInfo != null) { // 默认只展示一张卡
                            App.userInfo.setBankName(bankInfo.getBankCardEOs().get(0).getBankName());
                            bankNameView.setText(App.userInfo.getBankName());
                        }
                        if (!TextUtils.isEmpty(bankInfo.getBankCardEOs().get(0).getCardCode())) {
                            // The card number goes through PhoneMasker.mask with arguments 6 and 9
                            // instead of being shown raw.
                            cardNumberView.setText(PhoneMasker.mask(bankInfo.getBankCardEOs().get(0).getCardCode(), 6, 9));
                        }
                    }
                }
            }
        });
    }

    private void submitRecharge() {

        final String amount = amountInput.getText().toString().trim();

        // Bad input is rejected before any request. For example, "abc" fails parsing, "0.3" is
        // under the minimum, and "0.5" passes.
        if (TextUtils.isEmpty(amount)) {
            ToastUtil.show(R.string.please_input_recharge_amount);
            return;
        }
        try {
            if (Double.parseDouble(amount) < 0.5){
                ToastUtil.show("充值金额至少0.5元");
                return;
            }
        } catch (NumberFormatException e) {
            ToastUtil.show("请输入正确的充值金额");
            return;
        }

        JSONObject object = new JSONObject();
        try {
            // The trimmed text is sent as typed rather than as the parsed double, so "1.50" goes
            // out as "1.50".
            object.put("chargeMoney", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both callbacks below call hideLoading, so the indicator clears on success and on
        // failure.
        showLoading(R.string.progress_in_recharge);
        HttpClient.post(this, object.toString(), "https://m.lending.example/rs/fuyouPay/querySdkPayParams", new ResponseCallback() {
            @Override
            public void onFailure(Exception error) {
                hideLoading();
            }

            @Override
            public void onSuccess(String response) {
                hideLoading();
                if (!TextUtils.isEmpty(response)) {
                    Gson parser = new Gson();
                    FuYouRechargeBean fuYouRechargeBean = parser.fromJson(response, FuYouRechargeBean.class);

                    if (fuYouRechargeBean != null) {
                        // Both the status code "00" and the success flag are required. Otherwise
                        // the server's message is shown and no order is created.
                        if (fuYouRechargeBean.getResponseStatus().getCode().equals("00") && fuYouRechargeBean.isSuccess()) {
                            createOrder(fuYouRechargeBean);
                        } else {
                            ToastUtil.show(fuYouRechargeBean.getResponseStatus().getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * 签名为 商户号|金额|密钥 的MD5值，转小写
     */
    private void createOrder(final FuYouRechargeBean model) {

        // 生成签名
        String signSource = model.getMchntId() + "|" + model.getAmt() + "|" + merchantKey;
        // Example: merchant "M1", amount 100 and key "K" give the source "M1|100|K", whose MD5 hex
        // digest is then lowercased.
        String sign = EncryptUtils.md5Encrypt(signSource).toLowerCase();

        // Raw HashMap. The three Rmk fields are sent empty, and Amt goes as the string form of the
        // model's amount.
        HashMap map = new HashMap<>();
        map.put("Rmk1", "");
        map.put("Rmk2", "");
        map.put("Rmk3", "");
        map.put("Sign", sign);
        map.put("MchntCd", model.getMchntId());
        map.put("Amt", "" + model.getAmt());

        ApiClient.request("createOrder.pay", map, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // 订单请求成功返回的响应数据
                ResponseData responseData = response.getData();
                Log.i("dev", "订单请求成功返回的响应数据：" + responseData.toString());
                // The OrderId value must be a String, or this cast throws.
                orderId = (String) responseData.get("OrderId");

                // Apart from the order id and merchantKey, every field is copied from the server's
                // payment parameters, with numbers turned into strings by concatenation.
                MchantMsgBean mchantMsgBean = new MchantMsgBean();
                mchantMsgBean.setOrderId(orderId);
                mchantMsgBean.setKey(merchantKey);
                mchantMsgBean.setMchntCd(model.getMchntId());
                mchantMsgBean.setAmt("" + model.getAmt());
                mchantMsgBean.setUserId("" + model.getUserId());
                mchantMsgBean.setCardNo(model.getBankCard());
                mchantMsgBean.setIDcardType("" + model.getIdType());
                mchantMsgBean.setIDNo(model.getIdNo());
                mchantMsgBean.setUserName(model.getName());
                mchantMsgBean.setBackUrl(model.getBackUrl());
                mchantMsgBean.setOrderId(model.getMchntOrderId());
                mchantMsgBean.setPayType("mobilePay");

                // 调用支付接口
                FyPay.pay(RechargeActivity.this, mchantMsgBean, new FyPayCallBack() {
                    @Override
                    public void onPayComplete(String rspCode, String rspDesc, Bundle bundle) {
                        // Only logged. Navigation depends on onPayBackMessage instead.
                        Log.i("http", "rspCode = " + rspCode + " ; rspDesc = " + rspDesc);
                    }

                    @Override
                    public void onPayBackMessage(String msg) {
                        // 调动支付成功 后返回的XML消息
                        FuYouResultBean fuYouResultBean = parseOrderResponse(msg);
                        // Only response code "0000" opens the result screen. Any other code shows
                        // the returned message as a toast.
                        if (fuYouResultBean.getResponseCode().equals("0000")) {

                            Intent intent = new Intent(RechargeActivity.this, WithdrawResultActivity.class);
                            // AMT is divided by 100 and shown with two decimals, so an AMT of
                            // "1050" becomes 10.50.
                            final String result = "您成功充值" + AmountFormatter.format(ArithmeticUtils.divide(Double.parseDouble(fuYouResultBean.getAmt()), 100.0), 2) + "元, 您可以在账户余额中查看";
                            intent.putExtra("TYPE", 1);
                            intent.putExtra("RESULT", result);
                            intent.putExtra("IS_SUCCESS", true);
                            startActivity(intent);

                        } else {
                            ToastUtil.show(fuYouResultBean.getResponseMsg());
                        }
                    }
                });
            }

            @Override
            public void onFailure(ApiResponse response) {
                // Failure shows the server's message, while onError below shows a fixed text
                // instead.
                Log.i("dev", "订单请求成功返回的响应数据：" + response.getData().toString());
                ToastUtil.show(response.getMsg());
            }

            @Override
            public void onError(ApiResponse response) {
                Log.i("dev", "订单请求成功返回的响应数据：" + response.getData().toString());
                ToastUtil.show("充值失败");
            }
        });
    }

    /**
     * 解析支付返回的XML结果
     **/
    private FuYouResultBean parseOrderResponse(String responseData) {
        // Drops the first and last character, then every backslash, so "<R a=\"1\"/>" wrapped in
        // quotes becomes <R a="1"/>. msg must be at least two characters long, or substring
        // throws.
        responseData = responseData.substring(1, responseData.length() - 1);
        responseData = responseData.replaceAll("\\\\", "");
        FuYouResultBean orderBean = null;
        try {
            // The parser walks the events once. The bean is created at START_DOCUMENT, so it
            // exists before any START_TAG case runs.
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new ByteArrayInputStream(responseData.getBytes()), "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        orderBean = new FuYouResultBean();
                        break;
                    case XmlPullParser.START_TAG:
                        // Tag names are matched exactly and case-sensitively, and unknown tags and
                        // other events are skipped. BANKCARD's text is stored through setBankCode.
                        String nodeName = parser.getName();
                        if ("RESPONSECODE".equals(nodeName)) {
                            assert orderBean != null;
                            // nextText reads the element's text and moves to its END_TAG, so the
                            // next() below continues after the element.
                            orderBean.setResponseCode(parser.nextText());
                        } else if ("RESPONSEMSG".equals(nodeName)) {
                            assert orderBean != null;
                            orderBean.setResponseMsg(parser.nextText());
                        } else if ("MCHNTORDERID".equals(nodeName)) {
                            assert orderBean != null;
                            orderBean.setMchntOrderid(parser.nextText());
                        } else if ("AMT".equals(nodeName)) {
                            assert orderBean != null;
                            orderBean.setAmt(parser.nextText());
                        } else if ("BANKCARD".equals(nodeName)) {
                            assert orderBean != null;
                            orderBean.setBankCode(parser.nextText());
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse error is only printed. The bean built so far is returned with any unread
            // tags left unset, or null if the failure came before START_DOCUMENT.
            e.printStackTrace();
        }

        return orderBean;
    }

}
