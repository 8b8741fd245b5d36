/*
 * Shows the banks returned by the server and, when one is tapped, hands its name and code back to
 * the calling screen with RESULT_OK and finishes. The list is requested from initData, and a
 * successful response replaces the adapter's rows. Each row's icon comes from a fixed bank-code
 * map filled in onPrepare, with a placeholder image for codes not in the map.
 */
package com.torsavo.boanjie.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.util.ToastUtil;
import com.torsavo.boanjie.base.adapter.CommonAdapter;
import com.torsavo.boanjie.base.adapter.ViewHolder;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.BankListBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择银行页面
 */

public class ChooseBankActivity extends BaseActivity {

    private List<BankListBean.ProjectsBean.DataBean> bankList = new ArrayList<>();
    private CommonAdapter<BankListBean.ProjectsBean.DataBean> bankAdapter;
    /**
     * Maps a bank code from the server to a bundled icon resource. It is read only when a row is
     * bound.
     */
    private Map<String, Integer> bankIconMap = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_bank;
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
        // The keys must match the bankCode strings the server returns exactly. For example, "CMB"
        // resolves to R.mipmap.bank_zsyh_icon, while an unlisted code such as "XYZ" gets the
        // placeholder.
        bankIconMap.put("ABC", R.mipmap.bank_nyyh_icon);
        bankIconMap.put("ICBC", R.mipmap.bank_zggsyh_icon);
        bankIconMap.put("CCB", R.mipmap.bank_zgjsyh_icon);
        bankIconMap.put("PSBC", R.mipmap.bank_yzcxyh_icon);
        bankIconMap.put("CITIC", R.mipmap.bank_zxyh_icon);
        bankIconMap.put("CEB", R.mipmap.bank_gdyh_icon);
        bankIconMap.put("PAB", R.mipmap.bank_payh_icon);
        bankIconMap.put("CIB", R.mipmap.bank_xyyh_icon);
        bankIconMap.put("SPDB", R.mipmap.bank_shpfyh_icon);
        bankIconMap.put("SHB", R.mipmap.bank_shyh_icon);
        bankIconMap.put("CMBC", R.mipmap.bank_zgmsyh_icon);
        bankIconMap.put("CMB", R.mipmap.bank_zsyh_icon);
    }

    @Override
    protected void initView() {
        setTitleText(R.string.bind_bank_card);

        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL, 2,
                Color.parseColor("#EEEEEE")));

        bankAdapter = new CommonAdapter<BankListBean.ProjectsBean.DataBean>(
                this,
                bankList,
                R.layout.item_choose_bank) {

            @Override
            public void convert(ViewHolder holder, BankListBean.ProjectsBean.DataBean bank) {
                // A row with an empty name is not given text, so it keeps whatever the view
                // already shows.
                if (!TextUtils.isEmpty(bank.getBankName())) {
                    holder.setText(R.id.tv_bank, bank.getBankName());
                }

                ImageView bankIcon = (ImageView) holder.getView(R.id.img_bank);

                // A row with an empty bank code starts no image load at all; a non-empty code is
                // either in the map or falls back to the placeholder.
                if (!TextUtils.isEmpty(bank.getBankCode())) {
                    if (bankIconMap.containsKey(bank.getBankCode())) {
                        Glide.with(ChooseBankActivity.this)
                                .load(bankIconMap.get(bank.getBankCode()))
                                .placeholder(R.mipmap.bank_holder_icon)
                                .into(bankIcon);
                    } else {
                        Glide.with(ChooseBankActivity.this)
                                .load(R.mipmap.bank_holder_icon)
                                .placeholder(R.mipmap.bank_holder_icon)
                                .into(bankIcon);
                    }
                }
            }
        };
        recyclerView.setAdapter(bankAdapter);
        bankAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent bankIntent = new Intent();
                // Reads from the adapter's own dataList by the clicked position, so the returned
                // values belong to the row the user actually saw.
                bankIntent.putExtra("bankName", bankAdapter.dataList.get(position).getBankName());
                bankIntent.putExtra("bankCode", bankAdapter.dataList.get(position).getBankCode());
                // The caller reads the result from the "bankName" and "bankCode" extras of the
                // returned intent.
                ChooseBankActivity.this.setResult(Activity.RESULT_OK, bankIntent);
                ChooseBankActivity.this.finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    @Override
    protected void initData() {
        requestBankList();
    }

    /**
     * 请求银行列表数据
     */
    private void requestBankList() {
        JSONObject object = new JSONObject();
        try {
            // Sends a limit of 100 in the request body; the page does no paging of its own.
            object.put("limit", 100);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showLoading(R.string.progress_in_loading);
        HttpClient.post(this, object.toString(),
                "https://m.lending.example/rs/payBank/selectBankByPayChannel",
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed request only hides the loader, leaving the list empty with no
                        // message.
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String result) {
                        hideLoading();
                        if (!TextUtils.isEmpty(result)) {
                            BankListBean data = new Gson().fromJson(result, BankListBean.class);
                            if (data != null) {
                                if (data.isSuccess() &&
                                        data.getResponseStatus().getCode().equals("00")) {
                                    // A missing projects object or a missing data list leaves the
                                    // current rows untouched.
                                    if (data.getProjects() != null && data.getProjects().getData() != null) {
                                        // The field is reassigned to the response list; the
                                        // adapter is then cleared and refilled, rather than
                                        // relying on the old list reference.
                                        bankList = data.getProjects().getData();
                                        bankAdapter.clearData();
                                        bankAdapter.addData(bankList);
                                    }
                                } else {
                                    // The server's own message is shown whenever the success flag
                                    // is false or the code is not "00".
                                    ToastUtil.show(data.getResponseStatus().getMessage());
                                }
                            }
                        }
                    }
                });
    }
}
