/*
 * Shows a list of returned-money records that can be pulled to refresh and extended by loading
 * more. It fetches them by POST with queryType 3, eight rows per request. onCreateView inflates
 * the layout and runs initView, which sets up the adapter and the list's loading listener.
 * onActivityCreated then calls refresh, and the listener runs refreshData to replace the rows;
 * reaching the end of the list runs loadMoreData to append the next page. pageOffset is the cursor
 * that both loaders move, and emptyShown stops showEmptyView from setting up the empty view more
 * than once until onPause clears it.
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

public class AfterThreeMonthFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated root layout. initView and showEmptyView find the list and the empty view inside it,
     * so it must be set before either runs.
     */
    private View rootView;
    private XRecyclerView recyclerView;
    private CommonAdapter<PaymentScheduleBean.PageBean.DataBean> adapter;
    /**
     * Backing list given to the adapter when the adapter is constructed.
     */
    private List<PaymentScheduleBean.PageBean.DataBean> dataList = new ArrayList<>();
    /**
     * Value sent as "start". It moves in steps of 8 to match "limit": 0 after a refresh, then 8
     * and 16 after two load-more calls.
     */
    private int pageOffset = 0;
    /**
     * Set to true once the empty view is attached, and set back to false in onPause.
     */
    private boolean emptyShown = false;

    public static BaseFragment newInstance() {

        return new AfterThreeMonthFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.layout_recyclerview, container, false);
        // initView reads rootView, so it must run after the inflate above.
        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // Starts the list's refresh, which reaches refreshData through the loading listener.
        // recyclerView is already set here because the fragment lifecycle runs onCreateView, and
        // so initView, first.
        recyclerView.refresh();

        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {

        Log.i("dev", "AfterThreeMonthFragment--------------initView:------------ ");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

        // convert fills one item_payment_schedule row from one record.
        adapter = new CommonAdapter<PaymentScheduleBean.PageBean.DataBean>(context, dataList, R.layout.item_payment_schedule) {
            @Override
            public void convert(ViewHolder holder, PaymentScheduleBean.PageBean.DataBean dataBean) {

                // The title is written only for a non-empty subject name. Otherwise the view is
                // cleared.
                if (!TextUtils.isEmpty(dataBean.getSubjectName())) {
                    holder.setText(R.id.tv_project_name, dataBean.getSubjectName() + "   NO." + dataBean.getId());
                } else {
                    holder.setText(R.id.tv_project_name, "");
                }
                // The payback total is the sum of the two amounts. For example, everydayIncome 15
                // plus investMoney 1000 gives 1015 before AmountFormatter formats it.
                holder.setText(R.id.tv_back_total, AmountFormatter.format(dataBean.getEverydayIncome() + dataBean.getInvestMoney()));
                // Keeps only the first ten characters of the formatted end time. substring throws
                // if that text is shorter than ten characters.
                holder.setText(R.id.tv_date, DateFormatter.format(dataBean.getEndTime()).substring(0, 10));
                // This column always shows the fixed text "1/1".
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

        // onRefresh() leads to refreshData, which replaces the rows. onLoadMore() leads to loadMoreData, which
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

        // A refresh restarts at the first page, so later load-more calls count on from 0.
        pageOffset = 0;
        JSONObject params = new JSONObject();
        try {
            // The request body holds queryType and the page.
            params.put("queryType", 3);
            params.put("start", pageOffset);
            params.put("limit", 8);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each call asks for one page of at most 8 rows. The callback decides whether the rows are
        // replaced or kept.
        HttpClient.post(context, params.toString(), "https://m.lender.example/rs/investOrder/queryUserReturnedMoney", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {

                // Stops the refresh indicator first, so it ends even when the request fails.
                recyclerView.refreshComplete();
                // A failed request still attaches the empty view, so an empty list shows the
                // no-data tip, and tapping it retries.
                showEmptyView();
            }

            @Override
            public void onSuccess(String response) {

                recyclerView.refreshComplete();
                if (!TextUtils.isEmpty(response)) {
                    // The body is parsed only when it is non-empty. An empty body leaves both the
                    // rows and the empty view untouched.
                    PaymentScheduleBean paymentScheduleBean = new Gson().fromJson(response, PaymentScheduleBean.class);
                    if (paymentScheduleBean != null) {
                        // Both isSuccess and the code "00" are required. getResponseStatus must be
                        // non-null, because getCode is called on it without a check.
                        if (paymentScheduleBean.isSuccess() && paymentScheduleBean.getResponseStatus().getCode().equals("00")) {
                            if (paymentScheduleBean.getPage() != null && paymentScheduleBean.getPage().getData() != null) {

                                // Old rows are cleared only once a page with data has arrived, so
                                // a null page or null data keeps the previous rows.
                                adapter.clearData();
                                adapter.addData(paymentScheduleBean.getPage().getData());
                            }
                        } else {
                            ToastUtil.show(paymentScheduleBean.getResponseStatus().getMessage());
                        }
                        // Runs for every parsed response, accepted or rejected. After the first
                        // call, the emptyShown flag makes repeat calls do nothing.
                        showEmptyView();
                    }
                }

            }
        });
    }

    private void loadMoreData() {

        // Advanced before the request is sent and rolled back if the request fails.
        pageOffset = pageOffset + 8;
        JSONObject params = new JSONObject();
        try {
            params.put("queryType", 3);
            params.put("start", pageOffset);
            params.put("limit", 8);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(context, params.toString(), "https://m.lender.example/rs/investOrder/queryUserReturnedMoney", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {

                // Stops the load-more footer, then undoes the advance so the next attempt asks for
                // the same page, for example 16 back to 8.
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

                                // Appends without clearing. pageOffset stays advanced, so the next
                                // call asks for the page after this one.
                                adapter.addData(paymentScheduleBean.getPage().getData());
                            }
                        } else {
                            ToastUtil.show(paymentScheduleBean.getResponseStatus().getMessage());
                            // A rejected page also rolls the offset back, so that page is
                            // requested again next time.
                            pageOffset = pageOffset - 8;
                        }
                    }
                }

            }
        });
    }

    /**
     * Attaches the no-data view as the list's empty view, at most once between pauses.
     */
    private void showEmptyView() {

        if (!emptyShown) {
            View emptyView = rootView.findViewById(R.id.ll_nodata);
            // The fragment itself handles taps on the empty view (see onClick).
            emptyView.setOnClickListener(this);
            TextView tvNodataTip = (TextView) emptyView.findViewById(R.id.tv_nodata_tip);
            tvNodataTip.setText(R.string.no_data_tip);

            recyclerView.setEmptyView(emptyView);
            // This branch runs only when emptyShown is false, so the toggle always sets it to
            // true.
            emptyShown = !emptyShown;
        }

    }

    @Override
    public void onClick(View v) {

        // Tapping the empty view makes the same recyclerView.refresh() call as onActivityCreated.
        recyclerView.refresh();
    }

    @Override
    public void onPause() {

        super.onPause();
        // Cleared so that the next showEmptyView call sets up the empty view again.
        emptyShown = false;
    }
}
