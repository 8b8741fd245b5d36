/*
 * Shows fund records of every type in a pull-to-refresh list that grows one page at a time.
 * Opening the view starts a refresh. The refresh listener calls loadData, which requests offset 0
 * and replaces the adapter's rows. Reaching the end of the list calls loadMore, which moves start
 * on by 8 and appends the new rows. Both methods build their request body through pageRequest from
 * the shared start field, so start must be set before the body is built. The no-data view is
 * registered once per created view, and clicking it starts a new refresh.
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
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.BaseFragment;
import com.torsavo.boanjie.base.adapter.CommonAdapter;
import com.torsavo.boanjie.base.adapter.ViewHolder;
import com.torsavo.boanjie.model.InvestDetailBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.DateFormatter;
import com.torsavo.boanjie.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 全部交易. Every fund record, whatever its type, a page of 8 at a time. The request
 * carries no fundType, which the server reads as all types; each row is labelled with its own type.
 */
public class AllTransactionsFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private XRecyclerView listView;
    /**
     * Handed to the adapter when the adapter is built; after that, rows change only through
     * adapter.clearData and adapter.addData.
     */
    private List<InvestDetailBean.ProjectsBean.DataBean> dataList = new ArrayList<>();
    private CommonAdapter<InvestDetailBean.ProjectsBean.DataBean> adapter;

    /**
     * Offset of the next page to request: 0, 8, 16 and so on.
     */
    private int start = 0;
    /**
     * True once showEmptyView has registered the no-data view, so later calls skip the lookup and
     * the registration.
     */
    private boolean emptyShown = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_recyclerview, container, false);
        // A recreated view has a new no-data layout, so the flag is cleared to let that layout be
        // registered again.
        emptyShown = false;
        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs the loading listener's onRefresh and therefore loadData, which fetches the first
        // page; listView exists by now because onCreateView ran first.
        listView.refresh();
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        // Binds one record per row: the type label, the formatted time and the amount grouped by
        // thousands with two places, so 12345.6 shows as 12,345.60 where the locale groups with
        // commas.
        adapter = new CommonAdapter<InvestDetailBean.ProjectsBean.DataBean>(context, dataList, R.layout.item_financial_details) {
            @Override
            public void convert(ViewHolder holder, InvestDetailBean.ProjectsBean.DataBean item) {
                holder.setText(R.id.tv_type, typeName(item.getFundType()));
                holder.setText(R.id.tv_time, DateFormatter.format(item.getCreateTime()));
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
        // Both callbacks of each request path call refreshComplete or loadMoreComplete, so the
        // header or footer spinner stops whatever the outcome.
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

    /**
     * The record's own type as a label: 1 recharge, 2 withdrawal, 3 investment, 4 repayment.
     */
    private String typeName(int fundType) {
        switch (fundType) {
            case 1:
                return "充值";
            case 2:
                return "提现";
            case 3:
                return "投资";
            case 4:
                return "回款";
            // Any other code gets the generic label, including 0, which is what Gson leaves when
            // the JSON omits fundType.
            default:
                return "其他";
        }
    }

    /**
     * The page request: no fundType, so records of every type come back.
     */
    private String pageRequest() {
        // Reads start as it stands when called: after two loadMore calls the body carries limit 8
        // and start 16.
        JSONObject jsonStr = new JSONObject();
        try {
            jsonStr.put("limit", 8);
            jsonStr.put("start", start);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr.toString();
    }

    private void loadData() {
        // A refresh restarts at the first page, whatever offset loadMore had reached.
        start = 0;
        HttpClient.post(context, pageRequest(), "https://m.lender.example/rs/fundAccount/queryMoneyRecord", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                listView.refreshComplete();
                showEmptyView();
            }

            @Override
            public void onSuccess(String response) {
                listView.refreshComplete();
                if (!TextUtils.isEmpty(response)) {
                    InvestDetailBean recordBean = new Gson().fromJson(response, InvestDetailBean.class);
                    if (recordBean != null) {
                        // A page is used only when success is true and the status code is "00";
                        // otherwise the server's message is toasted and the rows already on screen
                        // stay.
                        if (!recordBean.isSuccess() || !recordBean.getResponseStatus().getCode().equals("00")) {
                            ToastUtil.show(recordBean.getResponseStatus().getMessage());
                        } else {
                            // Rows are replaced only when a data list came back, so a good
                            // response without one keeps the old rows.
                            if (recordBean.getProjects() != null && recordBean.getProjects().getData() != null) {
                                adapter.clearData();
                                adapter.addData(recordBean.getProjects().getData());
                            }
                        }
                        // Runs for good and rejected responses alike, just as onFailure does, so
                        // the list gets its empty view even when the first page fails.
                        showEmptyView();
                    }
                }
            }
        });
    }

    private void loadMore() {
        // Moved on before the body is built: from 0, this request asks for offset 8.
        start += 8;
        HttpClient.post(context, pageRequest(), "https://m.lender.example/rs/fundAccount/queryMoneyRecord", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                listView.loadMoreComplete();
                // Steps back so the next load-more asks for the same page again.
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
                            // A rejected page is rolled back in the same way as a network failure.
                            start -= 8;
                        } else {
                            if (recordBean.getProjects() != null && recordBean.getProjects().getData() != null) {
                                adapter.addData(recordBean.getProjects().getData());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Finds the no-data layout in rootView and sets its tip text. It also makes this fragment the
     * layout's click listener and gives the layout to the list as its empty view.
     */
    private void showEmptyView() {
        if (!emptyShown) {
            View view = rootView.findViewById(R.id.ll_nodata);
            view.setOnClickListener(this);
            TextView noDataTipTextView = (TextView) view.findViewById(R.id.tv_nodata_tip);
            noDataTipTextView.setText(R.string.no_data_tip);
            listView.setEmptyView(view);
            emptyShown = !emptyShown;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the no-data view registers this listener, so any click here is a retry.
        listView.refresh();
    }
}
