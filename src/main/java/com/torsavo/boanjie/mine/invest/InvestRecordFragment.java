/*
 * Shows the user's investment orders as a paged list. Each row shows the item's name and order ID,
 * three amounts styled with SpanBuilder, a truncated end time and a button that opens a contract
 * page. The Context saved in onAttach serves the layout manager, the adapter, the colours and
 * every request. onCreateView inflates the layout and setupList builds the adapter and the list;
 * onActivityCreated then calls refresh(), whose listener runs loadData for the first 8 orders, and
 * reaching the end runs loadMore for 8 more. Both loaders post the same JSON fields with
 * queryInvenstType 2 and share the start offset, which loadData resets and loadMore advances or
 * rolls back.
 */
package com.torsavo.boanjie.mine.invest;

import android.content.Context;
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
 * Description: 投资记录
 */
public class InvestRecordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Saved in onAttach, which runs before onCreateView, so setupList and the request callbacks
     * can use it.
     */
    private Context attachedContext;
    private View rootView;
    private XRecyclerView listView;
    private CommonAdapter<InvestRecordBean.PageBean.DataBean> adapter;
    /**
     * Given to the adapter at construction; this file changes it only through the adapter's
     * clearData and addData.
     */
    private List<InvestRecordBean.PageBean.DataBean> dataList = new ArrayList<>();

    /**
     * Offset sent as start. It steps by 8, the limit, so pages begin at 0, 8, 16.
     */
    private int start = 0;
    /**
     * Set once showEmptyView has attached the no-data view, and reset in onCreateView because each
     * inflated view needs its own setup.
     */
    private boolean emptyShown = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.attachedContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_recyclerview, container, false);
        emptyShown = false;
        initView();
        // setupList assigns listView, which onActivityCreated uses next.
        setupList();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // refresh() fires the listener's onRefresh, so loadData runs with no pull from the user.
        listView.refresh();
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {

    }

    private void setupList() {

        // Uses the Context from onAttach; the same one drives the adapter, the colours and the
        // HTTP calls below.
        LinearLayoutManager layoutManager = new LinearLayoutManager(attachedContext);

        adapter = new CommonAdapter<InvestRecordBean.PageBean.DataBean>(attachedContext, dataList, R.layout.item_my_invest) {
            @Override
            public void convert(ViewHolder holder, final InvestRecordBean.PageBean.DataBean item) {

                final String projectName = item.getSubjectName();
                // An empty name clears the row view's text. The same goes for the ID below.
                if (!TextUtils.isEmpty(projectName)) {
                    holder.setText(R.id.tv_project_name, projectName);
                } else {
                    holder.setText(R.id.tv_project_name, "");
                }

                final String projectId = item.getInvestOrderId();
                if (!TextUtils.isEmpty(projectId)) {
                    holder.setText(R.id.tv_project_id, projectId);
                } else {
                    holder.setText(R.id.tv_project_id, "");
                }

                // Each of the three amount views gets one spannable: the formatted number at
                // proportion 1.0 in black, then a suffix ("%" or "元") at proportion 0.5 in gray.
                TextView rateView = (TextView) holder.getView(R.id.tv_earnings_rate);
                rateView.setText(SpanBuilder.from(AmountFormatter.format(item.getLendRate(), 2)).setProportion(1.0f).setForegroundColor(ContextCompat.getColor(attachedContext, R.color.black)).append("%").setProportion(0.5f).setForegroundColor(ContextCompat.getColor(attachedContext, R.color.gray)).create());

                TextView investAmountView = (TextView) holder.getView(R.id.tv_invest_amount);
                investAmountView.setText(SpanBuilder.from(AmountFormatter.formatMoney(item.getInvestMoney())).setProportion(1.0f).setForegroundColor(ContextCompat.getColor(attachedContext, R.color.black)).append("元").setProportion(0.5f).setForegroundColor(ContextCompat.getColor(attachedContext, R.color.gray)).create());

                TextView interestView = (TextView) holder.getView(R.id.tv_interest);
                interestView.setText(SpanBuilder.from(AmountFormatter.format(item.getEverydayIncome(), 2)).setProportion(1.0f).setForegroundColor(ContextCompat.getColor(attachedContext, R.color.black)).append("元").setProportion(0.5f).setForegroundColor(ContextCompat.getColor(attachedContext, R.color.gray)).create());

                // substring(0, 10) keeps only the first 10 characters of the formatted end time.
                // It needs at least that many characters, or it throws
                // StringIndexOutOfBoundsException.
                String deadlineDate = DateFormatter.format(item.getEndTime());
                holder.setText(R.id.tv_deadline, deadlineDate.substring(0, 10));

                Button contractButton = (Button) holder.getView(R.id.bt_contract);
                // A new listener is set on each bind, so a recycled row's button opens the
                // contract of the item the row now shows, not the one it showed before.
                contractButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The key comes from getOrderId(), not from the getInvestOrderId() value
                        // shown in tv_project_id.
                        String url = String.format("https://m.lender.example/contract.html?key=%s", item.getOrderId());
                        // Opens the page in Html5Activity with the contract string as its title,
                        // using getActivity() as the launching Context.
                        Html5Activity.start(getActivity(), url, getString(R.string.project_contract));
                    }
                });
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
        // A pull-down runs loadData from the first page; reaching the bottom runs loadMore for the
        // next page.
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
        // Going back to 0 means a refresh after several pages asks only for the first 8 orders
        // again.
        start = 0;
        JSONObject jsonStr = new JSONObject();
        try {
            jsonStr.put("limit", 8);
            jsonStr.put("start", start);
            // The body carries limit 8, the current start and queryInvenstType 2, the same fields
            // that loadMore sends.
            jsonStr.put("queryInvenstType", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks below call refreshComplete first, so the header spinner stops whatever
        // the outcome.
        HttpClient.post(attachedContext, jsonStr.toString(), "https://m.lender.example/rs/investOrder/queryUserInvenst", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                listView.refreshComplete();
                // A failed request still attaches the no-data view, so a tap on it can retry
                // through onClick.
                showEmptyView();
            }

            @Override
            public void onSuccess(String response) {
                listView.refreshComplete();
                // An empty body or a null parse leaves the rows and the empty view untouched.
                if (!TextUtils.isEmpty(response)) {
                    InvestRecordBean recordBean = new Gson().fromJson(response, InvestRecordBean.class);
                    if (recordBean != null) {
                        // Only isSuccess() with status code "00" counts. Any other reply toasts
                        // the server's message and keeps the rows already shown.
                        if (!recordBean.isSuccess() || !recordBean.getResponseStatus().getCode().equals("00")) {
                            ToastUtil.show(recordBean.getResponseStatus().getMessage());
                        } else {
                            if (recordBean.getPage() != null && recordBean.getPage().getData() != null) {
                                // Rows are cleared only when a data list arrived; a success
                                // without one leaves the earlier orders on screen.
                                adapter.clearData();
                                adapter.addData(recordBean.getPage().getData());
                            }
                        }
                        // This is reached for every parsed reply, accepted or rejected, so the
                        // no-data view is set up after the first one.
                        showEmptyView();
                    }
                }
            }
        });
    }

    /**
     * Appends the next 8 records. A failure ends the footer spinner, takes the 8 back off the offset
     * and leaves the empty view alone.
     */
    private void loadMore() {
        // The offset advances before the request, so the first loadMore after a refresh asks for
        // start 8 and the next one asks for 16.
        start += 8;
        JSONObject jsonStr = new JSONObject();
        try {
            jsonStr.put("limit", 8);
            jsonStr.put("start", start);
            jsonStr.put("queryInvenstType", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(attachedContext, jsonStr.toString(), "https://m.lender.example/rs/investOrder/queryUserInvenst", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                listView.loadMoreComplete();
                start -= 8;
            }

            @Override
            public void onSuccess(String response) {
                listView.loadMoreComplete();
                if (!TextUtils.isEmpty(response)) {
                    InvestRecordBean recordBean = new Gson().fromJson(response, InvestRecordBean.class);
                    if (recordBean != null) {
                        if (!recordBean.isSuccess() || !recordBean.getResponseStatus().getCode().equals("00")) {
                            ToastUtil.show(recordBean.getResponseStatus().getMessage());
                            // A rejected page also rolls the offset back, so the next scroll
                            // retries that page. A success with a null data list keeps the
                            // advanced offset.
                            start -= 8;
                        } else {
                            if (recordBean.getPage() != null && recordBean.getPage().getData() != null) {
                                // New rows are appended without clearing, so earlier pages stay
                                // above them.
                                adapter.addData(recordBean.getPage().getData());
                            }
                        }
                    }
                }
            }
        });
    }

    private void showEmptyView() {
        // Once the flag is set, later calls return at once until onCreateView clears it.
        if (!emptyShown) {
            View view = rootView.findViewById(R.id.ll_nodata);
            // Makes this fragment the no-data view's click listener, so a tap reaches onClick.
            view.setOnClickListener(this);
            TextView noDataTipTextView = (TextView) view.findViewById(R.id.tv_nodata_tip);
            noDataTipTextView.setText(R.string.no_data_tip);
            // The list takes this view as its empty view from here on.
            listView.setEmptyView(view);
            emptyShown = !emptyShown;
        }
    }

    @Override
    public void onClick(View v) {
        // Reloads the first page through the refresh listener, as onActivityCreated does.
        listView.refresh();
    }

}
