/*
 * Shows a paged, pull-to-refresh list of investment records fetched with queryInvenstType 1. Rows
 * have no contract button and show a fixed label in place of an end date. onActivityCreated starts
 * a refresh, and the loading listener runs loadFirstPage on pull-down and loadNextPage at the
 * list's end. Both post limit 8 with the offset kept in pageStart. A Gson-parsed reply with
 * isSuccess and code "00" replaces or appends rows through the adapter over the shared records
 * list. A one-time empty view, attached per created view, refreshes the list when tapped.
 */
package com.torsavo.boanjie.mine.invest;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.BaseFragment;
import com.torsavo.boanjie.base.adapter.CommonAdapter;
import com.torsavo.boanjie.base.adapter.ViewHolder;
import com.torsavo.boanjie.model.InvestRecordBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.AmountFormatter;
import com.torsavo.boanjie.util.SpanBuilder;
import com.torsavo.boanjie.util.ToastUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks only on the empty-state view registered in showEmptyView.
 */
public class RaisingInvestRecordFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private XRecyclerView recyclerView;
    /**
     * Shared with the adapter as its data; loads change it through clearData and addData.
     */
    private List<InvestRecordBean.PageBean.DataBean> records = new ArrayList<>();
    private CommonAdapter<InvestRecordBean.PageBean.DataBean> adapter;
    /**
     * Start offset for the next request, moved in steps of 8 to match the limit sent with every
     * query.
     */
    private int pageStart = 0;
    /**
     * Keeps showEmptyView from attaching the empty view more than once per layout.
     */
    private boolean emptyViewShown = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_recyclerview, container, false);
        // Cleared so a view recreated for the same fragment instance gets its empty view attached
        // again.
        emptyViewShown = false;
        initViews();
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Triggers loadFirstPage via the listener set in initRecyclerView, which onCreateView has
        // already run.
        recyclerView.refresh();
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews() {
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Binds one item_my_invest row per call. Each field is set on every bind so a recycled
        // holder keeps no text from an earlier record.
        adapter = new CommonAdapter<InvestRecordBean.PageBean.DataBean>(context, records, R.layout.item_my_invest) {
            @Override
            public void convert(ViewHolder holder, final InvestRecordBean.PageBean.DataBean dataBean) {
                // An empty name or order id clears the view's text.
                if (!TextUtils.isEmpty(dataBean.getSubjectName())) {
                    holder.setText(R.id.tv_project_name, dataBean.getSubjectName());
                } else {
                    holder.setText(R.id.tv_project_name, "");
                }
                if (!TextUtils.isEmpty(dataBean.getInvestOrderId())) {
                    holder.setText(R.id.tv_project_id, dataBean.getInvestOrderId());
                } else {
                    holder.setText(R.id.tv_project_id, "");
                }
                TextView tvEarningRate = (TextView) holder.getView(R.id.tv_earnings_rate);
                // Here both the rate number and the % sign use colorTheme. Only the size ratio
                // differs between them.
                tvEarningRate.setText(SpanBuilder.from("" + AmountFormatter.format(dataBean.getLendRate(), 2))
                        .setProportion(1.0f).setForegroundColor(ContextCompat.getColor(context, R.color.colorTheme))
                        .append("%").setProportion(0.5f).setForegroundColor(ContextCompat.getColor(context, R.color.colorTheme)).create());
                TextView tvInvestAmount = (TextView) holder.getView(R.id.tv_invest_amount);
                // Concatenating with "" passes SpanBuilder a String whatever formatMoney returns.
                // A null result would render as "null".
                tvInvestAmount.setText(SpanBuilder.from("" + AmountFormatter.formatMoney(dataBean.getInvestMoney()))
                        .setProportion(1.0f).setForegroundColor(ContextCompat.getColor(context, R.color.black))
                        .append("元").setProportion(0.5f).setForegroundColor(ContextCompat.getColor(context, R.color.gray)).create());
                TextView tvInterest = (TextView) holder.getView(R.id.tv_interest);
                tvInterest.setText(SpanBuilder.from(AmountFormatter.format(dataBean.getEverydayIncome(), 2))
                        .setProportion(1.0f).setForegroundColor(ContextCompat.getColor(context, R.color.black))
                        .append("元").setProportion(0.5f).setForegroundColor(ContextCompat.getColor(context, R.color.gray)).create());
                // No end time is read for these rows. The deadline cell always gets the same fixed
                // text.
                holder.setText(R.id.tv_deadline, "募集中");
                // The contract button is hidden and gets no click listener in this list.
                holder.setVisible(R.id.bt_contract, false);
            }
        };
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(22);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
    }

    private void loadFirstPage() {
        // Every refresh starts again from the first record.
        pageStart = 0;

        JSONObject params = new JSONObject();
        try {
            params.put("limit", 8);
            params.put("start", pageStart);
            // Sent as a number here, while the contract list sends its type as the string "3".
            params.put("queryInvenstType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(context, params.toString(), "https://m.platform.example/rs/investOrder/queryUserInvenst", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                recyclerView.refreshComplete();
                // Stopping the spinner and attaching the empty view lets a failed first load still
                // offer tap-to-refresh.
                showEmptyView();
            }

            @Override
            public void onSuccess(String response) {
                recyclerView.refreshComplete();
                if (!TextUtils.isEmpty(response)) {
                    Gson parser = new Gson();
                    InvestRecordBean investBean = parser.fromJson(response, InvestRecordBean.class);
                    if (investBean != null) {
                        // Requires both isSuccess and code "00". Any other reply toasts the
                        // server's message and keeps the existing rows.
                        if (investBean.isSuccess() && investBean.getResponseStatus().getCode().equals("00")) {
                            if (investBean.getPage() != null && investBean.getPage().getData() != null) {
                                // Clearing before adding makes the first page replace old rows. A
                                // null page or data list skips both calls.
                                adapter.clearData();
                                adapter.addData(investBean.getPage().getData());
                            }
                        } else {
                            ToastUtil.show(investBean.getResponseStatus().getMessage());
                        }
                        // Reached after either branch when a bean was parsed. The list decides
                        // whether the attached empty view is visible.
                        showEmptyView();
                    }
                }
            }
        });
    }

    private void loadNextPage() {
        // Moves to the offset just past the loaded records before the request, e.g. 8 for the
        // second page.
        pageStart += 8;
        JSONObject params = new JSONObject();
        try {
            params.put("limit", 8);
            params.put("start", pageStart);
            params.put("queryInvenstType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(context, params.toString(), "https://m.platform.example/rs/investOrder/queryUserInvenst", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                // The footer spinner stops and the offset steps back. Load-more never installs the
                // empty view.
                recyclerView.loadMoreComplete();
                pageStart -= 8;
            }

            @Override
            public void onSuccess(String response) {
                recyclerView.loadMoreComplete();
                if (!TextUtils.isEmpty(response)) {
                    Gson parser = new Gson();
                    InvestRecordBean investBean = parser.fromJson(response, InvestRecordBean.class);
                    if (investBean != null) {
                        if (investBean.isSuccess() && investBean.getResponseStatus().getCode().equals("00")) {
                            if (investBean.getPage() != null && investBean.getPage().getData() != null) {
                                // Appends the new page after the current rows.
                                adapter.addData(investBean.getPage().getData());
                            }
                        } else {
                            ToastUtil.show(investBean.getResponseStatus().getMessage());
                            // A rejected page puts the offset back so the same page is requested
                            // next time.
                            pageStart -= 8;
                        }
                    }
                }
            }
        });
    }

    // The empty view is installed on the list only once.
    private void showEmptyView() {
        if (!emptyViewShown) {
            // Found in layout_recyclerview; its tip text is set here, and its click is handled by
            // onClick.
            View emptyView = rootView.findViewById(R.id.ll_nodata);
            emptyView.setOnClickListener(this);
            TextView promptText = (TextView) emptyView.findViewById(R.id.tv_nodata_tip);
            promptText.setText(R.string.no_data_tip);
            recyclerView.setEmptyView(emptyView);
            // This flips the flag from false to true. onCreateView sets it back for a new view.
            emptyViewShown = !emptyViewShown;
        }
    }

    @Override
    public void onClick(View v) {
        // Routes through the refresh listener, so loadFirstPage runs again from offset 0.
        recyclerView.refresh();
    }
}
