/*
 * Lets the user pick one welfare item for an order and hands the choice back to the activity that
 * started it. initState reads the order id and amount from the launching intent. initView builds a
 * pull-to-refresh list and starts a refresh, whose listener calls loadWelfareList to post them and
 * refill the adapter. Type 1 items are shown as money with "¥", and other types as a percentage
 * with "+". Tapping a type 1 or type 2 item packs its tip, id, type and raw amount into a
 * RESULT_OK intent and finishes. The empty view is attached once, after the first failure or
 * non-empty response.
 */
package com.torsavo.boanjie.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.util.AmountFormatter;
import com.torsavo.boanjie.util.SpanBuilder;
import com.torsavo.boanjie.util.DateFormatter;
import com.torsavo.boanjie.util.ToastUtil;
import com.torsavo.boanjie.base.adapter.CommonAdapter;
import com.torsavo.boanjie.base.adapter.ViewHolder;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.ChooseWelfareBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseMyWelfareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Given to the adapter as its data list when the adapter is built in initView.
     */
    private List<ChooseWelfareBean.DatasBean> welfareList = new ArrayList<>();
    private CommonAdapter<ChooseWelfareBean.DatasBean> adapter;
    private XRecyclerView recyclerView;
    /**
     * Order total from the AMOUNT extra, 0 when the extra is absent, sent as totalMoney in every
     * list request.
     */
    private int amount;
    /**
     * Guards showEmptyView so the empty view is looked up, wired and attached only once per
     * activity instance.
     */
    private boolean emptyViewShown = false;
    /**
     * Stays empty until an item of type 1 or 2 is clicked, and the click handler returns a result
     * only when it is non-empty.
     */
    private String tip = "";
    /**
     * welfareId and welfareType are copied from the clicked item, and welfareType is set to 1 or 2
     * to match the branch taken.
     */
    private long welfareId = 0;
    private int welfareType = 0;
    /**
     * Sent as orderId with each list request.
     */
    private String orderId = "";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_my_welfare ;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initState(Bundle savedInstanceState) {
        orderId = getIntent().getStringExtra("ORDER_ID");
        amount = getIntent().getIntExtra("AMOUNT",0);
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void initView() {
        setTitleText(R.string.my_welfare);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(22);
        // Each row binds one DatasBean, and getType() == 1 picks the background, label, amount
        // format and use condition, while every other type takes the else branches.
        adapter = new CommonAdapter<ChooseWelfareBean.DatasBean>(this, welfareList, R.layout.item_my_invest_envelopes) {

            @Override
            public void convert(ViewHolder holder, ChooseWelfareBean.DatasBean o) {
                RelativeLayout layout = (RelativeLayout) holder.getView(R.id.rl_bg);
                TextView typeLabel = (TextView) holder.getView(R.id.tv_envelopes);
                if (o.getType() == 1) {
                    layout.setBackgroundResource(R.mipmap.red_envelope_available);
                    typeLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                } else {
                    layout.setBackgroundResource(R.mipmap.ticket_available);
                    typeLabel.setTextColor(ContextCompat.getColor(
                                getApplicationContext(), R.color.white));
                }
                if (o.getType() == 1) {
                    if (o.getPacketsType() == 1) {
                        typeLabel.setText("注册红包");
                    } else if (o.getPacketsType() == 2) {
                        typeLabel.setText("邀请红包");
                    } else if (o.getPacketsType() == 3) {
                        typeLabel.setText("活动红包");
                    } 
                } else {
                    typeLabel.setText("加息券");
                } 
                String surplus;
                String symbol;
                if (o.getType() == 1) {
                    surplus = AmountFormatter.formatMoney(o.getPacketsAmount());
                    symbol = "¥";
                } else {
                    // The amount is multiplied by 100 before formatting to one decimal, so 0.015
                    // is formatted from 1.5 and shown with a trailing "%".
                    surplus = AmountFormatter.format(o.getPacketsAmount() * 100, 1)+"%";
                    symbol = "+";
                } 
                // The symbol and the amount are styled separately: the symbol at proportion 0.8,
                // the amount at 1.6 and bold.
                CharSequence discount = SpanBuilder.from(symbol).setProportion(0.8f).append(surplus)
                        .setProportion(1.6f).setBold().create();
                TextView amountText = (TextView) holder.getView(R.id.tv_envelopes_amount);
                amountText.setText(discount);
                holder.setText(R.id.tv_envelopes_state,"去使用");
                if (o.getType() == 1) {
                    // Only type 1 shows a minimum investment taken from useRule, and other types
                    // get a fixed text.
                    holder.setText(R.id.tv_envelopes_use_condition,"投资额≥" + o.getUseRule() + "元");
                } else {
                    holder.setText(R.id.tv_envelopes_use_condition, "适用标:除新手标外");
                }
                holder.setText(R.id.tv_available_time,"有效期至" + DateFormatter.format(o.getDueTime(), DateFormatter.TYPE_DATE));
                holder.setText(R.id.tv_time_limit,"适用于" + o.getUseRuleInvestPeriod() + "天以上的标");
            }
        };
        adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v,  int position) {
                // Filled and returned only if one of the two type branches below sets tip.
                Intent intent = new Intent();
                // The refresh header occupies position 0, so list items are shifted by one
                if (adapter.dataList.get(position-1).getType() == 2) {
                    tip =
                            "加息" + AmountFormatter.format(adapter.dataList.get(position-1)
                            .getPacketsAmount() * 100, 1) + "%";
                    welfareId = adapter.dataList.get(position-1).getId();
                    welfareType = 2;
                } else if (adapter.dataList.get(position-1).getType() == 1) {
                    tip = 
                            "投资红包" + AmountFormatter.format(
                                adapter.dataList.get(position-1).getPacketsAmount(), 1) + "元";
                    welfareId = adapter.dataList.get(position-1).getId();
                    welfareType = 1;
                } 

                // Returns a result only after a type 1 or type 2 click, and for any other type the
                // activity stays open.
                if (!TextUtils.isEmpty(tip)) {
                    intent.putExtra("tip", tip);
                    intent.putExtra("welfareId", welfareId);
                    intent.putExtra("type", welfareType);
                    // The discount is the raw packetsAmount (a fraction for type 2, a money value
                    // for type 1), unlike tip, which holds the formatted text.
                    intent.putExtra("discount", adapter.dataList.get(position - 1).getPacketsAmount());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onItemLongClick(View v,  int position) {

            }
        });
        recyclerView.setAdapter(adapter);
        // onRefresh() reloads the whole list. onLoadMore() is empty because loading more is turned off above.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadWelfareList();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // Triggers onRefresh, so the first load goes through the same path as a user pull.
        recyclerView.refresh();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The list is reloaded every time the activity pauses, in addition to the initial refresh.
        recyclerView.refresh();
    }

    /**
     * Posts status 1, orderId and totalMoney, then replaces the list only when isSuccess is true,
     * the code is "00" and datas is non-null. Otherwise it toasts the server message. An empty
     * result body skips both the list update and showEmptyView, and a null parsed bean returns
     * early in the same way.
     */
    private void loadWelfareList() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", 1);
            json.put("orderId", orderId);
            json.put("totalMoney", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(this, json.toString(),
                "https://m.lending.example/rs/redPackets/selectRateAndRedByUserId",
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception error) {

                        recyclerView.refreshComplete();
                        showEmptyView();
                    }

                    @Override
                    public void onSuccess(String result) {

                        // Stops the refresh header before parsing, so it also stops when the
                        // result is empty or the bean is null.
                        recyclerView.refreshComplete();
                        if (!TextUtils.isEmpty(result)) {
                            ChooseWelfareBean bean = new Gson().fromJson(result, ChooseWelfareBean.class);
                            if (bean == null)
                                return;
                            if (bean.isSuccess() &&
                                    bean.getResponseStatus().getCode().equals("00")) {
                                // A null datas leaves the previously shown items in place.
                                if (bean.getDatas() != null) {
                                    adapter.clearData();
                                    adapter.addData(bean.getDatas());
                                }
                            }else{
                                ToastUtil.show(bean.getResponseStatus().getMessage());
                            }
                            // Runs after both success and error codes, so the empty view gets
                            // attached whichever branch was taken.
                            showEmptyView();
                        }
                    }
                });
    }

    /**
     * Attaches ll_nodata as the list's empty view and makes a click on it call onClick, which
     * refreshes the list.
     */
    private void showEmptyView() {
        if (!emptyViewShown) {
            View emptyView = findViewById(R.id.ll_nodata);
            emptyView.setOnClickListener(this);
            TextView noData = emptyView.findViewById(R.id.tv_nodata_tip);
            noData.setText(R.string.no_data_tip);
            recyclerView.setEmptyView(emptyView);
            // Guarded by the if, so this always moves the flag from false to true.
            emptyViewShown = !emptyViewShown;
        }
    }

    @Override
    public void onClick(View v) {

        // The empty view is the only view that registers this listener, so this is the
        // tap-to-retry path.
        recyclerView.refresh();

    }
}
