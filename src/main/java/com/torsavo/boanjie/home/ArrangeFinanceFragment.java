/*
 * Shows a paged, pull-to-refresh list of financing projects fetched from the server eight at a
 * time, and opens a project's details when a row is tapped. onCreateView builds the list and its
 * row binder, and onActivityCreated starts the first refresh. The refresh and load-more listeners
 * call loadFirstPage and loadNextPage, which share pageStart as the offset sent to the server and
 * feed the adapter that wraps the projects list. A no-data view is attached once, and tapping it
 * starts a new refresh through onClick.
 */
package com.torsavo.boanjie.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.BaseFragment;
import com.torsavo.boanjie.base.adapter.CommonAdapter;
import com.torsavo.boanjie.base.adapter.ViewHolder;
import com.torsavo.boanjie.manager_finance.ProjectDetailsActivity;
import com.torsavo.boanjie.model.FinanceListBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.AmountFormatter;
import com.torsavo.boanjie.util.ArithmeticUtils;
import com.torsavo.boanjie.util.SpanBuilder;
import com.torsavo.boanjie.util.ToastUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArrangeFinanceFragment extends BaseFragment implements View.OnClickListener{


    private View rootView;
    private XRecyclerView recyclerView;
    private CommonAdapter<FinanceListBean.ProjectsBean.DataBean> adapter;
    /**
     * Offset sent as "start". loadFirstPage resets it to 0, loadNextPage advances it by the page
     * size of 8, and it is stepped back when that page fails.
     */
    private int pageStart = 0;
    /**
     * Set once the no-data view has been attached, so showEmptyView does its wiring only on the
     * first call.
     */
    private boolean emptyViewShown = false;
    /**
     * Backing list handed to the adapter; rows change only through adapter.clearData and addData.
     */
    private List<FinanceListBean.ProjectsBean.DataBean> projects = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_arrange_finance,container,false);
        initArguments();
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Starts XRecyclerView's refresh, whose listener runs loadFirstPage, so the list, adapter
        // and listener must already exist from onCreateView.
        recyclerView.refresh();
        super.onActivityCreated(savedInstanceState);
    }

    private void initArguments(){

    }

    /**
     * Builds the list, its row binder, row clicks and the refresh and load-more listeners; it must
     * run before any refresh is triggered.
     */
    private void initRecyclerView(){
        recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(22);
        adapter = new CommonAdapter<FinanceListBean.ProjectsBean.DataBean>(context,projects,R.layout.item_arrange_finance) {
            @Override
            public void convert(ViewHolder holder, FinanceListBean.ProjectsBean.DataBean item) {
                // The label shows getId, but it is set only when getOrderId is non-empty.
                if (!TextUtils.isEmpty(item.getOrderId())) {
                    holder.setText(R.id.tv_id,"NO."+item.getId());
                }
                if (!TextUtils.isEmpty(item.getSubjectName())){
                    holder.setText(R.id.tv_project_name,item.getSubjectName());
                    // Rows with status 5 are drawn in dark or accent colours throughout this
                    // binder, and every other status is greyed.
                    if (item.getOrderStatus()==5){
                        holder.setTextColor(R.id.tv_project_name,"#333333");
                    }else {
                        holder.setTextColor(R.id.tv_project_name,"#999999");
                    }
                }
                TextView earningRate = holder.getView(R.id.tv_earning_rate);

                // Splits the rate into a large whole part and a small tail. A base rate of 0.085
                // becomes "8.5%", so baseRateInt is "8" and baseRateSuffix is ".5%". Taking the
                // last three characters matches the one-decimal format.
                String baseRate = AmountFormatter.format(ArithmeticUtils.multiply(item.getBaseRate(),100.0),1)+"%";
                String baseRateInt = baseRate.substring(0,baseRate.length()-3);
                String baseRateSuffix = baseRate.substring(baseRate.length()-3);
                String extra = "";
                // Type 2 adds the activity rate and type 3 the novice rate as a bonus; type 1 and
                // any other type add nothing.
                if (item.getSubjectType() == 1) {
                    extra="";
                }else if (item.getSubjectType() == 2){
                    extra = AmountFormatter.format(ArithmeticUtils.multiply(item.getActivityRate(),100.0),1);
                }else if (item.getSubjectType() == 3){
                    extra = AmountFormatter.format(ArithmeticUtils.multiply(item.getNoviceRate(),100.0),1);
                }

                // A zero or empty bonus shows nothing, while a rate of 0.015 shows as "+1.5%".
                extra = extra.equals("0.0")||TextUtils.isEmpty(extra)?"":"+"+extra+"%";

                // The whole part is drawn at twice the size and the tail and bonus at 0.7, all
                // orange for status 5 and grey otherwise.
                earningRate.setText(SpanBuilder
                        .from(baseRateInt)
                        .setProportion(2)
                        .setForegroundColor(item.getOrderStatus()==5 ? ContextCompat.getColor(context, R.color.orange) : ContextCompat.getColor(context, R.color.gray))
                        .append(baseRateSuffix)
                        .setProportion(0.7f)
                        .setForegroundColor(item.getOrderStatus()==5 ? ContextCompat.getColor(context, R.color.orange) : ContextCompat.getColor(context, R.color.gray))
                        .append(extra)
                        .setProportion(0.7f)
                        .setForegroundColor(item.getOrderStatus()==5 ? ContextCompat.getColor(context, R.color.orange) : ContextCompat.getColor(context, R.color.gray))
                        .create());

                TextView investPeriod = holder.getView(R.id.tv_invest_period);
                investPeriod.setText(SpanBuilder
                        .from(""+item.getInvestPeriod())
                        .setForegroundColor(item.getOrderStatus()==5 ? ContextCompat.getColor(context, R.color.black) : ContextCompat.getColor(context, R.color.gray))
                        .setProportion(2)
                        .append("天")
                        .setForegroundColor(ContextCompat.getColor(context, R.color.gray))
                        .setProportion(0.7f)
                        .create());

                // Types 2 and 3 show a badge whose text colour and outline follow the status; type
                // 1 hides it.
                if (item.getSubjectType()==1){
                    holder.setVisible(R.id.tv_subject_type,false);
                }else if (item.getSubjectType() == 2 && item.getOrderStatus()==5){
                    holder.setVisible(R.id.tv_subject_type,true);
                    holder.setText(R.id.tv_subject_type,"活动热荐");
                    holder.setTextColor(R.id.tv_subject_type,"#f59638");
                    holder.setBackgroundRes(R.id.tv_subject_type,R.drawable.shape_orange_stroke_corner2);
                }else if (item.getSubjectType() == 2 && item.getOrderStatus()!=5){
                    holder.setVisible(R.id.tv_subject_type,true);
                    holder.setText(R.id.tv_subject_type,"活动热荐");
                    holder.setTextColor(R.id.tv_subject_type,"#999999");
                    holder.setBackgroundRes(R.id.tv_subject_type,R.drawable.shape_gray_stroke_corner2);
                }else if (item.getSubjectType() == 3 && item.getOrderStatus()==5){
                    holder.setVisible(R.id.tv_subject_type,true);
                    holder.setText(R.id.tv_subject_type,"新手放送");
                    holder.setTextColor(R.id.tv_subject_type,"#f98b00");
                    holder.setBackgroundRes(R.id.tv_subject_type,R.drawable.shape_green_stroke_corner2);
                }else if (item.getSubjectType() == 3 && item.getOrderStatus()!=5){
                    holder.setVisible(R.id.tv_subject_type,true);
                    holder.setText(R.id.tv_subject_type,"新手放送");
                    holder.setTextColor(R.id.tv_subject_type,"#999999");
                    holder.setBackgroundRes(R.id.tv_subject_type,R.drawable.shape_gray_stroke_corner2);
                }
                // The remaining amount is the total minus what is already invested, grouped in
                // thousands with two decimals, so 1234567.5 becomes "1,234,567.50".
                double remainMoney = ArithmeticUtils.subtract(item.getTotalMoney(),item.getCurrentMoney());
                String remainMoneyFormated = new DecimalFormat("###,###,##0.00").format(remainMoney);
                TextView remainingMoneyTxt = holder.getView(R.id.tv_remain_money);
                remainingMoneyTxt.setText(SpanBuilder
                        .from("剩余可投")
                        .setProportion(1)
                        .setForegroundColor(ContextCompat.getColor(context,R.color.gray))
                        .append(remainMoneyFormated)
                        .setProportion(1)
                        .setForegroundColor(item.getOrderStatus()==5 ? ContextCompat.getColor(context, R.color.black) : ContextCompat.getColor(context, R.color.gray))
                        .append("元")
                        .create());

                TextView percentTxt = holder.getView(R.id.tv_percent);

                final ProgressBar progressBar = holder.getView(R.id.progress);
                progressBar.setMax(100);
                if (item.getOrderStatus()==5){
                    // The label shows the invested share of the total times 100, as
                    // AmountFormatter renders it, in the accent colour.
                    String percent = AmountFormatter.format(ArithmeticUtils.divide(item.getCurrentMoney(),item.getTotalMoney())*100)+"%";
                    percentTxt.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));
                    percentTxt.setText(percent);
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.shape_progressbar_available));

                    // The sold share fills 20..100 of the bar; nothing sold leaves it empty
                    int progress = Integer.parseInt(AmountFormatter.format(ArithmeticUtils.multiply(ArithmeticUtils.divide(item.getCurrentMoney(),item.getTotalMoney()),80.0)));
                    // Worked example: 500 of 1000 invested gives 0.5 × 80 = 40, and adding 20
                    // makes 60. With nothing invested the sum is exactly 20, which the next check
                    // turns into an empty bar.
                    progress = progress+20;
                    if (progress == 20){
                        progressBar.setProgress(0);
                    }else {
                        progressBar.setProgress(progress);
                    }

                }else {
                    // Rows not in status 5 always show a full grey bar and "100%", whatever the
                    // amounts.
                    percentTxt.setTextColor(ContextCompat.getColor(context,R.color.gray));
                    percentTxt.setText("100%");
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.shape_progress_unavailable));
                    progressBar.setProgress(100);
                }

            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, ProjectDetailsActivity.class);
                // The click position is one past the index in dataList, so one is subtracted
                // before looking up the order id passed to the details screen.
                intent.putExtra("orderId",adapter.dataList.get(position-1).getOrderId());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pulling down reloads from the start, and scrolling to the end appends the next
                // page.
                loadFirstPage();
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
    }


    private void loadFirstPage(){
        // Resetting the offset means a refresh always replaces the list with the first eight
        // projects.
        pageStart = 0;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("limit",8);
            jsonObject.put("start",pageStart);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both outcomes end the refresh animation, and a failure also makes sure the no-data view
        // is attached.
        HttpClient.post(context, jsonObject.toString(), "https://m.lending-platform.example/rs/financing/queryLessList", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                recyclerView.refreshComplete();
                showEmptyView();
            }

            @Override
            public void onSuccess(String response) {
                recyclerView.refreshComplete();
                if (!TextUtils.isEmpty(response)){
                    FinanceListBean responseBean = new Gson().fromJson(response, FinanceListBean.class);
                    if (responseBean != null) {
                        // A failed answer or a status code other than "00" shows the server
                        // message and leaves the current rows untouched.
                        if (!responseBean.isSuccess() || !responseBean.getResponseStatus().getCode().equals("00")){
                            ToastUtil.show(responseBean.getResponseStatus().getMessage());
                        }else {
                            if (responseBean.getProjects()!=null && responseBean.getProjects().getData()!=null){
                                // Clearing before adding keeps a refresh from duplicating rows
                                // already shown.
                                adapter.clearData();
                                adapter.addData(responseBean.getProjects().getData());
                            }
                        }
                        // Runs after every parsed answer, so the no-data view is in place whether
                        // or not rows arrived.
                        showEmptyView();
                    }
                }
            }
        });
    }

    private void loadNextPage(){
        // The offset advances before the request, so after the first page the request sends start
        // 8, then 16.
        pageStart+=8;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("limit",8);
            jsonObject.put("start",pageStart);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(context, jsonObject.toString(), "https://m.lending-platform.example/rs/financing/queryLessList", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                // Undoing the advance lets the next load-more retry the same offset.
                pageStart -= 8;
                recyclerView.loadMoreComplete();
                hideLoading();
            }

            @Override
            public void onSuccess(String response) {
                recyclerView.loadMoreComplete();
                hideLoading();
                if (!TextUtils.isEmpty(response)){
                    FinanceListBean responseBean = new Gson().fromJson(response, FinanceListBean.class);
                    if (responseBean != null) {
                        if (!responseBean.isSuccess() || !responseBean.getResponseStatus().getCode().equals("00")){
                            // An error answer also rolls the offset back, so the same page is
                            // requested next time.
                            pageStart -= 8;
                            ToastUtil.show(responseBean.getResponseStatus().getMessage());
                        }else {
                            if (responseBean.getProjects()!=null && responseBean.getProjects().getData()!=null){
                                // Rows are appended without clearing; a missing data list adds
                                // nothing and the offset stays advanced.
                                adapter.addData(responseBean.getProjects().getData());
                            }
                        }
                    }
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Only the no-data view registers this listener, so tapping it reloads the first page.
        recyclerView.refresh();
    }
    /**
     * Hands the no-data view to the list as its empty view and makes the view clickable for a
     * reload. The flag limits this wiring to the first call.
     */
    private void showEmptyView(){
        if (!emptyViewShown){
            View emptyView = rootView.findViewById(R.id.ll_nodata);
            emptyView.setOnClickListener(this);
            TextView tip = emptyView.findViewById(R.id.tv_nodata_tip);
            tip.setText(R.string.no_data_tip);
            recyclerView.setEmptyView(emptyView);
            emptyViewShown = !emptyViewShown;
        }
    }
}
