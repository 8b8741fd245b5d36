/*
 * Lists returned-money records in a list that supports pull-to-refresh and load-more, fetched by
 * POST with queryType 1 and a page size of 8. onCreateView inflates the layout and calls initView
 * to connect the adapter and the loading listener. After that, onActivityCreated triggers refresh,
 * which runs refreshData to replace the rows. Reaching the end of the list runs loadMoreData,
 * which appends the following page. pageOffset is the cursor that both loaders share, and
 * emptyShown ensures showEmptyView sets up the empty view once, until onPause resets it.
 */
package com.torsavo.boanjie.mine.paymentschedule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.util.AmountFormatter;
import com.torsavo.boanjie.util.DateFormatter;
import com.torsavo.boanjie.util.ToastUtil;
import com.torsavo.boanjie.base.BaseFragment;
import com.torsavo.boanjie.base.adapter.CommonAdapter;
import com.torsavo.boanjie.base.adapter.ViewHolder;
import com.torsavo.boanjie.model.PaymentScheduleBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentMonthFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root of the inflated layout. initView and showEmptyView look up child views in it, so it
     * must exist before they run.
     */
    private View rootView;
    private XRecyclerView recyclerView;
    private CommonAdapter<PaymentScheduleBean.PageBean.DataBean> adapter;
    /**
     * List given to the adapter when the adapter is created.
     */
    private List<PaymentScheduleBean.PageBean.DataBean> dataList = new ArrayList<>();
    /**
     * Offset sent as "start", moved in steps of 8 to match "limit". It is 0 after a refresh, 8
     * after one load-more and 16 after two.
     */
    private int pageOffset = 0;
    /**
     * Becomes true once the empty view is attached; onPause sets it back to false.
     */
    private boolean emptyShown = false;

    public static CurrentMonthFragment newInstance() {

        return new CurrentMonthFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        Log.i("CurrentMonthFragment", "---------------------------------onCreateView: ");
        rootView = inflater.inflate(R.layout.layout_recyclerview, container, false);
        // Must follow the inflate, because initView reads rootView.
        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        Log.i("CurrentMonthFragment", "---------------------------------onActivityCreated: ");
        // Triggers the list's refresh, which calls refreshData through the loading listener.
        // recyclerView is already set, since onCreateView runs before this callback.
        recyclerView.refresh();


        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {

        Log.i("CurrentMonthFragment", "--------------initView:------------ ");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

        // convert binds one record into one item_payment_schedule row.
        adapter = new CommonAdapter<PaymentScheduleBean.PageBean.DataBean>(context, dataList, R.layout.item_payment_schedule) {
            @Override
            public void convert(ViewHolder holder, PaymentScheduleBean.PageBean.DataBean dataBean) {

                // Only a non-empty subject name is written. For an empty one the project-name view
                // is cleared.
                if (!TextUtils.isEmpty(dataBean.getSubjectName()))
                    holder.setText(R.id.tv_project_name, dataBean.getSubjectName() + "   NO." + dataBean.getId());
                else
                    holder.setText(R.id.tv_project_name, "");
                // Shows the sum of everydayIncome and investMoney. For example, 20 plus 500 gives
                // 520, which AmountFormatter then formats.
                holder.setText(R.id.tv_back_total, AmountFormatter.format(dataBean.getEverydayIncome() + dataBean.getInvestMoney()));
                // Only the first ten characters of the formatted end time are kept. substring
                // throws if the formatted text has fewer than ten.
                holder.setText(R.id.tv_date, DateFormatter.format(dataBean.getEndTime()).substring(0, 10));
                // Every row shows the fixed text "1/1" here.
                holder.setText(R.id.tv_current_total, "1/1");
            }
        };

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(22);

        // onRefresh() triggers refreshData, which replaces the rows. onLoadMore() triggers loadMoreData, which
        // appends.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
    }

    private void refreshData() {

        Log.i("CurrentMonthFragment", "---------------refreshData:   " + emptyShown);
        // Every refresh begins at offset 0, so later load-more calls count on from there.
        pageOffset = 0;
        JSONObject params = new JSONObject();
        try {
            params.put("queryType", 1);//1：当月
            params.put("start", pageOffset);
            params.put("limit", 8);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body carries queryType and the page.
        HttpClient.post(context, params.toString(), "https://m.lender.example/rs/investOrder/queryUserReturnedMoney", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {

                // The refresh indicator is stopped before anything else, so it ends on failure
                // too.
                recyclerView.refreshComplete();
                // Even a failed request attaches the empty view, so an empty list shows the
                // no-data tip and a tap retries.
                showEmptyView();
            }

            @Override
            public void onSuccess(String response) {

                recyclerView.refreshComplete();
                if (!TextUtils.isEmpty(response)) {
                    // Parsed only when the body is non-empty. An empty body changes neither the
                    // rows nor the empty view.
                    PaymentScheduleBean paymentScheduleBean = new Gson().fromJson(response, PaymentScheduleBean.class);
                    if (paymentScheduleBean != null) {
                        // Needs both isSuccess and the code "00". getResponseStatus must not be
                        // null here, because getCode is called on it unchecked.
                        if (paymentScheduleBean.isSuccess() && paymentScheduleBean.getResponseStatus().getCode().equals("00")) {
                            if (paymentScheduleBean.getPage() != null && paymentScheduleBean.getPage().getData() != null) {

                                // The old rows are dropped only once a non-null page with data
                                // arrives. Otherwise the previous rows stay.
                                adapter.clearData();
                                adapter.addData(paymentScheduleBean.getPage().getData());
                            }
                        } else {
                            // A rejected response shows the server's message and keeps the current
                            // rows.
                            ToastUtil.show(paymentScheduleBean.getResponseStatus().getMessage());
                        }
                        // Called for every parsed response, accepted or not. Repeat calls do
                        // nothing while emptyShown is true.
                        showEmptyView();
                    }
                }

            }
        });
    }

    private void loadMoreData() {

        // Incremented before the request goes out and taken back when the request fails.
        pageOffset = pageOffset + 8;
        JSONObject params = new JSONObject();
        try {
            params.put("queryType", 1);//1：当月
            params.put("start", pageOffset);
            params.put("limit", 8);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(context, params.toString(), "https://m.lender.example/rs/investOrder/queryUserReturnedMoney", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {

                // Ends the load-more footer, then reverses the advance so the same page is asked
                // for again, for example 24 back to 16.
                recyclerView.loadMoreComplete();
                pageOffset = pageOffset - 8;
            }

            @Override
            public void onSuccess(String response) {

                recyclerView.loadMoreComplete();
                if (!TextUtils.isEmpty(response)) {
                    PaymentScheduleBean paymentScheduleBean = new Gson().fromJson(response, PaymentScheduleBean.class);
                    if (paymentScheduleBean != null) {
                        if (paymentScheduleBean.isSuccess() && paymentScheduleBean.getResponseStatus().getCode().equals("00")) {
                            if (paymentScheduleBean.getPage() != null && paymentScheduleBean.getPage().getData() != null) {

                                // Added after the existing rows. The offset stays advanced, so the
                                // next call asks for the following page.
                                adapter.addData(paymentScheduleBean.getPage().getData());
                            }
                        } else {
                            ToastUtil.show(paymentScheduleBean.getResponseStatus().getMessage());
                            // A rejected page rolls the offset back as well, so that page is
                            // fetched again.
                            pageOffset = pageOffset - 8;
                        }
                    }
                }

            }
        });
    }


    /**
     * Sets the no-data view as the list's empty view, at most once until the next pause.
     */
    private void showEmptyView() {

        if (!emptyShown) {
            View emptyView = rootView.findViewById(R.id.ll_nodata);
            // Taps on the empty view go to this fragment's onClick.
            emptyView.setOnClickListener(this);
            TextView tvNodataTip = (TextView) emptyView.findViewById(R.id.tv_nodata_tip);
            tvNodataTip.setText(R.string.no_data_tip);

            recyclerView.setEmptyView(emptyView);
            // Reached only when emptyShown is false, so this always sets it to true.
            emptyShown = !emptyShown;
        }

    }

    @Override
    public void onClick(View v) {

        // A tap on the empty view repeats the recyclerView.refresh() call made in onActivityCreated.
        recyclerView.refresh();
    }


    @Override
    public void onPause() {

        super.onPause();
        // Reset so the next showEmptyView call attaches the empty view again.
        emptyShown = false;
    }
}
