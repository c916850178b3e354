/*
 * Shows one tab of a management list, and position from the arguments selects its behaviour.
 * Positions 1 and 2 use requestList, position 3 uses requestOperation, and any other value sends
 * no request. Both request methods put the operation type in arg1 of message 261. doHandler uses
 * it to separate action replies (type 1 or 2), which trigger a list reload on success, from list
 * replies, which replace or extend dataList. The header's search box feeds keyword, the search
 * button sends it, and the adapter calls onResult to act on one user.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.adapter.ManagerAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.AdapterCallBack;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.MangerModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.model.base.CommonModel;
import com.calrovel.live.utils.JsonUtil;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class ManagerFragment extends BaseFragment implements View.OnClickListener, XRecyclerView.LoadingListener, AdapterCallBack {

    /**
     * Per instance, so each tab keeps its own page counter.
     */
    private int page = 1;
    /**
     * Selects the tab and defaults to 0 when missing from the arguments; 1, 2 and 3 choose the
     * hints, header text and request method.
     */
    private int position;
    @InjectView(R.id.recyclerview)
    XRecyclerView recyclerview;
    private List<MangerModel> dataList;
    private ManagerAdapter adapter;
    /**
     * Holds the last non-empty text typed in the search box. Clearing the box leaves it unchanged,
     * and it is null until something is typed.
     */
    private volatile String keyword;
    /**
     * Passed unchanged to every requestList call; it is an empty string when missing from the
     * arguments.
     */
    private String fragmentData;
    private TextView tipsView;
    private EditText searchEdit;
    private ImageView clearButton;
    private View rootView;
    /**
     * Set by onLoadMore and cleared by onRefresh or by doHandler once an appended reply has been
     * handled, so the next list reply after that counts as fresh.
     */
    private boolean isLoadingMore = false; // 是否为加载更多

    /**
     * The values travel in the arguments Bundle so the system can restore them when it recreates
     * the fragment; onCreate reads them back.
     */
    public static ManagerFragment newInstance(int position, String fragmentData) {

        ManagerFragment fragment = new ManagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("fragmentData", fragmentData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments position stays 0, and onCreateView and initHeader then do nothing
        // tab-specific.
        if (getArguments() != null) {
            position = getArguments().getInt("position", 0);
            fragmentData = getArguments().getString("fragmentData", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_manager, container, false);
        // Injection has to happen before initView, which uses recyclerview.
        ButterKnife.inject(this, rootView);
        initView();
        // The initial load sends operation type 3 with an empty id, the same call that refresh and
        // load-more make.
        if (position == 1 || position == 2) {
            requestList(page, position, 3, "");
        }
        if (position == 3) {
            requestOperation(page, 3, "");
        }
        return rootView;
    }

    private void initView() {
        dataList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        View headerView = LayoutInflater.from(getContext())
                .inflate(R.layout.top_headview_manager, (ViewGroup) rootView.findViewById(android.R.id.content), false);
        // initHeader reads position, which onCreate has already set by the time the view is
        // created.
        initHeader(headerView);
        recyclerview.addHeaderView(headerView);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setLoadingListener(this);
        // The adapter gets this fragment as its AdapterCallBack, which is how onResult gets
        // called.
        adapter = new ManagerAdapter(getContext(), R.layout.item_nowords_manager, dataList, this);
        recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.edit:
                //显示光标
                searchEdit.setCursorVisible(true);
                break;
            case R.id.btnClear://清空搜索框
                // Setting empty text fires the watcher, which hides the clear button; keyword
                // keeps its previous value.
                searchEdit.setText("");
                break;
            case R.id.btnSearch:
                // A search restarts at page one. Tabs 1 and 2 send type 4 with the keyword. Tab 3
                // sends type 1, which doHandler treats as an action and follows with a reload on
                // success.
                page = 1;
                if (position == 1 || position == 2) {
                    requestList(page, position, 4, keyword);
                }
                if (position == 3) {
                    requestOperation(page, 1, keyword);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 创建头部信息
     *
     * @param headerView
     */
    private void initHeader(View headerView) {
        searchEdit = (EditText) headerView.findViewById(R.id.edit);
        clearButton = (ImageView) headerView.findViewById(R.id.btnClear);
        Button searchButton = (Button) headerView.findViewById(R.id.btnSearch);
        tipsView = (TextView) headerView.findViewById(R.id.strTips);
        //设置各tab页面不同风格。
        if (position == 1) {
            // Tabs 1 and 2 differ only in the hint; tab 3 also changes the tip text and the button
            // label.
            searchEdit.setHint(R.string.manager_input_relieve_blacklist);
        } else if (position == 2) {
            searchEdit.setHint(R.string.manager_input_relieve_nospeek);
        } else if (position == 3) {
            tipsView.setText(R.string.manager_input_tips);
            searchEdit.setHint(R.string.manager_input_addId);
            searchButton.setText(R.string.manager_btn_add_manager);
        }
        // This empty listener is replaced further down by setOnClickListener(this), because a View
        // keeps only one click listener.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        //给文本编辑框添加监听
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs before afterTextChanged, which hides the button again if the text ends up
                // empty.
                clearButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text updates keyword, so an empty box never resets it.
                if (s.length() > 0) {
                    keyword = s.toString();
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        searchEdit.setOnClickListener(this);
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:
                // Both request methods put the response string into obj.
                String result = msg.obj.toString();
                // arg1 carries the operation type of the request that produced this reply.
                int operationType = msg.arg1;
                if (operationType == 1 || operationType == 2) {
                    // Action replies are parsed as a plain CommonModel only to check the code. On
                    // success the list is reloaded with type 3 using the current page value, not
                    // page one.
                    CommonModel commonModel = JsonUtil.getInstance().fromJson(result, new TypeToken<CommonModel>() {
                    }.getType());
                    if (commonModel != null && HttpFunction.isSuccessCode(commonModel.code)) {
                        if (position == 1 || position == 2) {
                            requestList(page, position, 3, "");
                        }
                        if (position == 3) {
                            requestOperation(page, 3, "");
                        }
                    }
                }

                // Every 261 response, including the add or remove reply, is also parsed as a list;
                // a reply with no list data is skipped.
                CommonListResult<MangerModel> listResult = JsonUtil.getInstance().fromJson(result, new TypeToken<CommonListResult<MangerModel>>() {
                }.getType());
                // The reply must have a success code and non-null data. Each accepted reply clears
                // the search box, which also hides the clear button through the watcher.
                if (listResult != null && HttpFunction.isSuccessCode(listResult.code) && listResult.data != null) {
                    if (searchEdit != null) {
                        searchEdit.setText("");
                    }
                    // A fresh reply replaces the whole list; an appended reply adds to it and
                    // clears isLoadingMore.
                    if (!isLoadingMore) {
                        dataList.clear();
                        dataList.addAll(listResult.data);
                        adapter.notifyDataSetChanged();
                        recyclerview.refreshComplete();
                    } else {
                        dataList.addAll(listResult.data);
                        isLoadingMore = false;
                        recyclerview.loadMoreComplete();
                        adapter.notifyDataSetChanged();
                    }

                }

                break;
            default:
                break;
        }
    }

    /**
     * Uses App.currentUser's uid and token directly, so a user must be logged in. operationType
     * and id go to the server unchanged, and the response is posted as message 261 with
     * operationType in arg1.
     */
    public void requestList(int page, int position, int operationType, String id) {
        HttpAction.getInstance().manageWordFilterAdmin(AppConfig.groupManageUrl, page, fragmentData, App.currentUser.uid,
                App.currentUser.token, position, operationType, id, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        if (handler != null) {
                            handler.obtainMessage(261, operationType, 0,result).sendToTarget();
                        }
                    }
                });

    }

    /**
     * Follows the same flow as requestList for tab 3, with a different URL. The page is passed
     * last, and neither fragmentData nor position is sent.
     */
    public void requestOperation(int page, int operation_type, String id) {
        HttpAction.getInstance().manageRoomAdmin(AppConfig.groupAdminUrl, App.currentUser.uid,
                App.currentUser.token, operation_type, id, page, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        if (handler != null) {
                            handler.obtainMessage(261, operation_type, 0,result).sendToTarget();
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // ButterKnife.reset nulls recyclerview, and the delayed tasks below check both it and
        // dataList.
        super.onDestroyView();
        ButterKnife.reset(this);
        if (dataList != null) {
            dataList = null;
        }
    }

    @Override
    public void onRefresh() {
        // Waits one second on the calling thread's looper. The list is cleared as soon as the task
        // runs and is refilled only when the reply reaches doHandler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dataList == null || recyclerview == null) return;
                isLoadingMore = false;
                dataList.clear();
                // Resets this instance's page.
                page = 1;
                if (position == 1 || position == 2) {
                    requestList(page, position, 3, "");
                }
                if (position == 3) {
                    requestOperation(page, 3, "");
                }
                // Ends the refresh indicator before the reply has arrived.
                recyclerview.refreshComplete();
                adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dataList == null || recyclerview == null) return;
                // Advances this tab by one page; a search or refresh resets it to 1.
                page++;
                isLoadingMore = true;
                if (position == 1 || position == 2) {
                    requestList(page, position, 3, "");
                }
                if (position == 3) {
                    requestOperation(page, 3, "");
                }
                recyclerview.loadMoreComplete();
                adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    /**
     * 适配器回调：移除指定用户
     *
     * @param uId
     */
    @Override
    public void onResult(String uId) {
        // Sends the type 2 action for uId and then a type 3 list request. Both replies come back
        // as message 261, and a successful action reply makes doHandler start one more list
        // reload.
        if (position == 1 || position == 2) {
            requestList(page, position, 2, uId);
            requestList(page, position, 3, "");
        }
        if (position == 3) {
            requestOperation(page, 2, uId);
            requestOperation(page, 3, "");
        }
    }
}
