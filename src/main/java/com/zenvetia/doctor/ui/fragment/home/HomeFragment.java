/*
 * Shows the doctor's home screen: a paged appointments list, a banner image, a badge with the
 * appointment count, and three shortcuts that open web pages after a login check. getHomePageInfo
 * does all the loading. A refresh, from onResume or pull-down, asks for offset 0 and replaces
 * mPatientList. Loading more, triggered when scrolling stops on the last row, asks for offset
 * mPatientList.size() and appends, and only runs while mIsMoreData is true. Each reply also
 * updates the count badge and the main activity's unread count. The banner is fetched once per
 * view creation. Its height comes from a cached preference or is computed from the screen width.
 * The public updateNetUIState and showErrorNote guard against views not yet created.
 */
package com.zenvetia.doctor.ui.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zenvetia.doctor.R;
import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.app.AgoraManager;
import com.zenvetia.doctor.app.AppManager;
import com.zenvetia.doctor.base.ResponseHandler;
import com.zenvetia.doctor.request.BannerApi;
import com.zenvetia.doctor.request.DoctorHomeApi;
import com.zenvetia.doctor.bean.BannerInfoBean;
import com.zenvetia.doctor.bean.HomePageInfoBean;
import com.zenvetia.doctor.ui.activity.MainActivity;
import com.zenvetia.doctor.ui.activity.base.CommonWebViewActivity;
import com.zenvetia.doctor.ui.adapter.AppointmentAdapter;
import com.zenvetia.doctor.ui.fragment.base.BaseFragment;
import com.zenvetia.doctor.utils.SharedPrefs;
import com.zenvetia.doctor.utils.WebViewLauncher;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    private View mRootView;
    private PtrClassicFrameLayout mPtrFrame;
    private ListView mLvMyAppointments;
    /**
     * Shared with the adapter; its size is also the offset sent when loading the next page.
     */
    private ArrayList<HomePageInfoBean.HomePageInfo.AppointmentsBean> mPatientList;
    /**
     * Starts true and is reset from the size of each successful page; a refresh ignores it and
     * always runs.
     */
    private boolean mIsMoreData = true;
    private TextView mTvErrorNote;
    private AppointmentAdapter mAdapter;
    /**
     * These stay null until onCreateView runs, which is why updateNetUIState checks them.
     */
    private View mLayoutNoNet, mLayoutRoot;
    private TextView mTvBook;
    private TextView mTvNoData;
    private TextView mTvCountOrder;
    private ImageView mIvBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_main, null);
        mLayoutRoot = mRootView.findViewById(R.id.layout_root);
        mLayoutNoNet = mRootView.findViewById(R.id.layout_no_net);
        mIvBanner = (ImageView) mRootView.findViewById(R.id.iv_banner);
        mTvCountOrder = (TextView) mRootView.findViewById(R.id.tv_count_order);
        mTvErrorNote = (TextView) mRootView.findViewById(R.id.tv_error_note);
        mTvErrorNote.setOnClickListener(mErrorNoteOnClickListener);
        mRootView.findViewById(R.id.tv_order).setOnClickListener(mTvOrderListener);
        mRootView.findViewById(R.id.tv_appointment).setOnClickListener(mTvAppointmentListener);
        mRootView.findViewById(R.id.tv_diagnose).setOnClickListener(mTvDiagnoseListener);
        mTvBook = (TextView) mRootView.findViewById(R.id.tv_book);
        mTvNoData = (TextView) mRootView.findViewById(R.id.tv_no_data);

        mLvMyAppointments = (ListView) mRootView.findViewById(R.id.lv_my_appointments);
        mPatientList = new ArrayList<>();

        mAdapter = new AppointmentAdapter(getActivity(), mPatientList);
        mLvMyAppointments.setAdapter(mAdapter);
        // 滑到最后一条时加载下一页
        mLvMyAppointments.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load-more request is sent each time scrolling settles with the last row
                // visible. With 10 rows that is position 9. Only mIsMoreData stops repeated
                // requests after a short page.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == mPatientList.size() - 1) {
                    getHomePageInfo(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mPtrFrame = (PtrClassicFrameLayout) mRootView.findViewById(R.id.ptr_frame);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mLvMyAppointments, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                frame.post(new Runnable() {
                    @Override
                    public void run() {

                        // true means offset 0, and the current rows are replaced instead of
                        // appended to.
                        getHomePageInfo(true);

                    }
                });
            }
        });

        // The banner is requested once per view creation, not on each resume.
        setBanner();
        return mRootView;
    }


    private void setBanner() {
        BannerApi.fetchDoctorBanner(new ResponseHandler(mActivity) {
            @Override
            public void onSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    BannerInfoBean bannerInfo = gson.fromJson(response, BannerInfoBean.class);
                    List<BannerInfoBean.BannerInfo> data = bannerInfo.getData();
                    // Only XHDPI entries are used. If several match, the last one's image wins.
                    // The click target is the last matching entry with a non-empty link, so an
                    // earlier listener can survive a later entry that has no link.
                    for (int i = 0; i < data.size(); i++) {

                        // Declared final so the click listener can capture it.
                        final BannerInfoBean.BannerInfo banner = data.get(i);
                        if ("XHDPI".equals(banner.getImgResolution())) {
                            AppContext.imageLoader.displayImage(banner.getImgUrl(), mIvBanner);

                            if (banner.getDescUrl() != null && !banner.getDescUrl().equals("")){
                                mIvBanner.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        WebViewLauncher.openWebView(mActivity, banner.getDescUrl());
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });

        int bannerHeight = SharedPrefs.getInt(mActivity, "XZ_BANNER_HEIGHT");
        // A positive cached height is applied at once, skipping the delayed measurement below.
        if (bannerHeight > 0) {
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight);
            mIvBanner.setLayoutParams(linearParams);
        } else {
            // 按 750:328 的比例根据屏幕宽度计算横幅高度并缓存
            Handler h = new Handler();
            // Runs after 700 ms and caches the result, so later view creations take the cached
            // branch. For a width of 1080 px: 1080 / 750 × 328 = 472.32, rounded to 472.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
                    int width = wm.getDefaultDisplay().getWidth();
                    int bannerHeight = Math.round(width / 750f * 328);
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight);
                    mIvBanner.setLayoutParams(linearParams);
                    SharedPrefs.putInt(mActivity, "XZ_BANNER_HEIGHT", bannerHeight);
                }
            }, 700);
        }
    }

    public void getHomePageInfo(final boolean isRefresh) {
        // A refresh always proceeds; load-more is dropped once a short page has cleared
        // mIsMoreData.
        if (isRefresh || mIsMoreData) {
            if (!isRefresh) {
                // The loading dialog is shown only for load-more; pull-to-refresh has its own
                // header, and a resume refresh shows neither.
                mActivity.showLoadingDialog();
            }
            // The offset is sent as a string: "0" on refresh, otherwise the current row count,
            // e.g. "20" after two full pages.
            DoctorHomeApi.fetchDoctorHomePage(String.valueOf(isRefresh ? 0 : mPatientList.size()), new ResponseHandler(getActivity()) {
                @Override
                public void onSuccess(String response) {
                    mActivity.hideLoadingDialog();
                    try {
                        Log.i("dana", "" + response);
                        Gson gson = new Gson();
                        HomePageInfoBean mHomePageInfoBean = gson.fromJson(response, HomePageInfoBean.class);

                        // The badge and the unread count are updated from every reply, including
                        // load-more pages.
                        updateBannerStatus(mHomePageInfoBean.getData().getBannerInfo());
                        ((MainActivity) mActivity).setUnreadMsg(Integer.valueOf(mHomePageInfoBean.getData().getMsgCounts()));

                        List<HomePageInfoBean.HomePageInfo.AppointmentsBean> list = mHomePageInfoBean.getData().getAppointments();

                        // Page size is 10: a page of 10 allows another load, while 7 marks the
                        // end. A missing list throws here, before anything is cleared.
                        mIsMoreData = (list.size() == 10);

                        if (isRefresh) {
                            // Clearing happens only after the new page has been read, so a reply
                            // without a list leaves the old rows in place.
                            mPatientList.clear();
                        }

                        // On refresh this makes the first page the whole list; otherwise it
                        // extends the list, and the next offset grows with it.
                        mPatientList.addAll(list);
                        updateListStatus();
                    } catch (Exception e) {
                    }

                    // Both indicators are closed whether or not parsing succeeded.
                    mActivity.hideLoadingDialog();
                    mPtrFrame.refreshComplete();
                }

                @Override
                public void onError(VolleyError error) {
                    // On error the rows and mIsMoreData are unchanged, so the next scroll to the
                    // bottom retries the same offset.
                    mActivity.hideLoadingDialog();
                    mPtrFrame.refreshComplete();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from offset 0, dropping any extra pages loaded by scrolling.
        getHomePageInfo(true);
    }

    private void updateListStatus() {
        mAdapter.notifyDataSetChanged();
        // An empty list hides the list together with the tv_book label and shows the no-data text
        // instead.
        if (mPatientList.size() == 0) {
            mTvBook.setVisibility(View.GONE);
            mLvMyAppointments.setVisibility(View.GONE);
            mTvNoData.setVisibility(View.VISIBLE);
        } else {
            mTvBook.setVisibility(View.VISIBLE);
            mLvMyAppointments.setVisibility(View.VISIBLE);
            mTvNoData.setVisibility(View.GONE);
        }
    }

    private void updateBannerStatus(HomePageInfoBean.HomePageInfo.BannerInfoBean info) {

        // A reply without banner info leaves the badge as it was.
        if (info != null){
            // A positive count is shown as a number; zero or less hides the badge.
            if ((info.getMyAppointments()) > 0) {
                mTvCountOrder.setText(String.valueOf(info.getMyAppointments()));
                mTvCountOrder.setVisibility(View.VISIBLE);
            } else {
                mTvCountOrder.setVisibility(View.GONE);
            }
        }
    }

    public void updateNetUIState(boolean isNetEnable) {
        // Does nothing until onCreateView has found both views. Afterwards exactly one of the main
        // layout and the no-network layout is visible.
        if (mLayoutRoot != null && mLayoutNoNet != null) {
            if (isNetEnable) {
                mLayoutRoot.setVisibility(View.VISIBLE);
                mLayoutNoNet.setVisibility(View.GONE);
            } else {
                mLayoutRoot.setVisibility(View.GONE);
                mLayoutNoNet.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示加载错误信息
     */
    public void showErrorNote(boolean isError) {
        // Ignored before the view exists; true shows the note, false hides it.
        if (mTvErrorNote != null) {
            mTvErrorNote.setVisibility(isError ? View.VISIBLE : View.GONE);
        }
    }

    private View.OnClickListener mErrorNoteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the note calls reconnect(true) on the shared AgoraManager instance. The
            // note's visibility is left to showErrorNote.
            AgoraManager.getInstance().reconnect(true);
        }
    };

    private View.OnClickListener mTvOrderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each shortcut opens only when checkLogin returns true. The page is ApiConfig.baseUrl
            // plus a hash route, passed to CommonWebViewActivity as the "url" extra.
            if (AppManager.checkLogin(getActivity())){
                Intent intent = new Intent();
                intent.putExtra("url", ApiConfig.baseUrl + "#/d-my-appointment");
                intent.setClass(getActivity(), CommonWebViewActivity.class);
                getActivity().startActivity(intent);
            }
        }
    };

    private View.OnClickListener mTvAppointmentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppManager.checkLogin(getActivity())){
                // This shortcut goes through WebViewLauncher, passing the "管理" text as right-side
                // content, instead of building the intent directly.
                WebViewLauncher.openWebViewWithRightContent(mActivity, ApiConfig.baseUrl + "#/d-doctor-appointment", "管理");
            }
        }
    };

    private View.OnClickListener mTvDiagnoseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppManager.checkLogin(getActivity())){
                Intent intent = new Intent();
                intent.putExtra("url", ApiConfig.baseUrl + "#/d-list-diagnose");
                intent.setClass(getActivity(), CommonWebViewActivity.class);
                getActivity().startActivity(intent);
            }
        }
    };
}
