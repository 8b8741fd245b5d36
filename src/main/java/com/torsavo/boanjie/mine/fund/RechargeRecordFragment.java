/*
 * Shows a paged list of money records, each row labelled with the recharge string, its formatted
 * time and its amount. onCreateView inflates the layout and initView wires the adapter and the
 * pull-to-refresh list. onActivityCreated then calls refresh() on that list, whose listener runs
 * loadData to fetch the first 8 records and replace the rows; reaching the list's end runs
 * loadMore to append the next 8. Both requests post JSON with fundType 1 to the same record
 * endpoint and share the start offset, which loadData resets and loadMore advances. initView must
 * have run before onActivityCreated, because listView is only assigned there.
 */
package com.torsavo.boanjie.mine.fund;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.torsavo.boanjie.model.InvestDetailBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.DateFormatter;
import com.torsavo.boanjie.util.ToastUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 充值记录
 */
public class RechargeRecordFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private XRecyclerView listView;
    /**
     * Handed to the adapter at construction; this file changes it only through the adapter's
     * clearData and addData calls.
     */
    private List<InvestDetailBean.ProjectsBean.DataBean> dataList = new ArrayList<>();
    private CommonAdapter<InvestDetailBean.ProjectsBean.DataBean> adapter;

    /**
     * Offset of the first record in the latest page asked for. It moves in steps of 8, matching
     * the limit field, so pages start at 0, 8, 16 and so on.
     */
    private int start = 0;
    /**
     * Guards showEmptyView so the no-data view is looked up and attached once. onCreateView sets
     * it back to false because each newly inflated view needs its own setup.
     */
    private boolean emptyShown = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_recyclerview, container, false);
        emptyShown = false;
        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // refresh() calls the loading listener's onRefresh, so the first page loads as soon as the
        // view exists, with no pull from the user.
        listView.refresh();
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        // The adapter is built before listView is assigned. That order works because convert reads
        // only the adapter and the item, not the list.
        adapter = new CommonAdapter<InvestDetailBean.ProjectsBean.DataBean>(context, dataList, R.layout.item_financial_details) {
            @Override
            public void convert(ViewHolder holder, InvestDetailBean.ProjectsBean.DataBean item) {
                holder.setText(R.id.tv_type, getString(R.string.recharge));
                holder.setText(R.id.tv_time, DateFormatter.format(item.getCreateTime()));
                // The pattern groups thousands and always shows two decimals, so 1234567.5 becomes
                // "1,234,567.50" and 0.5 becomes "0.50". Below, with 3 rows behind the header, the
                // rows sit at positions 1 to 3, and only the row at 3 hides its divider.
                holder.setText(R.id.tv_amount, new DecimalFormat("###,###,##0.00").format(item.getTotalMoney()));
                // the list has a refresh header, so the last item sits at position size()
                holder.setVisible(R.id.line, adapter.dataList.size() != holder.getLayoutPosition());
            }
        };

        listView = (XRecyclerView) rootView.findViewById(R.id.recyclerView);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        listView.setHasFixedSize(true);
        listView.setPullRefreshEnabled(true);
        listView.setLoadingMoreEnabled(true);
        listView.setArrowImageView(R.mipmap.iconfont_downgrey);
        listView.setRefreshProgressStyle(22);
        listView.setLoadingMoreProgressStyle(22);
        // A pull-down restarts from the first page through loadData, and reaching the bottom
        // fetches the following page through loadMore.
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    private void loadData() {
        // Resetting the offset first means a refresh after several loadMore calls asks again for
        // records from 0.
        start = 0;
        JSONObject jsonStr = new JSONObject();
        try {
            // The body carries fundType 1, limit 8 and start 0. fundType and the row label are the
            // only things that differ from the withdraw list.
            jsonStr.put("fundType", 1);
            jsonStr.put("limit", 8);
            jsonStr.put("start", start);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(context, jsonStr.toString(), "https://m.lender.example/rs/fundAccount/queryMoneyRecord", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                // The header spinner is stopped on every outcome. A failed request still attaches
                // the no-data view, so the user has something to tap to retry.
                listView.refreshComplete();
                showEmptyView();
            }

            @Override
            public void onSuccess(String response) {
                listView.refreshComplete();
                // An empty body or a null parse leaves the rows and the empty view untouched. Any
                // other parsed reply, accepted or not, reaches showEmptyView.
                if (!TextUtils.isEmpty(response)) {
                    InvestDetailBean recordBean = new Gson().fromJson(response, InvestDetailBean.class);
                    if (recordBean != null) {
                        // A reply counts only when isSuccess() is true and the status code is
                        // "00". Otherwise the server's message is toasted and the current rows
                        // stay.
                        if (!recordBean.isSuccess() || !recordBean.getResponseStatus().getCode().equals("00")) {
                            ToastUtil.show(recordBean.getResponseStatus().getMessage());
                        } else {
                            if (recordBean.getProjects() != null && recordBean.getProjects().getData() != null) {
                                // Old rows are cleared only when new data arrived, so a success
                                // with no data list keeps whatever was shown before.
                                adapter.clearData();
                                adapter.addData(recordBean.getProjects().getData());
                            }
                        }
                        showEmptyView();
                    }
                }
            }
        });
    }

    /**
     * Fetches the next 8 records and appends them. A failure stops the footer spinner, takes the 8
     * back off the offset and leaves the empty view alone.
     */
    private void loadMore() {
        // The offset is advanced before the request so the body asks for the next page. After a
        // refresh and one loadMore, this call asks for start 16.
        start += 8;
        JSONObject jsonStr = new JSONObject();
        try {
            jsonStr.put("fundType", 1);
            jsonStr.put("limit", 8);
            jsonStr.put("start", start);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(context, jsonStr.toString(), "https://m.lender.example/rs/fundAccount/queryMoneyRecord", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                listView.loadMoreComplete();
                start -= 8;
            }

            @Override
            public void onSuccess(String response) {
                listView.loadMoreComplete();
                if (!TextUtils.isEmpty(response)) {
                    InvestDetailBean recordBean = new Gson().fromJson(response, InvestDetailBean.class);
                    if (recordBean != null) {
                        if (!recordBean.isSuccess() || !recordBean.getResponseStatus().getCode().equals("00")) {
                            ToastUtil.show(recordBean.getResponseStatus().getMessage());
                            // A rejected reply also rolls the offset back, so the next scroll asks
                            // for the same page again. A success with a null data list keeps the
                            // advanced offset.
                            start -= 8;
                        } else {
                            if (recordBean.getProjects() != null && recordBean.getProjects().getData() != null) {
                                // Rows are appended without clearing, so earlier pages stay above
                                // the new ones.
                                adapter.addData(recordBean.getProjects().getData());
                            }
                        }
                    }
                }
            }
        });
    }

    private void showEmptyView() {
        // After the first call this does nothing, since the no-data view stays attached to the
        // list.
        if (!emptyShown) {
            View view = rootView.findViewById(R.id.ll_nodata);
            // A tap on the no-data view runs onClick, which reloads the first page.
            view.setOnClickListener(this);
            TextView noDataTipTextView = (TextView) view.findViewById(R.id.tv_nodata_tip);
            noDataTipTextView.setText(R.string.no_data_tip);
            // The list keeps this view as its empty view from here on.
            listView.setEmptyView(view);
            emptyShown = !emptyShown;
        }
    }

    @Override
    public void onClick(View v) {
        // The no-data view is the one view this file registers this fragment on. A tap on it calls
        // refresh(), which reruns loadData through the listener.
        listView.refresh();
    }
}
