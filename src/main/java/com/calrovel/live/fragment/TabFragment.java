/*
 * Shows one tab of live rooms, picked by the tab type given to newInstance. Tab 0 lists followed
 * hosts and has a foot list of new hosts. Tab 1 has a banner pager and six large cards above a
 * two-column grid. Tab 2 has three top covers above a grid, and tab 3 is a plain three-column
 * grid. setupRecycler builds the adapter and headers for the tab and sets listType, which selects
 * what loadLiveList asks the server for; network callbacks post their JSON to the inherited
 * handler, and doHandler splits each page between header slots and liveList. Taps resolve a
 * LiveModel into selectedModel and go through enterRoom and requestEnterRoom, and isRequesting
 * allows one entry request at a time.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;
import com.hejunlin.superindicatorlibray.CircleIndicator;
import com.hejunlin.superindicatorlibray.LoopViewPager;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.activity.AdWebViewActivity;
import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.adapter.LiveRecyclerAdapter;
import com.calrovel.live.adapter.LiveRecyclerAdapter1;
import com.calrovel.live.adapter.PicAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.AdapterCallBack;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.BannerModel;
import com.calrovel.live.model.LiveModel;
import com.calrovel.live.model.MangerModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.Handler.CommonDoHandler;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.ScreenUtils;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.CommDialog;
import com.calrovel.live.view.LoadingDialog;
import com.calrovel.live.view.MarqueTextView;
import com.umeng.analytics.MobclickAgent;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Serves as the loading listener for pull refresh and load more, and as CommonDoHandler so that
 * doHandler receives the messages sent to handler. Message what 1 carries the new-host list, 261
 * carries a user info string from the adapter callback, and 265 carries a live list page with its
 * page number in arg1.
 */
public class TabFragment extends BaseLazyFragment implements XRecyclerView.LoadingListener, CommonDoHandler {
    /**
     * Picks the layout and listType in setupRecycler; it is read from the "position" argument and
     * stays 0, the followed tab, when no arguments are set.
     */
    private int tabType;
    @InjectView(R.id.recyclerview)
    XRecyclerView recyclerview;
    @InjectView(R.id.EmptyView)
    LinearLayout EmptyView;
    /**
     * Holds every item of the current result set, including those split off into topList or
     * remenList. It is replaced on page 1 and appended to on later pages, and it is handed whole
     * to NewRoomActivity and to the expand toggle.
     */
    private ArrayList<LiveModel> allLiveList = new ArrayList<>();
    /**
     * Backs liveAdapter, so it is only changed in place while the adapter lives. After header
     * slots are taken out it holds the grid items; onDestroyView sets it to null, and late
     * callbacks check for that before touching it.
     */
    private List<LiveModel> liveList;
    /**
     * Holds the first six items of a page-one result on tab 1, which showTopCards draws as cards.
     */
    private List<LiveModel> remenList;
    /**
     * Holds the first three items of a page-one result on tab 2, which are shown in the three top
     * covers.
     */
    private ArrayList<LiveModel> topList;
    /**
     * Backs xinxingAdapter in the tab 0 foot list and is refilled whole by each what 1 message.
     */
    private ArrayList<LiveModel> xinxingList;
    /**
     * Adapter of the main grid; setupRecycler always creates it, whatever the tab, so the later
     * code that uses it without a null check relies on that.
     */
    private LiveRecyclerAdapter liveAdapter;
    /**
     * Adapter of the tab 0 foot list; on other tabs it stays null, which is why doHandler checks
     * it before notifying.
     */
    private LiveRecyclerAdapter1 xinxingAdapter;


    /**
     * Room chosen by the latest tap. requestEnterRoom reads this field rather than a parameter, so
     * it must be set before enterRoom or enterRecommendRoom is called.
     */
    private LiveModel selectedModel;
    /**
     * Banner items in server order; the pager position indexes straight into this list when a
     * banner is tapped.
     */
    private ArrayList<BannerModel> banners;
    /**
     * True while the latest request was a load-more page; doHandler then appends to the grid
     * instead of splitting a fresh page into header slots.
     */
    private boolean isLoadMore = false;
    /**
     * 1-based page sent to loadLiveList. It is reset to 1 on refresh, resume and re-show, and
     * incremented by onLoadMore.
     */
    private int page = 1;
    /**
     * Server list type sent with every request; setupRecycler overwrites it per tab with gz, rm,
     * tj or xx, and "xx" also selects the one-row position offset in the item click handler.
     */
    private String listType = "rm";
    /**
     * Set before an entry request and cleared when it ends, so repeated taps do not start a second
     * request; onClick also keeps selectedModel unchanged while it is set.
     */
    private boolean isRequesting = false;

    private LoopViewPager bannerPager;
    private CircleIndicator bannerIndicator;
    /**
     * True once a banner load returned a non-empty list; only then do onPause and onResume stop
     * and restart the pager looping.
     */
    private boolean hasBanners = false;
    private View headerView;


    private int pendingIndex = 0;
    /**
     * Number of items asked for per page by loadLiveList; loadFollowLive uses its own fixed count
     * of 20.
     */
    private int pageSize = 200;
    private ImageView topCover1;
    private ImageView topCover2;
    private ImageView topCover3;
    private TextView topNickname1;
    private TextView topNickname2;
    private TextView topNickname3;
    private ImageView liveIcon3;
    private ImageView liveIcon2;
    private ImageView liveIcon1;
    private ImageView coverImage1;
    private ImageView hotTopImage1;
    private ImageView secretImage1;
    private MarqueTextView familyText1;
    private TextView addressText1;
    private TextView nicknameText1;
    private RelativeLayout cardLayout1;
    private ImageView coverImage2;
    private ImageView hotTopImage2;
    private ImageView secretImage2;
    private MarqueTextView familyText2;
    private TextView addressText2;
    private TextView nicknameText2;
    private RelativeLayout cardLayout2;
    private ImageView coverImage3;
    private ImageView hotTopImage3;
    private ImageView secretImage3;
    private MarqueTextView familyText3;
    private TextView addressText3;
    private TextView nicknameText3;
    private RelativeLayout cardLayout3;
    private ImageView coverImage4;
    private ImageView hotTopImage4;
    private ImageView secretImage4;
    private MarqueTextView familyText4;
    private TextView addressText4;
    private TextView nicknameText4;
    private RelativeLayout cardLayout4;
    private ImageView coverImage5;
    private ImageView hotTopImage5;
    private ImageView secretImage5;
    private MarqueTextView familyText5;
    private TextView addressText5;
    private TextView nicknameText5;
    private RelativeLayout cardLayout5;
    private ImageView coverImage6;
    private ImageView hotTopImage6;
    private ImageView secretImage6;
    private MarqueTextView familyText6;
    private TextView addressText6;
    private TextView nicknameText6;
    private RelativeLayout cardLayout6;

