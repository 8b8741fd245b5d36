/*
 * Fills a home screen from four HTTP posts made when the view is created: a rotating banner, a
 * single top image, a scrolling notice list and a card for the newest financing project. Each
 * reply is parsed with Gson and used only when isSuccess() is true and the response code equals
 * "00". Pull-to-refresh reruns the banner, notice and project requests but not the top image.
 * bannerShown ties banner auto-play to onResume and onPause, and orderId, taken from the project
 * reply, decides whether the invest button opens the details screen.
 */
package com.torsavo.boanjie.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.util.AmountFormatter;
import com.torsavo.boanjie.util.ArithmeticUtils;
import com.torsavo.boanjie.util.SpanBuilder;
import com.torsavo.boanjie.util.ToastUtil;
import com.torsavo.boanjie.base.BaseFragment;
import com.torsavo.boanjie.base.activity.Html5Activity;
import com.torsavo.boanjie.manager_finance.ProjectDetailsActivity;
import com.torsavo.boanjie.model.BannerBean;
import com.torsavo.boanjie.model.FinanceListBean;
import com.torsavo.boanjie.model.NoticeBean;
import com.torsavo.boanjie.network.BannerImageLoader;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.widget.NoticeView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Assigned only in showBanners, so it stays null until a banner reply succeeds; bannerShown
     * guards every other use of it.
     */
    private Banner banner;
    /**
     * Order id of the first project in the latest list; it is empty until that reply arrives, and
     * onClick opens nothing while it is empty.
     */
    private String orderId = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set once the carousel has been configured; onResume and onPause test it so they never call a
     * null banner.
     */
    private boolean bannerShown = false;
    private Button investButton;
    private ImageView otherBannerImage, biaoTypeImage;
    private TextView balanceText, annualEarningsText, biaoTimeText;
    /**
     * Kept so the later network callbacks can look up the banner and notice views after
     * onCreateView has returned.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_index, container, false);
        // initViews also starts the network loading, so the requests go out as soon as the layout
        // is inflated.
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        biaoTypeImage = (ImageView) view.findViewById(R.id.img_home_biao_type);
        biaoTimeText = (TextView) view.findViewById(R.id.tv_biao_time);
        annualEarningsText = (TextView) view.findViewById(R.id.tv_annual_earnings_num);
        balanceText = (TextView) view.findViewById(R.id.tv_balance);
        otherBannerImage = (ImageView) view.findViewById(R.id.other_banner_iv);
        investButton = (Button) view.findViewById(R.id.bt_right_invest);
        // One onClick serves the button and both layouts; it tells them apart by view id.
        investButton.setOnClickListener(HomeFragment.this);
        LinearLayout securityLayout = (LinearLayout) view.findViewById(R.id.ll_security);
        securityLayout.setOnClickListener(this);
        LinearLayout aboutUsLayout = (LinearLayout) view.findViewById(R.id.ll_about_us);
        aboutUsLayout.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(this);

        // loadTopBanner sits outside loadData, so a pull-to-refresh does not query the top image
        // again.
        loadData();
        loadTopBanner();
    }

    /**
     * Three independent asynchronous posts; their replies can arrive in any order, and each
     * callback updates only its own views.
     */
    private void loadData() {
        loadBanners();
        loadNotices();
        loadFinanceList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-play resumes only once a carousel exists; before the first successful banner reply
        // there is nothing to play.
        if (bannerShown) {
            banner.startAutoPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the carousel timer while the fragment is not in the foreground, pairing with the
        // start in onResume.
        if (bannerShown) {
            banner.stopAutoPlay();
        }
    }

    //加载标的列表信息（最新）
    private void loadFinanceList() {
        // Requests the first page, from offset 0 with at most 8 entries, although only the first
        // entry is ever displayed.
        JSONObject object = new JSONObject();
        try {
            object.put("limit", 8);
            object.put("start", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(context, object.toString(), "https://m.lendhub.example/rs/financing/queryLessList", new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = new Gson();
                    FinanceListBean list = gson.fromJson(json,FinanceListBean.class);
                    // A success reply with a project list draws the card; a success reply without
                    // the list shows the server message as a toast; any other reply is ignored.
                    if (list != null) {
                        if (list.isSuccess() && list.getResponseStatus().getCode().equals("00")) {
                            if (list.getProjects() != null && list.getProjects().getData() != null) {
                                showFinanceProject(list);
                            } else {
                                ToastUtil.show(list.getResponseStatus().getMessage());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Only this failure path hides the loading indicator; the success path never calls
                // hideLoading.
                HomeFragment.this.hideLoading();
            }
        });

    }

    //加载首页轮播图
    private void loadBanners() {
        JSONObject object = new JSONObject();
        try {
            // Same endpoint and request shape as loadTopBanner; the two differ only in the
            // platform value, 2 here and 4 there.
            object.put("status", 1);
            object.put("platform",2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(context, object.toString(), "https://m.lendhub.example/rs/banner/queryBanners", new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                Log.e("ssss", json);
                if (!TextUtils.isEmpty(json)) {

                    Gson gson = new Gson();
                    BannerBean bannerBean = gson.fromJson(json,BannerBean.class);
                    if (bannerBean != null) {
                        // A success reply with a null list changes nothing; a non-success reply
                        // shows the server message.
                        if (bannerBean.isSuccess() && bannerBean.getResponseStatus().getCode().equals("00")) {
                            if(bannerBean.getBannerList()!=null){
                                showBanners(bannerBean.getBannerList());
                            }
                        } else {
                            ToastUtil.show(bannerBean.getResponseStatus().getMessage());
                        }
                    }
                }
            }

            // A network failure leaves any carousel already on screen as it was.
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * 首页顶部的图片
     */
    private void loadTopBanner() {
        // Fills otherBannerImage rather than the carousel, and is run once per view creation,
        // never on refresh.
        JSONObject object = new JSONObject();
        try {
            object.put("status", 1);
            object.put("platform", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(context, object.toString(), "https://m.lendhub.example/rs/banner/queryBanners", new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = new Gson();
                    BannerBean bannerBean = gson.fromJson(json,BannerBean.class);
                    if (bannerBean != null) {
                        if (bannerBean.isSuccess() && bannerBean.getResponseStatus().getCode().equals("00")) {
                            // Only the first entry is shown. An empty list, or a host that is
                            // gone, leaves the image as it was.
                            if (getActivity() != null && bannerBean.getBannerList() != null && !bannerBean.getBannerList().isEmpty()) {
                                Glide.with(getActivity()).load(bannerBean.getBannerList().get(0).getPic_url()).into(otherBannerImage);
                            }
                        } else {
                            ToastUtil.show(bannerBean.getResponseStatus().getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Reconfigures the carousel on the first load and again on every refresh; the URL list keeps
     * the order of banners, so a click position maps straight back to its entry.
     */
    private void showBanners(final List<BannerBean.BannerListBean> banners) {
        bannerShown = true;
        List<String> images = new ArrayList<>();
        for (int i = 0; i < banners.size(); i++) {
            images.add(banners.get(i).getPic_url());
        }

        // Looked up on each call, so a refresh reconfigures the same view instance.
        banner = (Banner) rootView.findViewById(R.id.banner);
        //设置banner样式
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        //设置图片集合
        banner.setImages(images);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.DepthPage);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(1500);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);
        //轮播图的监听
        banner.setOnBannerListener(new OnBannerListener() {
            // position follows the order of the images list, so banners.get(position) is the
            // tapped entry; its jump_url is appended to the site root and its banner_name becomes
            // the page title.
            @Override
            public void OnBannerClick(int position) {
                //跳转网页
                Html5Activity.start(getActivity(), "https://m.lendhub.example/" + banners.get(position).getJump_url(), banners.get(position).getBanner_name());

            }
        });
        // Called after the images and options above have been set.
        banner.start();
    }

    //获取公告信息
    private void loadNotices() {
        JSONObject object = new JSONObject();
        try {
            object.put("announcementType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(context, object.toString(), "https://m.lendhub.example/rs/annocement/queryAnnocement", new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = new Gson();
                    NoticeBean noticeBean = gson.fromJson(json,NoticeBean.class);
                    if (noticeBean != null) {
                        if (noticeBean.isSuccess() && noticeBean.getResponseStatus().getCode().equals("00")) {
                            // Null entries and blank titles are skipped and the rest are trimmed:
                            // titles " Rate change ", null and "" yield the single notice "Rate
                            // change". An empty result still reaches showNotices.
                            if (noticeBean.getAnnouncementEoList() != null) {
                                List<String> newsTitles = new ArrayList<String>();
                                for (int i = 0; i < noticeBean.getAnnouncementEoList().size(); i++) {
                                    if (noticeBean.getAnnouncementEoList().get(i) != null && !TextUtils.isEmpty(noticeBean.getAnnouncementEoList().get(i).getTitle())) {
                                        newsTitles.add(noticeBean.getAnnouncementEoList().get(i).getTitle().trim());
                                    }
                                }
                                showNotices(newsTitles);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Uses only the first project of the list. Status 5 gives an active button labelled 授权投标; any
     * other status shows 已满标 and makes it unclickable. The two branches otherwise build the same
     * three texts, so a change to the card must be made in both.
     */
    private void showFinanceProject(FinanceListBean result) {
        if (result.getProjects() != null && result.getProjects().getData() != null && !result.getProjects().getData().isEmpty()) {
            List<FinanceListBean.ProjectsBean.DataBean> projects = result.getProjects().getData();
            // Stored before the status test, so the id is kept even for a project whose button
            // ends up unclickable.
            orderId = projects.get(0).getOrderId();
            if (projects.size() > 0 && projects.get(0) != null && projects.get(0).getOrderStatus() == 5) {
                String activityRate = "";
                // Subject type 1 hides the badge and adds no extra rate; 2 shows the hot icon with
                // the activity rate; 3 shows the new icon with the novice rate; any other type
                // leaves the badge as it was and adds nothing.
                if (projects.get(0).getSubjectType() == 1) {
                    biaoTypeImage.setVisibility(View.INVISIBLE);
                } else if (projects.get(0).getSubjectType() == 2) {
                    biaoTypeImage.setVisibility(View.VISIBLE);
                    biaoTypeImage.setImageResource(R.mipmap.index_hot_icon);
                    // The stored rate is scaled by 100 before formatting with precision 1: 0.02
                    // becomes 2.
                    activityRate = AmountFormatter.format(ArithmeticUtils.multiply(projects.get(0).getActivityRate(), 100d), 1);
                } else if (projects.get(0).getSubjectType() == 3) {
                    biaoTypeImage.setVisibility(View.VISIBLE);
                    biaoTypeImage.setImageResource(R.mipmap.index_new_icon);
                    activityRate = AmountFormatter.format(ArithmeticUtils.multiply(projects.get(0).getNoviceRate(), 100d), 1);
                }
                String extraRate;
                // No suffix for type 1, where activityRate is still empty, or for a formatted
                // zero; otherwise a formatted "2.0" becomes "+2.0%".
                if (activityRate.equals("0.0") || activityRate.equals("")) {
                    extraRate = "";
                } else {
                    extraRate = "+" + activityRate + "%";
                }
                String remainMoneyText = "剩余金额 ";
                // Remaining amount is total minus current: a total of 10000 with 2500 raised gives
                // 7500, formatted with precision 2.
                String remainMoneyNum = AmountFormatter.format(ArithmeticUtils.subtract(projects.get(0).getTotalMoney(), projects.get(0).getCurrentMoney()), 2);
                String remainMoneyValueUnit = "元";

                CharSequence remainMoneySS = SpanBuilder.from(remainMoneyText)
                        .setForegroundColor(Color.parseColor("#bfbfbf"))
                        .append(remainMoneyNum)
                        .setForegroundColor(Color.parseColor("#454545"))
                        .append(remainMoneyValueUnit)
                        .create();
                balanceText.setText(remainMoneySS);

                String biaoTimeName = "项目期限 ";
                // The period is shown as the plain number, followed by the unit 天.
                String biaoTimeValue = projects.get(0).getInvestPeriod() + "";
                String biaoTimeValueUnit = "天";

                CharSequence biaoTimeSS = SpanBuilder.from(biaoTimeName)
                        .setForegroundColor(Color.parseColor("#bfbfbf"))
                        .append(biaoTimeValue)
                        .setForegroundColor(Color.parseColor("#454545"))
                        .append(biaoTimeValueUnit)
                        .create();
                biaoTimeText.setText(biaoTimeSS);

                // A base rate of 0.085 scales to 8.5 before formatting, then "%" is appended; the
                // extra-rate suffix follows on the same line at proportion 1 against 3, e.g.
                // "8.5%+2.0%".
                String baseRate = AmountFormatter.format(ArithmeticUtils.multiply(projects.get(0).getBaseRate(), 100d), 1) + "%";

                CharSequence rateText = SpanBuilder.from(baseRate)
                        .setForegroundColor(Color.parseColor("#fe7657"))
                        .setProportion(3.0F)
                        .append(extraRate)
                        .setProportion(1.0F)
                        .setForegroundColor(Color.parseColor("#fe7657"))
                        .create();
                annualEarningsText.setText(rateText);

                // Colour, label and clickability are set on every call, so a refresh can move the
                // button between its two states.
                investButton.setTextColor(ContextCompat.getColor(context,R.color.white));
                investButton.setText("授权投标");
                investButton.setClickable(true);

            } else {

                // Same construction as the status-5 branch above; only the button state at the end
                // differs.
                String activityRate = "";
                if (projects.get(0).getSubjectType() == 1) {
                    biaoTypeImage.setVisibility(View.INVISIBLE);
                } else if (projects.get(0).getSubjectType() == 2) {
                    biaoTypeImage.setVisibility(View.VISIBLE);
                    biaoTypeImage.setImageResource(R.mipmap.index_hot_icon);
                    activityRate = AmountFormatter.format(ArithmeticUtils.multiply(projects.get(0).getActivityRate(), 100d), 1);
                } else if (projects.get(0).getSubjectType() == 3) {
                    biaoTypeImage.setVisibility(View.VISIBLE);
                    biaoTypeImage.setImageResource(R.mipmap.index_new_icon);
                    activityRate = AmountFormatter.format(ArithmeticUtils.multiply(projects.get(0).getNoviceRate(), 100d), 1);
                }
                String extraRate = "";
                if (activityRate.equals("0.0") || activityRate.equals("")) {
                    extraRate = "";
                } else {
                    extraRate = "+" + activityRate + "%";
                }
                String remainMoneyText = "剩余金额 ";
                String remainMoneyNum = AmountFormatter.format(ArithmeticUtils.subtract(projects.get(0).getTotalMoney(), projects.get(0).getCurrentMoney()), 2);
                String remainMoneyValueUnit = "元";

                CharSequence remainMoneySS = SpanBuilder.from(remainMoneyText)
                        .setForegroundColor(Color.parseColor("#bfbfbf"))
                        .append(remainMoneyNum)
                        .setForegroundColor(Color.parseColor("#454545"))
                        .append(remainMoneyValueUnit)
                        .create();
                balanceText.setText(remainMoneySS);

                String biaoTimeName = "项目期限 ";
                String biaoTimeValue = projects.get(0).getInvestPeriod() + "";
                String biaoTimeValueUnit = "天";

                CharSequence biaoTimeSS = SpanBuilder.from(biaoTimeName)
                        .setForegroundColor(Color.parseColor("#bfbfbf"))
                        .append(biaoTimeValue)
                        .setForegroundColor(Color.parseColor("#454545"))
                        .append(biaoTimeValueUnit)
                        .create();
                biaoTimeText.setText(biaoTimeSS);

                String baseRate = AmountFormatter.format(ArithmeticUtils.multiply(projects.get(0).getBaseRate(), 100d), 1) + "%";

                CharSequence rateText = SpanBuilder.from(baseRate)
                        .setForegroundColor(Color.parseColor("#fe7657"))
                        .setProportion(3.0F)
                        .append(extraRate)
                        .setProportion(1.0F)
                        .setForegroundColor(Color.parseColor("#fe7657"))
                        .create();
                annualEarningsText.setText(rateText);
                investButton.setTextColor(ContextCompat.getColor(context,R.color.white));
                investButton.setText("已满标");
                // With the button unclickable, the orderId saved above is not reached through this
                // card.
                investButton.setClickable(false);
            }
        }
    }

    //滚动公告
    private void showNotices(List<String> notices) {
        // Looked up on each call; setNotices receives the latest list, and the click listener does
        // nothing.
        NoticeView noticeView = (NoticeView) rootView.findViewById(R.id.noticeView);
        noticeView.setNotices(notices);
        noticeView.setOnNoticeClickListener(new NoticeView.OnNoticeClickListener() {
            @Override
            public void onNoticeClick(int position, String text) {

            }
        });
        noticeView.startFlipping();
    }

    @Override
    public void onRefresh() {

        // The reload is delayed 2000 ms, and the spinner is turned off right after the three
        // requests are sent, not when their replies arrive.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeFragment.this.loadData();
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 2000);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_right_invest:
                Intent investIntent = new Intent(context, ProjectDetailsActivity.class);
                // Until a project reply has set orderId the intent is built but never started.
                if (!TextUtils.isEmpty(orderId)) {
                    investIntent.putExtra("orderId", orderId);
                    startActivity(investIntent);
                }
                break;
            case R.id.ll_security:
                //跳转安全保障
                Html5Activity.start(context, "https://m.lendhub.example/safety.html", getString(R.string.security));
                break;
            case R.id.ll_about_us:
                //跳转关于我们
                Html5Activity.start(context, "https://m.lendhub.example/about_us.html", getString(R.string.about_us));
                break;
        }
    }
}
