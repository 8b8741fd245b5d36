/*
 * Shows the investment records of one order as a paged list, fetched eight at a time by POST
 * requests with the order id from the launching intent. Pull-to-refresh goes to loadFirstPage,
 * which resets the offset and replaces the adapter's rows. Load-more goes to loadNextPage, which
 * advances the same offset and appends rows, and undoes the step when the request fails or the
 * server reports an error. After the first-page request finishes, an empty view is set up once,
 * and tapping it starts a new refresh.
 */
package com.torsavo.boanjie.manager_finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.util.DateFormatter;
import com.torsavo.boanjie.util.PhoneMasker;
import com.torsavo.boanjie.util.ToastUtil;
import com.torsavo.boanjie.base.adapter.CommonAdapter;
import com.torsavo.boanjie.base.adapter.ViewHolder;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.InvestRecordListBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InvestRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Handed to the adapter as its data list; rows reach the screen through the adapter's
     * clearData and addData calls in the two loaders.
     */
    private List<InvestRecordListBean.PageBean.DataBean> records = new ArrayList<>();
    private CommonAdapter<InvestRecordListBean.PageBean.DataBean> adapter;
    private XRecyclerView recyclerView;
    /**
     * Guards showEmptyView so the empty view is looked up, given its click listener and registered
     * only once, however many first-page requests complete.
     */
    private boolean isEmptyViewShown = false;

    /**
     * Offset sent as "start" in both requests and shared by them: 0 for the first page, then 8, 16
     * and so on as pages are appended.
     */
    private int pageStart = 0;
    /**
     * Id of the order whose records are listed; sent as "orderId" in every request.
     */
    private String orderId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invest_record;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initState(Bundle savedInstanceState) {
    }

    @Override
    protected void onPrepare() {
        // getStringExtra returns null when the extra is absent, so the empty-string default is
        // then replaced by null.
        this.orderId = getIntent().getStringExtra("orderId");
    }

    @Override
    protected void initView() {

        setTitleText(R.string.invest_record);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        // Binds one record per row: the masked phone number, the grouped amount and the creation
        // day.
        adapter = new CommonAdapter<InvestRecordListBean.PageBean.DataBean>(this, records, R.layout.item_invest_record) {
            @Override
            public void convert(ViewHolder holder, InvestRecordListBean.PageBean.DataBean dataBean) {

                // When the phone number is empty, tv_phoneNum is not set for this row.
                if (!TextUtils.isEmpty(dataBean.getPhoneNumber()))
                    holder.setText(R.id.tv_phoneNum, PhoneMasker.mask(dataBean.getPhoneNumber(), 3, 4));

                // The pattern groups thousands and keeps two decimals, so 12345.6 shows as
                // "12,345.60" and 0.5 as "0.50".
                holder.setText(R.id.tv_invest_amount, new DecimalFormat("###,###,##0.00").format(dataBean.getInvestMoney()));

                // Keeps only the first ten characters of the formatted time, so the formatter's
                // output must be at least ten characters long or substring throws.
                holder.setText(R.id.tv_invest_time, DateFormatter.format(dataBean.getCreateTime()).substring(0, 10));
            }
        };

        this.recyclerView = (XRecyclerView) findViewById(R.id.xrecyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(22);
        recyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        // onRefresh() reloads from the first page; onLoadMore() appends the next page.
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
        recyclerView.setAdapter(adapter);
        // Starts the pull-refresh path from code, so the first page is loaded through the same
        // onRefresh listener as a user pull.
        recyclerView.refresh();

    }

    private void loadFirstPage() {


        // Resets the offset so the next load-more continues from 8 rather than from wherever
        // earlier paging stopped.
        pageStart = 0;

        final JSONObject object = new JSONObject();
        try {
            object.put("orderId", orderId);
            object.put("orderStatus", 2);
            object.put("start", pageStart);
            // The limit of 8 must stay equal to the step used in loadNextPage, or pages would
            // overlap or skip records.
            object.put("limit", 8);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(this, object.toString(), "https://m.lending.example/rs/investOrder/queryInvenstorderList", new ResponseCallback() {

            @Override
            public void onFailure(Exception e) {

                // The refresh indicator is stopped on both outcomes, before any other handling.
                recyclerView.refreshComplete();
                showEmptyView();

            }

            @Override
            public void onSuccess(String responseInfo) {

                recyclerView.refreshComplete();

                if (!TextUtils.isEmpty(responseInfo)) {
                    InvestRecordListBean listBean = new Gson().fromJson(responseInfo, InvestRecordListBean.class);
                    if (listBean != null) {
                        // A page counts as good only when the success flag is set and the status
                        // code is "00"; otherwise the server's message is shown and the current
                        // rows are kept.
                        if (listBean.isSuccess() && listBean.getResponseStatus().getCode().equals("00")) {

                            if (listBean.getPage() != null && listBean.getPage().getData() != null) {

                                // Clearing before adding makes a refresh replace the list instead
                                // of appending to it.
                                adapter.clearData();
                                adapter.addData(listBean.getPage().getData());

                            }
                        } else {
                            ToastUtil.show(listBean.getResponseStatus().getMessage());
                        }

                        // Called after any response that parses to a non-null bean, successful or
                        // not; an empty body skips it.
                        showEmptyView();
                    }
                }
            }
        });
    }

    private void loadNextPage() {

        // The offset moves before the request, so after the first page the next call asks for
        // start 8, then 16.
        pageStart += 8;

        JSONObject object = new JSONObject();
        try {
            object.put("orderId", orderId);
            object.put("orderStatus", 2);
            object.put("start", pageStart);
            object.put("limit", 8);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(this, object.toString(), "https://m.lending.example/rs/investOrder/queryInvenstorderList", new ResponseCallback() {

            @Override
            public void onFailure(Exception e) {
                // Rolls the offset back so a retried load-more asks for the same page: a failed
                // request at 16 leaves it at 8, and the next attempt again sends 16.
                pageStart -= 8;
                recyclerView.loadMoreComplete();
            }

            @Override
            public void onSuccess(String responseInfo) {

                recyclerView.loadMoreComplete();

                if (!TextUtils.isEmpty(responseInfo)) {
                    InvestRecordListBean listBean = new Gson().fromJson(responseInfo, InvestRecordListBean.class);
                    if (listBean != null) {
                        if (listBean.isSuccess() && listBean.getResponseStatus().getCode().equals("00")) {

                            if (listBean.getPage() != null && listBean.getPage().getData() != null) {
                                // Appends without clearing, so the new page follows the rows
                                // already shown.
                                adapter.addData(listBean.getPage().getData());

                            }
                        } else {
                            // A server-side error also rolls the offset back; an empty body or a
                            // body that parses to null leaves the advanced offset in place.
                            pageStart -= 8;
                        }

                    }
                }
            }
        });

    }

    /**
     * Registers the no-data layout as the list's empty view, with its tip text and a click
     * listener that refreshes.
     */
    private void showEmptyView() {
        if (!isEmptyViewShown) {
            View emptyView = findViewById(R.id.ll_nodata);
            emptyView.setOnClickListener(this);
            TextView tvTip = (TextView) emptyView.findViewById(R.id.tv_nodata_tip);
            tvTip.setText(R.string.no_data_tip);
            recyclerView.setEmptyView(emptyView);
            // Flips the flag to true, so every later call returns without doing anything.
            isEmptyViewShown = !isEmptyViewShown;
        }
    }

    @Override
    public void onClick(View v) {
        recyclerView.refresh(); // 点击空布局刷新数据
    }

    /**
     * Launches this screen with the order id stored under the "orderId" key that onPrepare reads
     * back.
     */
    public static void start(Context context, String orderId) {
        Intent intent = new Intent(context, InvestRecordActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }
}