    /**
     * Stores the tab type under the "position" key, which onCreate reads back; fragment arguments
     * survive recreation by the system, unlike a constructor field.
     */
    public static TabFragment newInstance(final int tabType) {
        TabFragment fragment = new TabFragment();
        Bundle args = new Bundle();
        args.putInt("position", tabType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            tabType = args.getInt("position", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //5.0以上修改状态栏颜色
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up the content is laid out behind the status bar and the bar is
            // tinted; API 19 and 20 only get the translucent status flag, and older versions are
            // left alone.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.color_0bcdcc));
        } else if (Build.VERSION.SDK_INT >= 19) {//4.4到5.0
            WindowManager.LayoutParams localLayoutParams = getActivity().getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // Binds recyclerview and EmptyView from the inflated layout; setupRecycler below uses
        // recyclerview, and onDestroyView undoes the binding with ButterKnife.reset.
        ButterKnife.inject(this, view);

        // The lists are created fresh for each view before setupRecycler, because the adapters it
        // builds keep references to these exact instances.
        liveList = new ArrayList<>();
        topList = new ArrayList<>();
        xinxingList = new ArrayList<>();
        remenList = new ArrayList<>();
        banners = new ArrayList<>();

        setupRecycler(view);
        return view;
    }

    /**
     * Reloads page one each time the tab becomes visible again. Banners are fetched only when none
     * are held, since loadBanners appends rather than replaces; a null liveList means the view was
     * destroyed and nothing is loaded.
     */
    @Override
    public void onVisibleAgain() {
        super.onVisibleAgain();
        if (liveList != null) {
            isLoadMore = false;
            page = 1;
            loadLiveList(listType, page);
            if (banners.isEmpty()) {
                loadBanners();
            }

        }
    }

    /**
     * Reloads page one of the grid; on the followed tab the new-host foot list is fetched again as
     * well.
     */
    @Override
    public void onReload() {
        super.onReload();

        if (liveList != null) {
            isLoadMore = false;
            page = 1;
            loadLiveList(listType, page);
        }
        if (tabType == 0 && xinxingList != null) {
            loadFollowLive();
        }

    }

    //关注页新星直播请求
    private void loadFollowLive() {

        // Asks for the "xx" list with 20 items on page 1 and hands the raw JSON to handler as what
        // 1, so parsing and UI updates happen in doHandler. A failure is ignored and the foot list
        // keeps its old content.
        HttpAction.getInstance().getRecommendList(AppConfig.liveListUrl, "xx", App.currentUser.uid, 20, 1, App.currentUser.token, 1, Utility.getClientInfo(getContext()), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (handler != null) {
                    handler.obtainMessage(1, json).sendToTarget();
                }
            }

            @Override
            public void onFailure(Map<String, ?> param) {
                super.onFailure(param);
            }
        });
    }

    /**
     * Whether the followed list shows every item of allLiveList or only the first three; the
     * load-more footer flips it.
     */
    private boolean isExpanded = false;
    private final int defaultColumns = 1;
    private LinearLayout emptyLayout; //判断他是否开播
    private XRecyclerView footRecyclerView;
    private TextView liveCountText;
    private ImageView guanzhuStateBg;
    private LinearLayout loadMoreLayout;
    private TextView moreLiveText;

