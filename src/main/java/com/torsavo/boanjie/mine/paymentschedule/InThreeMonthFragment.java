/*
 * Displays returned-money records in a list with pull-to-refresh and load-more, requested by POST
 * with queryType 2 and eight rows per page. onCreateView inflates the layout and calls initView to
 * set up the adapter and the loading listener. onActivityCreated then starts a refresh, which runs
 * refreshData to replace the rows. Scrolling to the end runs loadMoreData, which appends the next
 * page. The two loaders share the pageOffset cursor, and emptyShown makes showEmptyView set up the
 * empty view only once, until onPause clears the flag.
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

public class InThreeMonthFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated root layout. initView and showEmptyView search it for the list and the empty view,
     * so it has to be set before either runs.
     */
    private View rootView;
    private XRecyclerView recyclerView;
    private CommonAdapter<PaymentScheduleBean.PageBean.DataBean> adapter;
    /**
     * List passed to the adapter at construction.
     */
    private List<PaymentScheduleBean.PageBean.DataBean> dataList = new ArrayList<>();
    /**
     * Sent as "start" and moved in steps of 8 to match "limit". A refresh resets it to 0; two
     * load-more calls take it to 8 and then 16.
     */
    private int pageOffset = 0;
    /**
     * True after the empty view is attached; onPause returns it to false.
     */
    private boolean emptyShown = false;

    public static BaseFragment newInstance() {

        return new InThreeMonthFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.layout_recyclerview, container, false);
        // initView depends on rootView, so it comes after the inflate.
        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // Starts the refresh that reaches refreshData through the loading listener. recyclerView
        // is set by then, because onCreateView and initView ran earlier in the lifecycle.
        recyclerView.refresh();

        super.onActivityCreated(savedInstanceState);
    }



    private void initView() {

        Log.i("dev", "InThreeMonthFragment--------------initView:------------ ");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

        // convert populates one item_payment_schedule row from a single record.
        adapter = new CommonAdapter<PaymentScheduleBean.PageBean.DataBean>(context, dataList, R.layout.item_payment_schedule) {
            @Override
            public void convert(ViewHolder holder, PaymentScheduleBean.PageBean.DataBean dataBean) {

                // The title is set only when the subject name is non-empty. An empty name clears
                // the view's text.
                if (!TextUtils.isEmpty(dataBean.getSubjectName()))
                    holder.setText(R.id.tv_project_name, dataBean.getSubjectName() + "   NO." + dataBean.getId());
                else
                    holder.setText(R.id.tv_project_name, "");
                // The total is everydayIncome plus investMoney. For example, 8 and 2000 give 2008
                // before AmountFormatter formats it.
                holder.setText(R.id.tv_back_total, AmountFormatter.format(dataBean.getEverydayIncome() + dataBean.getInvestMoney()));
                // Only the first ten characters of the formatted end time are shown. substring
                // throws when the text is shorter than ten.
                holder.setText(R.id.tv_date, DateFormatter.format(dataBean.getEndTime()).substring(0, 10));
                // This column is the fixed text "1/1" for every row.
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

        // onRefresh() calls refreshData, which replaces the rows. onLoadMore() calls loadMoreData, which appends.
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

        // A refresh always begins at offset 0, so later load-more calls count on from there.
        pageOffset = 0;
        JSONObject params = new JSONObject();
        try {
            // The request body holds queryType and the page.
            params.put("queryType", 2);
            params.put("start", pageOffset);
            params.put("limit", 8);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each request asks for a single page of up to 8 rows. The callback chooses whether to
        // replace the rows.
        HttpClient.post(context, params.toString(), "https://m.lender.example/rs/investOrder/queryUserReturnedMoney", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {

                // The refresh indicator stops before anything else, so a failed request ends it
                // too.
                recyclerView.refreshComplete();
                // A failed request still attaches the empty view, so an empty list shows the
                // no-data tip, which can be tapped to retry.
                showEmptyView();
            }

            @Override
            public void onSuccess(String response) {

                recyclerView.refreshComplete();
                if (!TextUtils.isEmpty(response)) {
                    // Only a non-empty body is parsed. An empty body leaves the rows and the empty
                    // view as they were.
                    PaymentScheduleBean paymentScheduleBean = new Gson().fromJson(response, PaymentScheduleBean.class);
                    if (paymentScheduleBean != null) {
                        // Requires both isSuccess and the code "00". getResponseStatus must be
                        // non-null, since getCode is called on it without a check.
                        if (paymentScheduleBean.isSuccess() && paymentScheduleBean.getResponseStatus().getCode().equals("00")) {
                            if (paymentScheduleBean.getPage() != null && paymentScheduleBean.getPage().getData() != null) {

                                // Clearing happens only when a non-null page with data arrived, so
                                // otherwise the earlier rows remain.
                                adapter.clearData();
                                adapter.addData(paymentScheduleBean.getPage().getData());
                            }
                        } else {
                            ToastUtil.show(paymentScheduleBean.getResponseStatus().getMessage());
                        }
                        // Called after every parsed response, accepted or rejected. While
                        // emptyShown is true, later calls do nothing.
                        showEmptyView();
                    }
                }

            }
        });
    }

    private void loadMoreData() {

        // Raised before sending and restored on failure.
        pageOffset = pageOffset + 8;
        JSONObject params = new JSONObject();
        try {
            params.put("queryType", 2);
            params.put("start", pageOffset);
            params.put("limit", 8);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(context, params.toString(), "https://m.lender.example/rs/investOrder/queryUserReturnedMoney", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {

                // Ends the load-more footer, then takes back the advance so the same page is
                // retried, for example 8 back to 0.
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

                                // Appended after the existing rows. The offset stays advanced, so
                                // the next call fetches the following page.
                                adapter.addData(paymentScheduleBean.getPage().getData());
                            }
                        } else {
                            ToastUtil.show(paymentScheduleBean.getResponseStatus().getMessage());
                            // A rejected page also restores the offset, so that page is asked for
                            // again.
                            pageOffset = pageOffset - 8;
                        }
                    }
                }

            }
        });
    }

    /**
     * Makes the no-data view the list's empty view, at most once until the fragment pauses.
     */
    private void showEmptyView() {

        if (!emptyShown) {
            View emptyView = rootView.findViewById(R.id.ll_nodata);
            // The fragment's onClick receives taps on the empty view.
            emptyView.setOnClickListener(this);
            TextView tvNodataTip = (TextView) emptyView.findViewById(R.id.tv_nodata_tip);
            tvNodataTip.setText(R.string.no_data_tip);

            recyclerView.setEmptyView(emptyView);
            // Runs only while emptyShown is false, so this always sets it to true.
            emptyShown = !emptyShown;
        }

    }

    @Override
    public void onClick(View v) {

        // Tapping the empty view repeats the recyclerView.refresh() call from onActivityCreated.
        recyclerView.refresh();
    }

    @Override
    public void onPause() {

        super.onPause();
        // Reset so that the next showEmptyView call attaches the empty view afresh.
        emptyShown = false;
    }
}
