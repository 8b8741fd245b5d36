/*
 * Shows the user's usable welfare of one kind in a pull-to-refresh list; subclasses only choose
 * the kind. onCreateView inflates the layout and initView builds the adapter and list, then
 * onActivityCreated starts the first refresh, whose listener calls loadData. loadData posts the
 * status and kind and, on answer, replaces the list contents and wires the no-data view. Tapping
 * that view refreshes again.
 */
package com.torsavo.boanjie.mine.fragment.welfare;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.BaseFragment;
import com.torsavo.boanjie.base.adapter.CommonAdapter;
import com.torsavo.boanjie.base.adapter.ViewHolder;
import com.torsavo.boanjie.model.ChooseWelfareBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.AmountFormatter;
import com.torsavo.boanjie.util.DateFormatter;
import com.torsavo.boanjie.util.SpanBuilder;
import com.torsavo.boanjie.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's usable welfare of one kind (1 red packets, 2 rate coupons), shown as the welfare
 * choice screen shows them, without choosing. Pull to refresh; no paging.
 */
abstract class WelfareListFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private XRecyclerView listView;
    /**
     * The adapter is given this same list, so clearData and addData in loadData change it.
     */
    private List<ChooseWelfareBean.DatasBean> welfareList = new ArrayList<>();
    private CommonAdapter<ChooseWelfareBean.DatasBean> adapter;
    /**
     * Set once the no-data view has been wired, so showEmptyView does its work only once.
     */
    private boolean emptyShown = false;

    /**
     * 1 for red packets, 2 for rate coupons.
     */
    protected abstract int getWelfareType();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_recyclerview, container, false);
        // Built here so listView exists before onActivityCreated calls refresh on it.
        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // refresh starts XRecyclerView's pull-to-refresh, which calls the listener's onRefresh and
        // so loadData; this is how the first load happens.
        listView.refresh();
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        adapter = new CommonAdapter<ChooseWelfareBean.DatasBean>(context, welfareList, R.layout.item_my_invest_envelopes) {
            @Override
            public void convert(ViewHolder holder, ChooseWelfareBean.DatasBean o) {
                RelativeLayout layout = (RelativeLayout) holder.getView(R.id.rl_bg);
                TextView typeLabel = (TextView) holder.getView(R.id.tv_envelopes);
                // Type 1 is a red packet, labelled by packetsType 1 to 3; any other packetsType
                // sets no label. Any other type is shown as a rate coupon.
                if (o.getType() == 1) {
                    layout.setBackgroundResource(R.mipmap.red_envelope_available);
                    if (o.getPacketsType() == 1) {
                        typeLabel.setText("注册红包");
                    } else if (o.getPacketsType() == 2) {
                        typeLabel.setText("邀请红包");
                    } else if (o.getPacketsType() == 3) {
                        typeLabel.setText("活动红包");
                    }
                } else {
                    layout.setBackgroundResource(R.mipmap.ticket_available);
                    typeLabel.setText("加息券");
                }
                typeLabel.setTextColor(ContextCompat.getColor(context, R.color.white));

                // Red packets are money after "¥"; a coupon holds a fraction shown as a percentage
                // after "+" (0.015 shows as +1.5%).
                String surplus;
                String symbol;
                if (o.getType() == 1) {
                    surplus = AmountFormatter.formatMoney(o.getPacketsAmount());
                    symbol = "¥";
                } else {
                    surplus = AmountFormatter.format(o.getPacketsAmount() * 100, 1) + "%";
                    symbol = "+";
                }
                CharSequence discount = SpanBuilder.from(symbol).setProportion(0.8f).append(surplus)
                        .setProportion(1.6f).setBold().create();
                TextView amountText = (TextView) holder.getView(R.id.tv_envelopes_amount);
                amountText.setText(discount);
                holder.setText(R.id.tv_envelopes_state, "可使用");
                // Red packets state the minimum investment from useRule; coupons show a fixed
                // rule.
                if (o.getType() == 1) {
                    holder.setText(R.id.tv_envelopes_use_condition, "投资额≥" + o.getUseRule() + "元");
                } else {
                    holder.setText(R.id.tv_envelopes_use_condition, "适用标:除新手标外");
                }
                // Both kinds show the due date via DateFormatter and the minimum investment period
                // in days.
                holder.setText(R.id.tv_available_time, "有效期至" + DateFormatter.format(o.getDueTime(), DateFormatter.TYPE_DATE));
                holder.setText(R.id.tv_time_limit, "适用于" + o.getUseRuleInvestPeriod() + "天以上的标");
            }
        };

        listView = (XRecyclerView) rootView.findViewById(R.id.recyclerView);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnabled(true);
        // Loading more is off, as the whole list arrives in one answer.
        listView.setLoadingMoreEnabled(false);
        listView.setArrowImageView(R.mipmap.iconfont_downgrey);
        listView.setRefreshProgressStyle(22);
        listView.setLoadingMoreProgressStyle(22);
        // Pull to refresh is the only route to loadData, both for the first load and for retries.
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    /**
     * Asks for the usable ones (status 1) of this kind, with no order and no amount, so none is
     * left out for a particular investment.
     */
    private void loadData() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", 1);
            json.put("type", getWelfareType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(context, json.toString(), "https://m.lender.example/rs/redPackets/selectRateAndRedByUserId", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                // Both paths end the refresh first so the header stops spinning whatever the
                // answer.
                listView.refreshComplete();
                // On failure the current rows stay; only the no-data view is wired.
                showEmptyView();
            }

            @Override
            public void onSuccess(String response) {
                listView.refreshComplete();
                if (!TextUtils.isEmpty(response)) {
                    ChooseWelfareBean bean = new Gson().fromJson(response, ChooseWelfareBean.class);
                    if (bean == null) {
                        // An empty body or one Gson turns into no bean returns before the no-data
                        // view is wired.
                        return;
                    }
                    if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                        // A success with null datas keeps the old rows; otherwise the rows are
                        // replaced, not appended, so repeated refreshes never duplicate items.
                        if (bean.getDatas() != null) {
                            adapter.clearData();
                            adapter.addData(bean.getDatas());
                        }
                    } else {
                        // A refusal keeps the old rows and shows the server's message.
                        ToastUtil.show(bean.getResponseStatus().getMessage());
                    }
                    showEmptyView();
                }
            }
        });
    }

    private void showEmptyView() {
        if (!emptyShown) {
            View view = rootView.findViewById(R.id.ll_nodata);
            view.setOnClickListener(this);
            TextView noDataTipTextView = (TextView) view.findViewById(R.id.tv_nodata_tip);
            noDataTipTextView.setText(R.string.no_data_tip);
            listView.setEmptyView(view);
            // Flips to true, so a second call finds it set and does nothing.
            emptyShown = !emptyShown;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the no-data view registers this listener, so any click here is a retry.
        listView.refresh();
    }
}