    /**
     * Resolves the tapped view to a LiveModel by its index in topList or remenList, then starts
     * entry; the load-more footer instead toggles the expansion and returns early.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A tap while a request is in flight keeps the model that request is using; otherwise a
        // tap on a view with no matching item leaves selectedModel null and enters nothing.
        if (!isRequesting) {
            selectedModel = null;
        }
        switch (v.getId()) {
            case R.id.ll_load_more_corn:
                // Toggling only applies with more than three items, so collapsing always has
                // something to cut. Example: with 7 items, expanding shows all 7 and collapsing
                // trims liveList back to indices 0 to 2.
                if (allLiveList.size() > 3) {
                    if (!isExpanded) {
                        isExpanded = true;
                        liveList.clear();
                        liveList.addAll(allLiveList);
                        // Notifying only when the list is idle and not in layout avoids
                        // RecyclerView rejecting changes mid-layout; when the check fails the list
                        // is still changed but no notification is sent here.
                        if (liveAdapter != null && recyclerview.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !recyclerview.isComputingLayout()) {
                            liveAdapter.notifyDataSetChanged();
                        }
                    } else {
                        isExpanded = false;
                        // Removes index 3 onward through the sublist view, which changes the same
                        // list object the adapter holds.
                        liveList.subList(3, liveList.size()).clear();
                        if (recyclerview.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !recyclerview.isComputingLayout()) {
                            liveAdapter.notifyDataSetChanged();
                        }
                    }
                }
                return;
            case R.id.top1:
                // Each size check keeps an empty slot from throwing; a cover with no item behind
                // it leaves selectedModel null and no entry starts.
                if (topList.size() >= 1) {
                    selectedModel = topList.get(0);
                }
                break;
            case R.id.top2:
                if (topList.size() >= 2) {
                    selectedModel = topList.get(1);
                }
                break;
            case R.id.top3:
                if (topList.size() >= 3) {
                    selectedModel = topList.get(2);
                }
                break;
            case R.id.remen_top1:
                // The six card ids map to remenList indices 0 to 5, the same order in which
                // showTopCards filled them.
                if (remenList.size() >= 1) {
                    selectedModel = remenList.get(0);
                }
                break;
            case R.id.remen_top2:
                if (remenList.size() >= 2) {
                    selectedModel = remenList.get(1);
                }
                break;
            case R.id.remen_top3:
                if (remenList.size() >= 3) {
                    selectedModel = remenList.get(2);
                }
                break;
            case R.id.remen_top4:
                if (remenList.size() >= 4) {
                    selectedModel = remenList.get(3);
                }
                break;
            case R.id.remen_top5:
                if (remenList.size() >= 5) {
                    selectedModel = remenList.get(4);
                }
                break;
            case R.id.remen_top6:
                if (remenList.size() >= 6) {
                    selectedModel = remenList.get(5);
                }
                break;
        }
        // Only one entry runs at a time. enterRoom passes enter type 1 and manager mode 4, and
        // requestEnterRoom acts on its server reply only for enter type 1.
        if (!isRequesting && selectedModel != null) {
            isRequesting = true;
            enterRoom(selectedModel, 1, 4, App.currentUser.uid);
        }

    }

    /**
     * Runs through the inherited handler with JSON posted by the network callbacks, so every list
     * change and adapter notification in this fragment happens here.
     */
    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);

        switch (msg.what) {
            case 1:
                // For what 1, the new-host list for the tab 0 foot is parsed; a failed parse or a
                // non-success code leaves the old list in place.
                CommonListResult<LiveModel> liveListResult = (CommonListResult) JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<LiveModel>>() {
                }.getType());
                if (liveListResult != null && HttpFunction.isSuccessCode(liveListResult.code)) {
                    if (xinxingList != null) {
                        xinxingList.clear();
                        // Replaces the whole list, since loadFollowLive always asks for page 1.
                        xinxingList.addAll(liveListResult.data);
                    }
                    if (xinxingAdapter != null && footRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !footRecyclerView.isComputingLayout()) {
                        xinxingAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 261:
                // For what 261, the string from adapterCallback is passed on to
                // FollewOrFansActivity as the "userinfo" extra.
                Intent intent = new Intent(getActivity(), FollewOrFansActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userinfo", msg.obj.toString());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case 265:
                // For what 265, one page of live rooms is parsed; arg1 holds the page number
                // loadLiveList was called with.
                CommonListResult<LiveModel> listResult = (CommonListResult) JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<LiveModel>>() {
                }.getType());
                if (listResult != null && HttpFunction.isSuccessCode(listResult.code) && liveList != null) {
                    if (msg.arg1 == 1 && liveList != null) {
                        liveList.clear();
                    }
                    //去重复
                    if (msg.arg1 > 1) {
                        // For later pages, existing items are reduced to their first occurrences
                        // by LiveModel's equals and hashCode before the new page is appended.
                        // Example: A, B, A becomes A, B.
                        Set set = new HashSet();
                        List<LiveModel> newList = new ArrayList<>();
                        for (Iterator iter = liveList.iterator(); iter.hasNext(); ) {
                            Object element = iter.next();
                            if (set.add(element)) {
                                newList.add((LiveModel) element);
                            }
                        }

                        liveList.clear();
                        liveList.addAll(newList);
                    }
                    // On tab 2 a fresh page gives its first three items to the top covers and the
                    // rest to the grid. Example: 10 items give topList 3 and liveList 7, while 2
                    // items give topList 2 and an empty grid. Load-more pages go only to the grid.
                    if (tabType == 2) {
                        if (!isLoadMore) {  //首次加载
                            topList.clear();
                            liveList.clear();
                            if (listResult.data.size() > 3) {
                                // addAll copies the sublist elements into the field lists, so
                                // later trimming of liveList does not change the parsed response.
                                topList.addAll(listResult.data.subList(0, 3));
                                liveList.addAll(listResult.data.subList(3, listResult.data.size()));
                            } else {
                                topList.addAll(listResult.data);
                            }
                        } else {
                            liveList.addAll(listResult.data);
                        }

                        // Each cover first gets a load from the same fixed address, and the live
                        // badges and names are cleared below, so a slot with no topList item shows
                        // no earlier host's name.
                        Glide.with(topCover1.getContext())
                                .load("http://1")
                                .bitmapTransform(new RoundedCornersTransformation(topCover1.getContext(), 30, 0, RoundedCornersTransformation.CornerType.ALL))
                                .into(topCover1);

                        Glide.with(topCover2.getContext())
                                .load("http://1")
                                .bitmapTransform(new RoundedCornersTransformation(topCover2.getContext(), 30, 0, RoundedCornersTransformation.CornerType.ALL))
                                .into(topCover2);

                        Glide.with(topCover3.getContext())
                                .load("http://1")
                                .bitmapTransform(new RoundedCornersTransformation(topCover3.getContext(), 30, 0, RoundedCornersTransformation.CornerType.ALL))
                                .into(topCover3);

                        liveIcon1.setVisibility(View.GONE);
                        liveIcon2.setVisibility(View.GONE);
                        liveIcon3.setVisibility(View.GONE);
                        topNickname1.setText("");
                        topNickname2.setText("");
                        topNickname3.setText("");

                        // Real covers load at 200 by 200 pixels with 30-pixel rounded corners, and
                        // each slot needs its index in topList. With 2 items only the first two
                        // covers, badges and names are filled.
                        if (topList.size() >= 1) {
                            Glide.with(topCover1.getContext())
                                    .load(topList.get(0).getCover())
                                    .override(200, 200)
                                    .bitmapTransform(new RoundedCornersTransformation(topCover1.getContext(), 30, 0, RoundedCornersTransformation.CornerType.ALL))
                                    .into(topCover1);
                            liveIcon1.setVisibility(View.VISIBLE);
                            topNickname1.setText(topList.get(0).getHost().getUsername());
                        }
                        if (topList.size() >= 2) {
                            Glide.with(topCover2.getContext())
                                    .load(topList.get(1).getCover())
                                    .override(200, 200)
                                    .bitmapTransform(new RoundedCornersTransformation(topCover2.getContext(), 30, 0, RoundedCornersTransformation.CornerType.ALL))
                                    .into(topCover2);
                            liveIcon2.setVisibility(View.VISIBLE);
                            topNickname2.setText(topList.get(1).getHost().getUsername());
                        }
                        if (topList.size() >= 3) {
                            Glide.with(topCover3.getContext())
                                    .load(topList.get(2).getCover())
                                    .override(200, 200)
                                    .bitmapTransform(new RoundedCornersTransformation(topCover3.getContext(), 30, 0, RoundedCornersTransformation.CornerType.ALL))
                                    .into(topCover3);
                            liveIcon3.setVisibility(View.VISIBLE);
                            topNickname3.setText(topList.get(2).getHost().getUsername());
                        }
                    } else if (tabType == 1) {
                        // On tab 1 a fresh page gives its first six items to the cards and the
                        // rest to the grid. Example: 8 items give remenList 6 and liveList 2,
                        // while 4 items give 4 cards and an empty grid.
                        if (!isLoadMore) {
                            if (liveList != null) {
                                liveList.clear();
                            }
                            if (remenList != null) {
                                remenList.clear();
                            }
                            if (listResult.data.size() > 6) {
                                remenList.addAll(listResult.data.subList(0, 6));
                                liveList.addAll(listResult.data.subList(6, listResult.data.size()));
                            } else {
                                remenList.addAll(listResult.data);
                            }
                            // Cards are redrawn only when there is at least one item; an empty
                            // page leaves them as they were.
                            if (remenList.size() > 0) {
                                showTopCards(remenList);
                            }

                        } else {
                            // Load-more pages on tab 1 go only to the grid and never touch the
                            // cards.
                            liveList.addAll(listResult.data);
                        }
                    } else {//其他情况加载liveList数据
                        // Tabs 0 and 3 have no header slots, so every item goes into the grid.
                        liveList.addAll(listResult.data);
                    }
                    // Tab 0 shows in its header how many rooms are in the grid, and shows the
                    // empty layout when none are live. Example: 4 items put the count 4 in the
                    // header text.
                    if (tabType == 0) {
                        if (liveList.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            liveCountText.setText("- 您关注的主播还未开播 -");
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                            liveCountText.setText("- 您关注的主播有" + liveList.size() + "个在直播 -");
                        }
                    }
                    if (recyclerview != null) {

                        // allLiveList follows the raw page, including items taken for header
                        // slots, so on tabs 1 and 2 it holds more items than liveList.
                        if (!isLoadMore) {
                            recyclerview.refreshComplete();
                            allLiveList.clear();
                            allLiveList.addAll(listResult.data);
                        } else {
                            recyclerview.loadMoreComplete();
                            allLiveList.addAll(listResult.data);
                        }
                    }
                    // An empty page skips the notify; the refresh or load-more indicator was
                    // already ended just above.
                    if (listResult.data.size() > 0) {
                        if (!isLoadMore) {
                            if (liveAdapter != null && recyclerview.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !recyclerview.isComputingLayout()) {
                                liveAdapter.notifyDataSetChanged();
                                recyclerview.refreshComplete();
                            }
                        } else {
                            if (liveAdapter != null && recyclerview.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !recyclerview.isComputingLayout()) {
                                recyclerview.loadMoreComplete();
                                liveAdapter.notifyDataSetChanged();
                            }
                        }
                    }


                }
                break;
            default:
                break;

        }
    }

    /**
     * Fills up to six cards from list indices 0 to 5; a card is filled only when the list is
     * longer than its index, and cards past the list size are not touched here. All cards share
     * one LayoutParams object sized to half the screen width in both directions, for example 540
     * by 540 on a 1080-pixel-wide screen.
     */
    private void showTopCards(List<LiveModel> list) {


        int layoutWidth = (int) (getResources().getDisplayMetrics().widthPixels);
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams)cardLayout1.getLayoutParams();
        layoutParams.width = layoutWidth/2;
        layoutParams.height = layoutWidth/2;
        if (list.size() >= 1) {
            cardLayout1.setLayoutParams(layoutParams);
            cardLayout1.setVisibility(View.VISIBLE);
            // Clearing the view's previous Glide request before loading keeps an older request
            // from landing on it. Covers use 8-pixel corners, cache all forms on disk, and show
            // the default drawable while loading and on error.
            if (coverImage1 != null) {
                Glide.clear(coverImage1);
                Glide.with(coverImage1.getContext())
                        .load(list.get(0).getCover())
                        .dontAnimate()
                        .bitmapTransform(new RoundedCornersTransformation(coverImage1.getContext(), 8, 0, RoundedCornersTransformation.CornerType.ALL))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.defult)
                        .error(R.drawable.defult)
                        .into(coverImage1);
            }

            // Only the first three cards load a ranking badge; cards 4 to 6 hide theirs.
            if (hotTopImage1 != null) {
                Glide.clear(hotTopImage1);
                hotTopImage1.setVisibility(View.VISIBLE);
                Glide.with(hotTopImage1.getContext())
                        .load(R.drawable.hot_top_1)
                        .into(hotTopImage1);
            }

            // A room_password of "1" marks a locked room and shows the lock icon; null or any
            // other value hides it.
            if (list.get(0).getRoom_password() != null && list.get(0).getRoom_password().equals("1")) {

                secretImage1.setVisibility(View.VISIBLE);

            } else {

                secretImage1.setVisibility(View.GONE);

            }

            nicknameText1.setText(list.get(0).getHost().getUsername());

            // An empty address shows as "未知"; getLbs and its address must be non-null here, since
            // only emptiness is checked.
            if (list.get(0).getLbs().getAddress().isEmpty()) {
                addressText1.setText("未知");
            } else {
                addressText1.setText(list.get(0).getLbs().getAddress());
            }

            // The family line is hidden when the family is null, empty or equal to "暂无家族", and
            // shown with its text otherwise.
            if (list.get(0).getFamily() != null &&
                    !(list.get(0).getFamily().equals("")) && !(list.get(0).getFamily().equals("暂无家族"))) {
                familyText1.setVisibility(View.VISIBLE);
                familyText1.setText(list.get(0).getFamily());
            } else {
                familyText1.setVisibility(View.GONE);
            }

        }
        if (list.size() >= 2) {
            cardLayout2.setLayoutParams(layoutParams);
            cardLayout2.setVisibility(View.VISIBLE);
            if (coverImage2 != null) {
                Glide.clear(coverImage2);
                Glide.with(coverImage2.getContext())
                        .load(list.get(1).getCover())
                        .dontAnimate()
                        .bitmapTransform(new RoundedCornersTransformation(coverImage2.getContext(), 8, 0, RoundedCornersTransformation.CornerType.ALL))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.defult)
                        .error(R.drawable.defult)
                        .into(coverImage2);
            }

            if (hotTopImage2 != null) {
                Glide.clear(hotTopImage2);
                hotTopImage2.setVisibility(View.VISIBLE);
                Glide.with(hotTopImage2.getContext())
                        .load(R.drawable.hot_top_2)
                        .into(hotTopImage2);
            }

            if (list.get(1).getRoom_password() != null && list.get(1).getRoom_password().equals("1")) {

                secretImage2.setVisibility(View.VISIBLE);

            } else {

                secretImage2.setVisibility(View.GONE);

            }

            nicknameText2.setText(list.get(1).getHost().getUsername());

            if (list.get(1).getLbs().getAddress().isEmpty()) {
                addressText2.setText("未知");
            } else {
                addressText2.setText(list.get(1).getLbs().getAddress());
            }

            if (list.get(1).getFamily() != null &&
                    !(list.get(1).getFamily().equals("")) && !(list.get(1).getFamily().equals("暂无家族"))) {
                familyText2.setVisibility(View.VISIBLE);
                familyText2.setText(list.get(1).getFamily());
            } else {
                familyText2.setVisibility(View.GONE);
            }

        }
        if (list.size() >= 3) {
            cardLayout3.setLayoutParams(layoutParams);
            cardLayout3.setVisibility(View.VISIBLE);
            if (coverImage3 != null) {
                Glide.clear(coverImage3);
                Glide.with(coverImage3.getContext())
                        .load(list.get(2).getCover())
                        .dontAnimate()
                        .bitmapTransform(new RoundedCornersTransformation(coverImage3.getContext(), 8, 0, RoundedCornersTransformation.CornerType.ALL))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.defult)
                        .error(R.drawable.defult)
                        .into(coverImage3);
            }

            if (hotTopImage3 != null) {
                Glide.clear(hotTopImage3);
                hotTopImage3.setVisibility(View.VISIBLE);
                Glide.with(hotTopImage3.getContext())
                        .load(R.drawable.hot_top_3)
                        .into(hotTopImage3);
            }

            if (list.get(2).getRoom_password() != null && list.get(2).getRoom_password().equals("1")) {

                secretImage3.setVisibility(View.VISIBLE);

            } else {

                secretImage3.setVisibility(View.GONE);

            }

            nicknameText3.setText(list.get(2).getHost().getUsername());

            if (list.get(2).getLbs().getAddress().isEmpty()) {
                addressText3.setText("未知");
            } else {
                addressText3.setText(list.get(2).getLbs().getAddress());
            }

            if (list.get(2).getFamily() != null &&
                    !(list.get(2).getFamily().equals("")) && !(list.get(2).getFamily().equals("暂无家族"))) {
                familyText3.setVisibility(View.VISIBLE);
                familyText3.setText(list.get(2).getFamily());
            } else {
                familyText3.setVisibility(View.GONE);
            }

        }
        // Cards 4 to 6 follow the same steps, except that the cover is loaded without first
        // clearing the view and the badge is never loaded.
        if (list.size() >= 4) {
            cardLayout4.setLayoutParams(layoutParams);
            cardLayout4.setVisibility(View.VISIBLE);
            if (coverImage4 != null) {
                Glide.with(coverImage4.getContext())
                        .load(list.get(3).getCover())
                        .dontAnimate()
                        .bitmapTransform(new RoundedCornersTransformation(coverImage4.getContext(), 8, 0, RoundedCornersTransformation.CornerType.ALL))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.defult)
                        .error(R.drawable.defult)
                        .into(coverImage4);
            }

            // The badge is hidden rather than loaded, unlike on cards 1 to 3.
            hotTopImage4.setVisibility(View.GONE);

            if (list.get(3).getRoom_password() != null && list.get(3).getRoom_password().equals("1")) {

                secretImage4.setVisibility(View.VISIBLE);

            } else {

                secretImage4.setVisibility(View.GONE);

            }

            nicknameText4.setText(list.get(3).getHost().getUsername());

            if (list.get(3).getLbs().getAddress().isEmpty()) {
                addressText4.setText("未知");
            } else {
                addressText4.setText(list.get(3).getLbs().getAddress());
            }

            if (list.get(3).getFamily() != null &&
                    !(list.get(3).getFamily().equals("")) && !(list.get(3).getFamily().equals("暂无家族"))) {
                familyText4.setVisibility(View.VISIBLE);
                familyText4.setText(list.get(3).getFamily());
            } else {
                familyText4.setVisibility(View.GONE);
            }

        }
        if (list.size() >= 5) {
            cardLayout5.setLayoutParams(layoutParams);
            cardLayout5.setVisibility(View.VISIBLE);
            if (coverImage5 != null) {
                Glide.with(coverImage5.getContext())
                        .load(list.get(4).getCover())
                        .dontAnimate()
                        .bitmapTransform(new RoundedCornersTransformation(coverImage5.getContext(), 8, 0, RoundedCornersTransformation.CornerType.ALL))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.defult)
                        .error(R.drawable.defult)
                        .into(coverImage5);
            }

            hotTopImage5.setVisibility(View.GONE);

            if (list.get(4).getRoom_password() != null && list.get(4).getRoom_password().equals("1")) {

                secretImage5.setVisibility(View.VISIBLE);

            } else {

                secretImage5.setVisibility(View.GONE);

            }

            nicknameText5.setText(list.get(4).getHost().getUsername());

            if (list.get(4).getLbs().getAddress().isEmpty()) {
                addressText5.setText("未知");
            } else {
                addressText5.setText(list.get(4).getLbs().getAddress());
            }

            if (list.get(4).getFamily() != null &&
                    !(list.get(4).getFamily().equals("")) && !(list.get(4).getFamily().equals("暂无家族"))) {
                familyText5.setVisibility(View.VISIBLE);
                familyText5.setText(list.get(4).getFamily());
            } else {
                familyText5.setVisibility(View.GONE);
            }

        }
        if (list.size() >= 6) {
            cardLayout6.setLayoutParams(layoutParams);
            cardLayout6.setVisibility(View.VISIBLE);
            if (coverImage6 != null) {
                Glide.with(coverImage6.getContext())
                        .load(list.get(5).getCover())
                        .dontAnimate()
                        .bitmapTransform(new RoundedCornersTransformation(coverImage6.getContext(), 8, 0, RoundedCornersTransformation.CornerType.ALL))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.defult)
                        .error(R.drawable.defult)
                        .into(coverImage6);
            }

            hotTopImage6.setVisibility(View.GONE);

            if (list.get(5).getRoom_password() != null && list.get(5).getRoom_password().equals("1")) {

                secretImage6.setVisibility(View.VISIBLE);

            } else {

                secretImage6.setVisibility(View.GONE);

            }

            nicknameText6.setText(list.get(5).getHost().getUsername());

            if (list.get(5).getLbs().getAddress().isEmpty()) {
                addressText6.setText("未知");
            } else {
                addressText6.setText(list.get(5).getLbs().getAddress());
            }

            if (list.get(5).getFamily() != null &&
                    !(list.get(5).getFamily().equals("")) && !(list.get(5).getFamily().equals("暂无家族"))) {
                familyText6.setVisibility(View.VISIBLE);
                familyText6.setText(list.get(5).getFamily());
            } else {
                familyText6.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Looks up the views of the six tab 1 cards into the numbered fields and routes card taps to
     * onClick, where each card's id picks its remenList index; showTopCards relies on this having
     * run first.
     */
    private void bindHeaderViews(View headerView){
        cardLayout1 = (RelativeLayout) headerView.findViewById(R.id.remen_top1);
        coverImage1 = (ImageView) headerView.findViewById(R.id.live_cover_1);
        hotTopImage1 = (ImageView) headerView.findViewById(R.id.iv_hot_top_1);
        secretImage1 = (ImageView) headerView.findViewById(R.id.iv_scret_img_1);
        familyText1 = (MarqueTextView) headerView.findViewById(R.id.textView3_1);
        addressText1 = (TextView) headerView.findViewById(R.id.strAddress_1);
        nicknameText1 = (TextView) headerView.findViewById(R.id.nickname_1);

        cardLayout2 = (RelativeLayout) headerView.findViewById(R.id.remen_top2);
        coverImage2 = (ImageView) headerView.findViewById(R.id.live_cover_2);
        hotTopImage2 = (ImageView) headerView.findViewById(R.id.iv_hot_top_2);
        secretImage2 = (ImageView) headerView.findViewById(R.id.iv_scret_img_2);
        familyText2= (MarqueTextView) headerView.findViewById(R.id.textView3_2);
        addressText2 = (TextView) headerView.findViewById(R.id.strAddress_2);
        nicknameText2 = (TextView) headerView.findViewById(R.id.nickname_2);

        cardLayout3 = (RelativeLayout) headerView.findViewById(R.id.remen_top3);
        coverImage3 = (ImageView) headerView.findViewById(R.id.live_cover_3);
        hotTopImage3 = (ImageView) headerView.findViewById(R.id.iv_hot_top_3);
        secretImage3 = (ImageView) headerView.findViewById(R.id.iv_scret_img_3);
        familyText3= (MarqueTextView) headerView.findViewById(R.id.textView3_3);
        addressText3 = (TextView) headerView.findViewById(R.id.strAddress_3);
        nicknameText3 = (TextView) headerView.findViewById(R.id.nickname_3);

        cardLayout4 = (RelativeLayout) headerView.findViewById(R.id.remen_top4);
        coverImage4 = (ImageView) headerView.findViewById(R.id.live_cover_4);
        hotTopImage4 = (ImageView) headerView.findViewById(R.id.iv_hot_top_4);
        secretImage4 = (ImageView) headerView.findViewById(R.id.iv_scret_img_4);
        familyText4= (MarqueTextView) headerView.findViewById(R.id.textView3_4);
        addressText4 = (TextView) headerView.findViewById(R.id.strAddress_4);
        nicknameText4 = (TextView) headerView.findViewById(R.id.nickname_4);

        cardLayout5 = (RelativeLayout) headerView.findViewById(R.id.remen_top5);
        coverImage5 = (ImageView) headerView.findViewById(R.id.live_cover_5);
        hotTopImage5 = (ImageView) headerView.findViewById(R.id.iv_hot_top_5);
        secretImage5 = (ImageView) headerView.findViewById(R.id.iv_scret_img_5);
        familyText5= (MarqueTextView) headerView.findViewById(R.id.textView3_5);
        addressText5 = (TextView) headerView.findViewById(R.id.strAddress_5);
        nicknameText5 = (TextView) headerView.findViewById(R.id.nickname_5);

        cardLayout6 = (RelativeLayout) headerView.findViewById(R.id.remen_top6);
        coverImage6 = (ImageView) headerView.findViewById(R.id.live_cover_6);
        hotTopImage6 = (ImageView) headerView.findViewById(R.id.iv_hot_top_6);
        secretImage6= (ImageView) headerView.findViewById(R.id.iv_scret_img_6);
        familyText6= (MarqueTextView) headerView.findViewById(R.id.textView3_6);
        addressText6 = (TextView) headerView.findViewById(R.id.strAddress_6);
        nicknameText6 = (TextView) headerView.findViewById(R.id.nickname_6);

        cardLayout1.setOnClickListener(this);
        cardLayout2.setOnClickListener(this);
        cardLayout3.setOnClickListener(this);
        cardLayout4.setOnClickListener(this);
        cardLayout5.setOnClickListener(this);
        cardLayout6.setOnClickListener(this);
    }
    /**
     * Builds the adapter, layout manager and headers for tabType and sets listType. Tab 1 also
     * starts its banner and list loads here, and every tab loads again from onResume.
     */
    private void setupRecycler(View view) {

        switch (tabType) {
            case 0://关注

                // Tab 0 gets four columns, a header with the live count and the empty layout, and
                // a foot holding its own three-column list of new hosts backed by xinxingList.
                listType = "gz";
                liveAdapter = new LiveRecyclerAdapter(getContext(), R.layout.item_live_guanzhu, liveList, listType, adapterCallback);
                GridLayoutManager layoutManager0 = new GridLayoutManager(getContext(), 4);
                layoutManager0.setOrientation(GridLayoutManager.VERTICAL);
                recyclerview.setLayoutManager(layoutManager0);

                View cornHeader = LayoutInflater.from(getContext()).inflate(R.layout.recyclerview_corn_header, (ViewGroup) (view.findViewById(android.R.id.content)), false);
                liveCountText = (TextView) cornHeader.findViewById(R.id.tv_corn_live_num);
                guanzhuStateBg = (ImageView) cornHeader.findViewById(R.id.iv_guanzhu_state_bg);
                emptyLayout = (LinearLayout) cornHeader.findViewById(R.id.ll_corn_bg);
                recyclerview.addHeaderView(cornHeader);

                View foot = LayoutInflater.from(getContext()).inflate(R.layout.recyclerview_corn_foot, (ViewGroup) (view.findViewById(android.R.id.content)), false);
                footRecyclerView = (XRecyclerView) foot.findViewById(R.id.foot_recyclerview);
                loadMoreLayout = (LinearLayout) foot.findViewById(R.id.ll_load_more_corn);
                moreLiveText = (TextView) foot.findViewById(R.id.tv_corn_live_more);
                // The foot's load-more area is handled in onClick, where it toggles the expansion.
                loadMoreLayout.setOnClickListener(this);

                xinxingAdapter = new LiveRecyclerAdapter1(getContext(), R.layout.item_live_new_xinxing, xinxingList, adapterCallback);
                GridLayoutManager footLayoutManager = new GridLayoutManager(getContext(), 3);
                footLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                footRecyclerView.setLayoutManager(footLayoutManager);
                footRecyclerView.setAdapter(xinxingAdapter);
                recyclerview.b(foot);

                break;
            case 1://人气
                listType = "rm";
                liveAdapter = new LiveRecyclerAdapter(getContext(), R.layout.item_live_remen,
                        liveList, listType, adapterCallback);
                GridLayoutManager layoutManager1 = new GridLayoutManager(getContext(), 2);
                layoutManager1.setOrientation(GridLayoutManager.VERTICAL);
                recyclerview.setLayoutManager(layoutManager1);
                // Tab 1's header holds the banner pager and the six cards. The banner request is
                // sent before the header is added, and its result arrives later on the UI thread.
                headerView = LayoutInflater.from(getContext()).inflate(R.layout.recyclerview_header, (ViewGroup) (view.findViewById(android.R.id.content)), false);
                bindHeaderViews(headerView);
                bannerPager = (LoopViewPager) headerView.findViewById(R.id.viewpager);
                bannerIndicator = (CircleIndicator) headerView.findViewById(R.id.indicator);
                loadBanners();
                recyclerview.addHeaderView(headerView);
                loadLiveList(listType, page);
                break;
            case 2://推荐
                listType = "tj";
                liveAdapter = new LiveRecyclerAdapter(getContext(), R.layout.item_live_new,
                        liveList, listType, adapterCallback);
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                layoutManager.setOrientation(GridLayoutManager.VERTICAL);
                recyclerview.setLayoutManager(layoutManager);

                // Tab 2's header holds three top covers whose ids map to topList indices 0 to 2 in
                // onClick.
                View header = LayoutInflater.from(getContext()).inflate(R.layout.recyclerview_header3, (ViewGroup) (view.findViewById(android.R.id.content)), false);
                LinearLayout topCornerLayout = (LinearLayout) header.findViewById(R.id.topPanel);
                topCover1 = (ImageView) header.findViewById(R.id.top1);
                topCover2 = (ImageView) header.findViewById(R.id.top2);
                topCover3 = (ImageView) header.findViewById(R.id.top3);
                topNickname1 = (TextView) header.findViewById(R.id.top1_nickname);
                topNickname2 = (TextView) header.findViewById(R.id.top2_nickname);
                topNickname3 = (TextView) header.findViewById(R.id.top3_nickname);
                liveIcon3 = (ImageView) header.findViewById(R.id.iconLive3);
                liveIcon2 = (ImageView) header.findViewById(R.id.iconLive2);
                liveIcon1 = (ImageView) header.findViewById(R.id.iconLive);
                topCover1.setOnClickListener(this);
                topCover2.setOnClickListener(this);
                topCover3.setOnClickListener(this);

                ViewGroup.LayoutParams para = topCornerLayout.getLayoutParams();
                // Panel height is two thirds of the screen width, with the division done first and
                // truncated. Example: 1080 gives 360 and then 720, and 1000 gives 333 and then
                // 666.
                para.height = ScreenUtils.getScreenWidth(getContext()) / 3 * 2;
                para.width = ScreenUtils.getScreenWidth(getContext());
                topCornerLayout.setLayoutParams(para);
                recyclerview.addHeaderView(header);

                break;
            case 3://新星
                // Tab 3 adds no header, which is why its item positions are offset by one instead
                // of two.
                listType = "xx";
                liveAdapter = new LiveRecyclerAdapter(getContext(), R.layout.item_live_new_xinxing,
                        liveList, listType, adapterCallback);

                GridLayoutManager layoutManager3 = new GridLayoutManager(getContext(), 3);
                layoutManager3.setOrientation(GridLayoutManager.VERTICAL);
                recyclerview.setLayoutManager(layoutManager3);
                break;
        }
        /******************公共设置********************/
        recyclerview.setLoadingListener(this);
        // The followed tab shows everything on one page, so load-more is turned off for it.
        if (tabType == 0) {
            recyclerview.setLoadingMoreEnabled(false);
        } else {
            recyclerview.setLoadingMoreEnabled(true);
            recyclerview.setPullRefreshEnabled(true);
        }
        // Stable ids let RecyclerView keep item views across notifyDataSetChanged; the adapter has
        // to supply real ids for this to take effect.
        liveAdapter.setHasStableIds(true);
        recyclerview.setAdapter(liveAdapter);
        //个别设置监听
        liveAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                // The loading dialog is shown before the room is resolved; requestEnterRoom, its
                // callbacks and the unlock dialog's onClosed are what dismiss it.
                LoadingDialog.showLoading(getActivity());
                // Adapter positions count the header rows in front of the list: for "xx" position
                // p is liveList index p-1, and for other types it is p-2. Example: position 5 on
                // tab 2 gives index 3, and positions 0 and 1 resolve to index 0.
                int newIndex = 0;
                if (listType.equals("xx")) {
                    newIndex = position - 1;
                } else {
                    if (position - 2 >= 0) {
                        newIndex = position - 2;
                    }
                }
                if (newIndex < 0)
                    newIndex = 0;
                // A locked room opens the unlock dialog, which is given the raw adapter position
                // and the room's AvRoomId and hands the position back when the user confirms.
                if (liveList.get(newIndex).getRoom_password() != null && liveList.get(newIndex).getRoom_password().equals("1")) {

                    final DeblockingFragmentDialog deblockingFragmentDialog = new DeblockingFragmentDialog();
                    deblockingFragmentDialog.setCancelable(false);
                    deblockingFragmentDialog.setTarget(position, liveList.get(newIndex).getAvRoomId());
                    deblockingFragmentDialog.setListener(new DeblockingFragmentDialog.DeblockingDialogListener() {
                        @Override
                        public void onDeblocked(int position, String password) {

                            // The index is worked out again from the position the dialog hands
                            // back, using the same offsets as above.
                            if (listType.equals("xx")) {
                                selectedModel = liveList.get(position - 1);
                            } else {
                                if (position - 2 >= 0) {
                                    selectedModel = liveList.get(position - 2);
                                }
                            }


                            // Entry goes ahead only when the typed password equals the room's
                            // AvRoomId; otherwise a toast asks the user to enter it again.
                            if (password.equals(selectedModel.getAvRoomId())) {
                                if (!isRequesting) {
                                    isRequesting = true;
                                    enterRoom(selectedModel, 1, 4, App.currentUser.uid);
                                }
                            } else {
                                ToastUtils.show(getActivity(), "密码错误，请重新输入");
                            }

                        }

                        @Override
                        public void onClosed() {
                            LoadingDialog.dismissLoading();
                        }
                    });
                    deblockingFragmentDialog.show(getFragmentManager(), "dialog");

                } else {

                    // An unlocked room is entered directly, using the same position offsets.
                    if (listType.equals("xx")) {
                        selectedModel = liveList.get(position - 1);

                    } else {
                        if (position - 2 >= 0) {
                            selectedModel = liveList.get(position - 2);
                        }
                    }
                    if (!isRequesting) {
                        isRequesting = true;
                        enterRoom(selectedModel, 1, 4, App.currentUser.uid);
                    }
                }

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }


        });
        if (tabType == 0) {
            // Foot list taps on tab 0 map position p to xinxingList index p-1 and enter through
            // enterRecommendRoom, so the room list that opens is xinxingList rather than
            // allLiveList.
            xinxingAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                    LoadingDialog.showLoading(getActivity());

                    if (xinxingList.get(position - 1).getRoom_password() != null && xinxingList.get(position - 1).getRoom_password().equals("1")) {
                        final DeblockingFragmentDialog deblockingFragmentDialog = new DeblockingFragmentDialog();

                        deblockingFragmentDialog.setTarget(position, xinxingList.get(position - 1).getAvRoomId());
                        deblockingFragmentDialog.setListener(new DeblockingFragmentDialog.DeblockingDialogListener() {
                            @Override
                            public void onDeblocked(int position, String password) {

                                selectedModel = xinxingList.get(position - 1);
                                if (password.equals(selectedModel.getAvRoomId())) {
                                    if (!isRequesting) {
                                        isRequesting = true;
                                        enterRecommendRoom(selectedModel, 1, 4, App.currentUser.uid);
                                    }
                                } else {
                                    ToastUtils.show(getActivity(), "密码错误，请重新输入");
                                }

                            }

                            @Override
                            public void onClosed() {
                                LoadingDialog.dismissLoading();
                            }
                        });
                        deblockingFragmentDialog.show(getFragmentManager(), "dialog");

                    } else {
                        selectedModel = xinxingList.get(position - 1);
                        if (!isRequesting) {
                            isRequesting = true;
                            enterRecommendRoom(selectedModel, 1, 4, App.currentUser.uid);
                        }
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }


            });
        }

    }

    /**
     * Sets a new PicAdapter over the whole banners list on every call, then turns on looping and
     * binds the indicator to the pager; a banner tap opens the link of the pager's current item.
     */
    private void showBanners() {
        if (bannerPager != null) {
            bannerPager.setAdapter(new PicAdapter(getContext(), banners, new PicAdapter.AdapterCallBack() {
                @Override
                public void onItemClick() {
                    openBannerLink();
                }
            }));
            bannerPager.setLooperPic(true);
            bannerIndicator.setViewPager(bannerPager);
        }
    }

    /**
     * Passed into both adapters; it forwards their result string to handler as what 261, which
     * opens FollewOrFansActivity.
     */
    private AdapterCallBack adapterCallback = new AdapterCallBack() {
        @Override
        public void onResult(String result) {
            handler.obtainMessage(261, result).sendToTarget();
        }
    };







    /**
     * Goes on only when the model has a host with a uid. The model itself is not passed along,
     * because requestEnterRoom reads selectedModel.
     */
    public void enterRoom(LiveModel model, int enterType, int managerMode, String WhisperUid) {
        if (model.getHost() != null && model.getHost().getUid() != null) {
            requestEnterRoom(enterType, managerMode, WhisperUid, false);//把类型，和显示模式 通过方法带进来
        }
    }

    /**
     * Makes the same check but marks the request, so the room list that opens is xinxingList.
     */
    public void enterRecommendRoom(LiveModel model, int enterType, int managerMode, String WhisperUid) {//进入新星房间
        if (model.getHost() != null && model.getHost().getUid() != null) {
            requestEnterRoom(enterType, managerMode, WhisperUid, true);
        }
    }

    /**
     * Items of type "1" are ads, opened in AdWebViewActivity when their link is non-empty. Items
     * of type "0" are live rooms, checked with the server before NewRoomActivity opens; the host
     * uid is sent twice, and the whisper uid, enter type and manager mode are passed through.
     */
    private void requestEnterRoom(final int enterType, final int mangerMode, final String whisperUid, final boolean isNewRecommend) {
        if (selectedModel != null) {
            if (selectedModel.getType().equals("1")) {
                // An ad needs no request, so the guard and the loading dialog are released at
                // once.
                isRequesting = false;
                LoadingDialog.dismissLoading();
                if (!selectedModel.getAd_href().equals("")) {
                    // Counts the ad click as an analytics event before opening it.
                    MobclickAgent.onEvent(getActivity(), "click_advertising");//友盟统计点击次数
                    WebTransportModel model = new WebTransportModel();
                    model.url = selectedModel.getAd_href();
                    model.title = selectedModel.getTitle();
                    if (!model.url.isEmpty()) {
                        Intent intent = new Intent(getActivity(), AdWebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("msgBanner", model);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    }
                }
            } else if (selectedModel.getType().equals("0")) {

                HttpAction.getInstance().manageWordFilterReply(AppConfig.groupManageUrl, 0, selectedModel.getHost().getUid(), selectedModel.getHost().getUid(), App.currentUser.token, enterType, mangerMode, whisperUid, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(final String json) {
                        super.onSuccess(json);
                        if (getActivity() != null) {
                            // The reply is handled inside runOnUiThread, so the UI and the guard
                            // flag are touched on the main thread; it is skipped when the fragment
                            // has no activity.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isRequesting = false;
                                    LoadingDialog.dismissLoading();
                                    DebugLogs.log("response" + json);
                                    CommonListResult<MangerModel> manageResult = (CommonListResult<MangerModel>) JsonUtil.getInstance().fromJson(json, new TypeToken<CommonListResult<MangerModel>>() {
                                    }.getType());
                                    if (manageResult != null) {
                                        if (HttpFunction.isSuccessCode(manageResult.code)) {
                                            switch (enterType) {
                                                case 1:
                                                    // A countNum of 0 opens the room list; any other
                                                    // count shows the blacklist dialog, so for example a
                                                    // countNum of 1 keeps the user out.
                                                    if (manageResult.countNum == 0) {
                                                        selectedModel.setShow(false);
                                                        if (isNewRecommend) {
                                                            NewRoomActivity.openRoomList(getActivity(), selectedModel, xinxingList);
                                                        } else {
                                                            // The whole result list is passed, so
                                                            // NewRoomActivity gets every room of the page,
                                                            // header items included.
                                                            NewRoomActivity.openRoomList(getActivity(), selectedModel, allLiveList);
                                                        }

                                                    } else {
                                                        new CommDialog().show(getActivity(), "禁止进入", "您已经被该房间列入黑名单了!", true, R.color.main_red, "确认", "", null);
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }

                                        } else {
                                            // A non-success code shows the server's message in a
                                            // toast.
                                            ToastUtils.show(getActivity(), manageResult.message);
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Map<String, ?> param) {
                        super.onFailure(param);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failure only releases the guard and the dialog; no message
                                    // is shown.
                                    isRequesting = false;
                                    LoadingDialog.dismissLoading();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /*****************加载广告图******************************/
    private void loadBanners() {
        // Sends the banner request through HttpAction.enterRoom with the retry limit from
        // AppConfig; results are applied on the UI thread, and only while the fragment is added.
        HttpAction.getInstance().enterRoom(AppConfig.bannerUrl, App.currentUser.uid, App.currentUser.token, AppConfig.retryLimit, new HttpBusinessCallback() {
            @Override
            public void onSuccess(final String json) {
                super.onSuccess(json);
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonListResult<BannerModel> bannerResult = (CommonListResult) JsonUtil.getInstance().fromJson(json, new TypeToken<CommonListResult<BannerModel>>() {
                            }.getType());
                            if (bannerResult != null && HttpFunction.isSuccessCode(bannerResult.code)) {
                                if (!bannerResult.data.isEmpty()) {
                                    if (bannerPager != null) {
                                        bannerPager.setVisibility(View.VISIBLE);
                                    }
                                    // Banners are appended rather than replaced, which is why
                                    // onVisibleAgain calls this only when the list is empty.
                                    banners.addAll(bannerResult.data);
                                    showBanners();
                                    hasBanners = true;
                                } else {
                                    // An empty result hides the pager and keeps onPause and
                                    // onResume from toggling its looping.
                                    hasBanners = false;
                                    if (bannerPager != null) {
                                        bannerPager.setVisibility(View.GONE);
                                    }
                                }

                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The tapped banner is taken to be the pager's current item; an empty href opens nothing.
     */
    private void openBannerLink() {
        WebTransportModel model = new WebTransportModel();
        model.url = banners.get(bannerPager.getCurrentItem()).getHref();
        model.title = banners.get(bannerPager.getCurrentItem()).getTitle();
        if (!model.url.isEmpty()) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("msgBanner", model);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    /*****************加载直播间******************************/
    private void loadLiveList(String type, final int page) {
        // The page is captured as a final parameter, so the reply carries the page it was asked
        // for in arg1 of what 265 even if the page field has changed since.
        HttpAction.getInstance().getRecommendList(AppConfig.liveListUrl, type, App.currentUser.uid, pageSize, 1, App.currentUser.token, page, Utility.getClientInfo(getContext()), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (handler != null) {
                    handler.obtainMessage(265, page, 0, json).sendToTarget();
                }
            }

            @Override
            public void onFailure(Map<String, ?> param) {
                super.onFailure(param);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (recyclerview != null) {
                                // Ends whichever indicator the request started: load-more for
                                // pages above 1, pull refresh for page 1.
                                if (page > 1) {
                                    recyclerview.loadMoreComplete();
                                } else {
                                    recyclerview.refreshComplete();
                                }
                            }
                            // The failure toast is skipped when the fragment is no longer added.
                            if (isAdded()) {
                                ToastUtils.show(getActivity(), "加载失败，请稍后重试");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Stops the pager's automatic scrolling while the fragment is paused, and only when banners
     * were loaded.
     */
    @Override
    public void onPause() {
        super.onPause();
        //轮播图当界面不可见时时候关闭定时器
        if (bannerPager != null) {
            if (hasBanners) {
                bannerPager.setLooperPic(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerPager != null) {
            if (hasBanners) {
                bannerPager.setLooperPic(true);
            }
        }
        // Every resume reloads page one and drops any load-more state.
        if (liveList != null) {
            isLoadMore = false;
            page = 1;
            loadLiveList(listType, page);
        }
        // Clears any animation left on the list from before the pause.
        recyclerview.clearAnimation();
    }

    /**
     * Clears and nulls the lists so that callbacks arriving after the view is gone see null and
     * return; the fragment instance can outlive its view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bannerIndicator != null) {
            bannerIndicator.removeAllViews();
            bannerIndicator.clearAnimation();
            bannerIndicator = null;

        }
        if (liveList != null) {
            liveList.clear();
            liveList = null;
        }
        if (xinxingList != null) {
            xinxingList.clear();
            xinxingList = null;
        }
        if (remenList != null) {
            remenList.clear();
            remenList = null;
        }
        if (topList != null) {
            topList.clear();
            topList = null;
        }
        if (banners != null) {
            banners.clear();
            banners = null;
        }
        // Unbinds the injected views, which sets recyclerview and EmptyView to null.
        ButterKnife.reset(this);
    }

    /**
     * Waits one second before reloading page one, and does nothing if the view was destroyed in
     * the meantime.
     */
    @Override
    public void onRefresh() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (liveList == null) {
                    return;
                }
                isLoadMore = false;
                page = 1;
                loadLiveList(listType, page);
            }
        }, 1000);
    }

    /**
     * After a one-second delay asks for the next page, so page 1 becomes 2 and doHandler appends
     * the result with duplicates removed. The load-more indicator is ended right after the request
     * is sent, not when the reply comes back.
     */
    @Override
    public void onLoadMore() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (liveList == null) {
                    return;
                }
                isLoadMore = true;
                page++;
                loadLiveList(listType, page);
                if (recyclerview != null) {
                    recyclerview.loadMoreComplete();
                }
            }
        }, 1000);
    }


}
