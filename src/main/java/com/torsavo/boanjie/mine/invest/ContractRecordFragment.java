/*
 * Shows a paged, pull-to-refresh list of the user's investment records, each row with a button
 * that opens its contract page. onCreateView builds the adapter and the XRecyclerView.
 * onActivityCreated then starts a refresh, whose listener runs loadFirstPage, and scrolling to the
 * end runs loadNextPage. Both post the same JSON query (limit 8, offset pageStart,
 * queryInvenstType "3") and parse the reply with Gson. When isSuccess is true and the code is
 * "00", they replace or append rows through the adapter that shares the records list. The
 * empty-state view is attached once per created view, and tapping it starts another refresh.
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
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.BaseFragment;
import com.torsavo.boanjie.base.activity.Html5Activity;
import com.torsavo.boanjie.base.adapter.CommonAdapter;
import com.torsavo.boanjie.base.adapter.ViewHolder;
import com.torsavo.boanjie.model.InvestRecordBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.AmountFormatter;
import com.torsavo.boanjie.util.DateFormatter;
import com.torsavo.boanjie.util.SpanBuilder;
import com.torsavo.boanjie.util.ToastUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the empty-state view, which showEmptyView registers with
 * this.
 */
public class ContractRecordFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private XRecyclerView recyclerView;
    /**
     * Backing list handed to the adapter; rows change through adapter.clearData and addData, not
     * by editing this list here.
     */
    private List<InvestRecordBean.PageBean.DataBean> records = new ArrayList<>();
    private CommonAdapter<InvestRecordBean.PageBean.DataBean> adapter;
    /**
     * Offset of the first record in the next request: 0 after a refresh, then 8, 16 and so on as
     * pages load. It steps back by 8 when a load-more fails.
     */
    private int pageStart = 0;
    private boolean emptyViewShown = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_recyclerview, container, false);
        // The fragment instance can outlive its view, so a newly inflated layout needs its empty
        // view attached again.
        emptyViewShown = false;
        initViews();
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Starts the first load through the refresh listener registered in initRecyclerView, which
        // onCreateView has already run.
        recyclerView.refresh();
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews() {
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // convert runs each time a row is bound, possibly to a recycled holder, so every text view
        // it uses is set on every path.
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
                // The rate and daily income use AmountFormatter.format with 2 places. Numbers are black at
                // full size, and units are gray at half size.
                tvEarningRate.setText(SpanBuilder.from(AmountFormatter.format(dataBean.getLendRate(), 2))
                        .setProportion(1.0f).setForegroundColor(ContextCompat.getColor(context, R.color.black))
                        .append("%").setProportion(0.5f).setForegroundColor(ContextCompat.getColor(context, R.color.gray)).create());
                TextView tvInvestAmount = (TextView) holder.getView(R.id.tv_invest_amount);
                // The amount goes through formatMoney rather than the two-place format, with the
                // same black number and half-size gray unit.
                tvInvestAmount.setText(SpanBuilder.from(AmountFormatter.formatMoney(dataBean.getInvestMoney()))
                        .setProportion(1.0f).setForegroundColor(ContextCompat.getColor(context, R.color.black))
                        .append("元").setProportion(0.5f).setForegroundColor(ContextCompat.getColor(context, R.color.gray)).create());
                TextView tvInterest = (TextView) holder.getView(R.id.tv_interest);
                tvInterest.setText(SpanBuilder.from(AmountFormatter.format(dataBean.getEverydayIncome(), 2))
                        .setProportion(1.0f).setForegroundColor(ContextCompat.getColor(context, R.color.black))
                        .append("元").setProportion(0.5f).setForegroundColor(ContextCompat.getColor(context, R.color.gray)).create());
                // Keeps only the first 10 characters of DateFormatter's output, so that output
                // must be at least 10 characters long.
                holder.setText(R.id.tv_deadline, DateFormatter.format(dataBean.getEndTime()).substring(0, 10));
                Button btContract = (Button) holder.getView(R.id.bt_contract);
                btContract.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The key in the contract URL is the row's getOrderId, not the
                        // getInvestOrderId value shown in tv_project_id.
                        String authKey = dataBean.getOrderId();
                        String url = String.format("https://m.platform.example/contract.html?key=%s", authKey);
                        Html5Activity.start(getActivity(), url, getString(R.string.project_contract));
                    }
                });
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
        // Pull-down runs loadFirstPage and reaching the end runs loadNextPage. Their callbacks end
        // with refreshComplete or loadMoreComplete to stop the matching spinner.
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
        // Resetting here makes every refresh ask for the first 8 records, however many pages were
        // loaded before.
        pageStart = 0;

        JSONObject params = new JSONObject();
        try {
            params.put("limit", 8);
            params.put("start", pageStart);
            params.put("queryInvenstType", "3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(context, params.toString(), "https://m.platform.example/rs/investOrder/queryUserInvenst", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                // A failed first load stops the spinner and still attaches the empty view, so the
                // tap-to-refresh prompt is available.
                recyclerView.refreshComplete();
                showEmptyView();
            }

            @Override
            public void onSuccess(String response) {
                recyclerView.refreshComplete();
                if (!TextUtils.isEmpty(response)) {
                    Gson parser = new Gson();
                    InvestRecordBean investBean = parser.fromJson(response, InvestRecordBean.class);
                    if (investBean != null) {
                        // Rows are replaced only when both isSuccess and code "00" hold. Otherwise
                        // the server message is toasted and the current rows stay.
                        if (investBean.isSuccess() && investBean.getResponseStatus().getCode().equals("00")) {
                            if (investBean.getPage() != null && investBean.getPage().getData() != null) {
                                // Clearing first makes a refresh replace the list rather than
                                // append a second copy of page one. A success with a null page or
                                // data list leaves the rows untouched.
                                adapter.clearData();
                                adapter.addData(investBean.getPage().getData());
                            }
                        } else {
                            ToastUtil.show(investBean.getResponseStatus().getMessage());
                        }
                        // Runs after either branch once a bean was parsed. setEmptyView only gives
                        // the view to the list, which shows it when no rows are present.
                        showEmptyView();
                    }
                }
            }
        });
    }

    private void loadNextPage() {
        // Advances before building the request, so start points just past the loaded records, e.g.
        // 8 after the first page, then 16.
        pageStart += 8;
        JSONObject params = new JSONObject();
        try {
            params.put("limit", 8);
            params.put("start", pageStart);
            params.put("queryInvenstType", "3");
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
                                // Appends without clearing. A success with no page data keeps the
                                // advanced offset.
                                adapter.addData(investBean.getPage().getData());
                            }
                        } else {
                            ToastUtil.show(investBean.getResponseStatus().getMessage());
                            // Undoes the advance so the next load-more asks for the same offset
                            // again.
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
            // ll_nodata comes from layout_recyclerview. Its click goes to onClick, which refreshes
            // the list.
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
        // Goes through the refresh listener, so this reruns loadFirstPage from offset 0 with the
        // pull-down spinner showing.
        recyclerView.refresh();
    }
}
