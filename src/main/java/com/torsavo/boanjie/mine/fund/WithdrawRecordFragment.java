/*
 * Lists money records page by page, each row showing the withdraw label, a formatted time and an
 * amount. onCreateView inflates the layout and calls initView. onActivityCreated calls refresh()
 * so the loading listener runs loadData for the first 8 records, and reaching the end of the list
 * runs loadMore for 8 more. The request body differs from the recharge list only in fundType,
 * which is 2 here, and both fragments post to the same endpoint. The start offset is the state the
 * two loaders share: loadData sets it to 0, and loadMore moves it on by 8 or back again when a
 * page fails.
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
 * Description: 提现记录
 */
public class WithdrawRecordFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private XRecyclerView listView;
    /**
     * Handed to the adapter at construction; this file changes it only through the adapter's
     * clearData and addData.
     */
    private List<InvestDetailBean.ProjectsBean.DataBean> dataList = new ArrayList<>();
    private CommonAdapter<InvestDetailBean.ProjectsBean.DataBean> adapter;

    /**
     * Offset sent as start. It moves in the same steps as the limit of 8, so pages begin at 0, 8,
     * 16.
     */
    private int start = 0;
    /**
     * Becomes true on the first showEmptyView call and is reset in onCreateView, so the empty view
     * is set up once per created view.
     */
    private boolean emptyShown = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new view is inflated each time, so the flag is reset to let showEmptyView attach the
        // no-data view inside it.
        rootView = inflater.inflate(R.layout.layout_recyclerview, container, false);
        emptyShown = false;
        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // refresh() fires the listener's onRefresh, so loadData runs once here without a user
        // pull. listView must already exist, which onCreateView ensures through initView.
        listView.refresh();
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        // The list is looked up before the adapter is created. convert reads only the adapter
        // field and the item, so either order works.
        listView = (XRecyclerView) rootView.findViewById(R.id.recyclerView);
        listView.setLayoutManager(layoutManager);

        adapter = new CommonAdapter<InvestDetailBean.ProjectsBean.DataBean>(context, dataList, R.layout.item_financial_details) {
            @Override
            public void convert(ViewHolder holder, InvestDetailBean.ProjectsBean.DataBean item) {
                holder.setText(R.id.tv_type, getString(R.string.withdraw));
                holder.setText(R.id.tv_time, DateFormatter.format(item.getCreateTime()));
                // Digits are grouped in threes with two fixed decimals, so 2500 shows as
                // "2,500.00" and 12.3 as "12.30". For the divider, with 5 rows behind the header,
                // the rows take positions 1 to 5, and only position 5 hides its line.
                holder.setText(R.id.tv_amount, new DecimalFormat("###,###,##0.00").format(item.getTotalMoney()));
                // the list has a refresh header, so the last item sits at position size()
                holder.setVisible(R.id.line, adapter.dataList.size() != holder.getLayoutPosition());
            }
        };

        listView.setAdapter(adapter);
        listView.setHasFixedSize(true);
        listView.setPullRefreshEnabled(true);
        listView.setLoadingMoreEnabled(true);
        listView.setArrowImageView(R.mipmap.iconfont_downgrey);
        listView.setRefreshProgressStyle(22);
        listView.setLoadingMoreProgressStyle(22);
        // This listener links the list's gestures to the two loaders: a pull-down calls loadData,
        // and a scroll to the bottom calls loadMore.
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
        // A refresh always goes back to the first page, whatever page loadMore had reached.
        start = 0;
        JSONObject jsonStr = new JSONObject();
        try {
            jsonStr.put("fundType", 2);
            jsonStr.put("limit", 8);
            jsonStr.put("start", start);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(context, jsonStr.toString(), "https://m.lender.example/rs/fundAccount/queryMoneyRecord", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                // A failure stops the header spinner and still attaches the no-data view, and a
                // tap on that view retries through onClick.
                listView.refreshComplete();
                showEmptyView();
            }

            @Override
            public void onSuccess(String response) {
                listView.refreshComplete();
                // Only a non-empty body that Gson parses into a non-null bean gets past here. An
                // empty body ends the refresh with no other change.
                if (!TextUtils.isEmpty(response)) {
                    InvestDetailBean recordBean = new Gson().fromJson(response, InvestDetailBean.class);
                    if (recordBean != null) {
                        // Anything other than isSuccess() with code "00" shows the server's
                        // message as a toast and keeps the existing rows.
                        if (!recordBean.isSuccess() || !recordBean.getResponseStatus().getCode().equals("00")) {
                            ToastUtil.show(recordBean.getResponseStatus().getMessage());
                        } else {
                            if (recordBean.getProjects() != null && recordBean.getProjects().getData() != null) {
                                // Clearing happens only with a non-null data list in hand, so a
                                // successful reply without data keeps the old rows on screen.
                                adapter.clearData();
                                adapter.addData(recordBean.getProjects().getData());
                            }
                        }
                        // This is called for rejected and accepted replies alike, so the no-data
                        // view is attached after the first parsed reply.
                        showEmptyView();
                    }
                }
            }
        });
    }

    /**
     * Appends the next 8 records. A failure ends the footer spinner and takes the 8 back off the
     * offset.
     */
    private void loadMore() {
        // The offset moves on before the request, so the second loadMore after a refresh asks for
        // start 16.
        start += 8;
        JSONObject jsonStr = new JSONObject();
        try {
            jsonStr.put("fundType", 2);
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
                            // A rejected page rolls the offset back, the same as a failure, so the
                            // next scroll asks for that page again.
                            start -= 8;
                        } else {
                            if (recordBean.getProjects() != null && recordBean.getProjects().getData() != null) {
                                // New rows are appended after those already shown, with no clear,
                                // so earlier pages stay.
                                adapter.addData(recordBean.getProjects().getData());
                            }
                        }
                    }
                }
            }
        });
    }

    private void showEmptyView() {
        // Later calls do nothing until onCreateView resets the flag.
        if (!emptyShown) {
            View view = rootView.findViewById(R.id.ll_nodata);
            // Registers this fragment as the click listener, so a tap on the no-data view reaches
            // onClick.
            view.setOnClickListener(this);
            TextView noDataTipTextView = (TextView) view.findViewById(R.id.tv_nodata_tip);
            noDataTipTextView.setText(R.string.no_data_tip);
            listView.setEmptyView(view);
            emptyShown = !emptyShown;
        }
    }

    @Override
    public void onClick(View v) {
        // Reloads from the first page through the refresh listener.
        listView.refresh();
    }
}
