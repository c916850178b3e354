/*
 * A search screen that shows a recommended list until the user enters a keyword, then pages
 * through server results in the same list. Requests go out through HttpAction; their callbacks
 * parse the JSON into CommonListResult objects and post numbered messages to uiHandler, and
 * doHandler applies each message to searchList, the adapter and the header text. keyword,
 * currentPage and loadingMore are shared by the search entry points, the refresh and load-more
 * callbacks and the result handler, which uses loadingMore to choose between replacing and
 * appending. Tapping a row either starts the room-join check through enterRoom, guarded by
 * joinPending, or opens the user's page.
 */
package com.calrovel.live.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.adapter.SearchAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.fragment.DeblockingFragmentDialog;
import com.calrovel.live.fragment.TabFragment;
import com.calrovel.live.funaction.AdapterCallBack;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.LiveModel;
import com.calrovel.live.model.MangerModel;
import com.calrovel.live.model.SearchModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.CommDialog;
import com.calrovel.live.view.LoadingDialog;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.Map;

public class SreachActivity extends BaseActivity implements XRecyclerView.LoadingListener {
    /**
     * Static, so one page number is shared by every instance of this class; each new search and
     * each refresh set it to 1, and each load-more adds one.
     */
    private static int currentPage = 1;
    private SearchAdapter adapter;
    /**
     * tipText and headerLine live in the list header inflated in initView; the search, clear and
     * handler paths change their text, colour and visibility.
     */
    private TextView tipText;
    private View headerLine;
    /**
     * Backing list of the adapter; both recommendations and search results are written into it,
     * and it is set to null in onDestroy, which is why the callbacks check it for null before
     * writing.
     */
    private ArrayList<SearchModel> searchList;
    @InjectView( R.id.edit )
    EditText edit;
    @InjectView( R.id.btnClear )
    ImageView btnClear;
    @InjectView( R.id.btnBack )
    ImageView btnBack;
    @InjectView( R.id.btnSearch )
    Button btnSearch;
    /**
     * Written by the text watcher and the buttons and read in loadSearchPage; volatile makes each
     * write visible to any thread that reads it.
     */
    private volatile String keyword;
    /**
     * Room of the last tapped row, read again when the join response arrives so that case 1 of
     * doHandler can open it.
     */
    private LiveModel currentRoom;
    //正在加入直播间
    private boolean joinPending = false;
    @InjectView( R.id.recyclerview )
    XRecyclerView recyclerview;
    private TabFragment tabFragment;
    /**
     * True only after onLoadMore; it tells case 265 to append the page instead of replacing the
     * list.
     */
    private boolean loadingMore = false;

    //回调处理
    private AdapterCallBack adapterCallBack = new AdapterCallBack() {
        // Forwards the adapter's string as message 261, which doHandler turns into opening
        // FollewOrFansActivity with that string as "userinfo".
        @Override
        public void onResult(String result) {
            if (uiHandler != null) {
                uiHandler.obtainMessage( 261, result ).sendToTarget();
            }

        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // On Lollipop and later the content is laid out under the status bar and the bar is
        // painted a fixed colour; older versions go fullscreen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
            window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE );
            window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            window.setStatusBarColor( ContextCompat.getColor( getBaseContext(), R.color.color_0bcdcc ) );
        } else {
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN );
        }
        setContentView( R.layout.activity_sreach );
        // Must come after setContentView so the ids resolve, and before initView and the listener
        // setup, which use the injected fields.
        ButterKnife.inject( this );
        initView();
        // The activity itself is the click listener; onClick tells the buttons apart by view id.
        btnClear.setOnClickListener( this );
        btnBack.setOnClickListener( this );
        btnSearch.setOnClickListener( this );
        edit.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
                // Only the keyboard's search action starts a search; returning false lets the
                // default editor handling run as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utility.hideSoftInput( edit, SreachActivity.this );
                    String edit_word = edit.getText().toString().trim();
                    if (edit_word.isEmpty()) {
                        ToastUtils.show( SreachActivity.this, getString( R.string.input_somethins ) );
                    } else {
                        startSearch( edit_word );
                    }
                }
                return false;
            }
        } );
        // Keeps keyword in step with typing, and an empty box switches back to recommendations:
        // deleting the last character reloads the recommended list and restores the default header
        // text and colour.
        edit.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {

                // Shown on every change, deletions included; afterTextChanged hides it again once
                // the text is empty.
                btnClear.setVisibility( View.VISIBLE );
            }

            @Override
            public void afterTextChanged( Editable s ) {
                if (s.length() > 0) {
                    // Stored untrimmed here; loadSearchPage trims it before sending.
                    keyword = s.toString();
                    btnClear.setVisibility( View.VISIBLE );
                } else {
                    btnClear.setVisibility( View.GONE );
                    loadRecommendList();
                    tipText.setText( R.string.str_interesting_content );
                    headerLine.setVisibility( View.VISIBLE );
                    tipText.setTextColor( ContextCompat.getColor( SreachActivity.this, R.color.font_b ) );
                }
            }
        } );
    }

    /**
     * Resets paging to page 1 in replace mode and sends the request; the loading dialog is closed
     * by case 265 or 266 of doHandler, or by loadSearchPage when the keyword is empty.
     */
    private void startSearch( String editWord ) {
        keyword = editWord;
        loadingMore = false;
        // 新的搜索从第一页开始
        currentPage = 1;
        loadSearchPage( currentPage );
        //显示加载的Dialog
        LoadingDialog.showLoading( this );
    }

    /**
     * loadRecommendList is called before searchList exists; its callback checks searchList for
     * null before writing.
     */
    private void initView() {
        loadRecommendList();
        searchList = new ArrayList<>();
        tabFragment = new TabFragment();
        final LinearLayoutManager layoutManager = new LinearLayoutManager( this );
        layoutManager.setOrientation( LinearLayoutManager.VERTICAL );
        // The content view is passed only so the header gets layout parameters; with false it is
        // not attached there, and XRecyclerView adds it as a header.
        View header = LayoutInflater.from( this ).inflate( R.layout.top_headview_search, ( ViewGroup ) findViewById( android.R.id.content ), false );
        tipText = ( TextView ) header.findViewById( R.id.strToast );
        headerLine = header.findViewById( R.id.view );
        recyclerview.addHeaderView( header );
        recyclerview.setLayoutManager( layoutManager );
        recyclerview.setLoadingListener( this );
        // The adapter shares searchList, so clear or addAll on the list followed by
        // notifyDataSetChanged is how the rows are updated.
        adapter = new SearchAdapter( this, R.layout.item_search, searchList, adapterCallBack );
        recyclerview.setAdapter( adapter );
        adapter.setOnItemClickListener( new MultiItemTypeAdapter.OnItemClickListener() {
            // A row whose room has a room id joins that room; any other row opens
            // FollewOrFansActivity with the row's uid, the same target that message 261 opens.
            @Override
            public void onItemClick( View view, RecyclerView.ViewHolder holder, int position ) {
                // 列表前有两个头部，位置需减 2
                if (searchList.get( position - 2 ).getAvroom() != null && searchList.get( position - 2 ).getAvroom().getRid() != null) {
                    currentRoom = searchList.get( position - 2 ).getAvroom();
                    currentRoom.setPre( "0" );
                    // A room_password of "1" marks a locked room, so the DeblockingFragmentDialog
                    // has to report success before enterRoom is called.
                    if (currentRoom.getRoom_password() != null && currentRoom.getRoom_password().equals( "1" )) {
                        DeblockingFragmentDialog dialog = new DeblockingFragmentDialog();
                        dialog.setTarget( position, currentRoom.getAvRoomId() );
                        dialog.setListener( new DeblockingFragmentDialog.DeblockingDialogListener() {
                            @Override
                            public void onDeblocked( int target, String password ) {
                                //验证密码成功
                                if (!joinPending) {
                                    // joinPending blocks a second join while one is outstanding;
                                    // it is cleared by case 1 of doHandler, by onFailure, or when
                                    // the room has no host uid.
                                    joinPending = true;
                                    // Type 1 is the only type that case 1 of doHandler acts on, so
                                    // this is what lets a successful check open the room.
                                    enterRoom( currentRoom, 1, 4, App.currentUser.uid );
                                }
                            }

                            @Override
                            public void onClosed() {
                                LoadingDialog.dismissLoading();
                            }
                        } );
                        dialog.show( getSupportFragmentManager(), "dialog" );
                    } else {
                        if (!joinPending) {
                            joinPending = true;
                            enterRoom( currentRoom, 1, 4, App.currentUser.uid );
                        }
                    }
                } else {
                    Intent intent = new Intent( SreachActivity.this, FollewOrFansActivity.class );
                    Bundle bundle = new Bundle();
                    bundle.putSerializable( "userinfo", searchList.get( position - 2 ).getUid() );
                    intent.putExtras( bundle );
                    startActivity( intent );
                }

            }

            @Override
            public boolean onItemLongClick( View view, RecyclerView.ViewHolder holder, final int position ) {
                return false;
            }
        } );
    }

    @Override
    public void doHandler( Message msg ) {
        super.doHandler( msg );
        switch (msg.what) {
            // Message from adapterCallBack; obj is the string the adapter reported.
            case 261:
                Intent intent = new Intent( SreachActivity.this, FollewOrFansActivity.class );
                Bundle bundle = new Bundle();
                bundle.putSerializable( "userinfo", msg.obj.toString() );
                intent.putExtras( bundle );
                startActivity( intent );
                break;
            // Join check response: arg1 is the type, arg2 the source and obj the raw JSON.
            // joinPending and the loading dialog are cleared before parsing, so the next tap can
            // try again whatever the result.
            case 1:
                final int type = msg.arg1;
                joinPending = false;
                LoadingDialog.dismissLoading();
                CommonListResult<MangerModel> mHttpResult = ( CommonListResult<MangerModel> ) JsonUtil.getInstance()
                        .fromJson( msg.obj.toString(),
                                new TypeToken<CommonListResult<MangerModel>>() {
                                }.getType() );
                if (mHttpResult != null) {
                    if (HttpFunction.isSuccessCode( mHttpResult.code )) {
                        switch (type) {
                            case 1:
                                // A countNum of 0 opens the room through NewRoomActivity; any
                                // other count shows a dialog saying the user is on this room's
                                // blacklist.
                                if (mHttpResult.countNum == 0) {
                                    currentRoom.setShow( false );
                                    NewRoomActivity.openRoomList( this, currentRoom, null );
                                } else {
                                    CommDialog dialog = new CommDialog();
                                    dialog.showDialog( this, "禁止进入", "您已经被该房间列入黑名单了!", true, R.color.main_red, "确认", "", null );
                                }

                                break;
                        }

                    } else {
                        // A non-success code shows the server's message; a null parse result shows
                        // nothing.
                        ToastUtils.show( this, mHttpResult.message );
                    }
                }
                break;

            // obj is the data list of a successful search page. After a 10-row page 1, a load-more
            // returning 10 rows appends to 20 rows, while a new search or refresh clears first and
            // shows only its own rows.
            case 265:
                ArrayList<SearchModel> objs = ( ArrayList<SearchModel> ) msg.obj;
                if (searchList != null) {
                    if (!loadingMore) {
                        searchList.clear();
                    }
                    searchList.addAll( objs );
                }
                adapter.notifyDataSetChanged();
                tipText.setText( R.string.sreach_results );
                headerLine.setVisibility( View.VISIBLE );
                //有结果的话关闭加载进度条
                LoadingDialog.dismissLoading();
                // Turns refresh and load-more back on, since case 267 disables them while
                // recommendations are shown.
                recyclerview.setLoadingMoreEnabled( true );
                recyclerview.setPullRefreshEnabled( true );
                // Calling both ends whichever of refresh or load-more started the request.
                recyclerview.refreshComplete();
                recyclerview.loadMoreComplete();
                tipText.setTextColor( ContextCompat.getColor( SreachActivity.this, R.color.color_ff9600 ) );
                break;
            // Unparsable response or non-success code: the list keeps its rows and only the header
            // changes to the no-results text.
            case 266:
                //没有结果的时候显示提示信息
                tipText.setText( R.string.sreach_error_no_results );
                tipText.setGravity( Gravity.CENTER );
                tipText.setTextColor( ContextCompat.getColor( SreachActivity.this, R.color.color_ff9600 ) );
                adapter.notifyDataSetChanged();
                LoadingDialog.dismissLoading();
                headerLine.setVisibility( View.GONE );
                recyclerview.refreshComplete();
                recyclerview.loadMoreComplete();
                break;
            // The recommendations were already written into searchList by the loadRecommendList
            // callback; here paging and refresh are switched off because that list is not paged.
            case 267:
                recyclerview.setLoadingMoreEnabled( false );
                recyclerview.setPullRefreshEnabled( false );
                adapter.notifyDataSetChanged();
                tipText.setText( getString( R.string.str_interesting_content ) );
                tipText.setTextColor( ContextCompat.getColor( SreachActivity.this, R.color.font_b ) );
                headerLine.setVisibility( View.VISIBLE );
                break;
        }
    }

    /**
     * 发送验证到后台
     */
    public void enterRoom( final LiveModel currentRoom, final int type, final int source, String from_uid ) {
        // Stores the room for case 1 of doHandler; the request passes the host uid in two argument
        // positions along with the user's token, type, source and from_uid.
        this.currentRoom = currentRoom;
        // Without a host uid no request is sent, and another join may be tried.
        if (currentRoom.getHost() != null && currentRoom.getHost().getUid() != null) {
            HttpAction.getInstance().manageWordFilterReply( AppConfig.groupManageUrl, 0, currentRoom.getHost().getUid(), currentRoom.getHost().getUid(),
                    App.currentUser.token, type, source, from_uid, new HttpBusinessCallback() {
                        @Override
                        public void onSuccess( String t ) {
                            super.onSuccess( t );
                            if (uiHandler != null) {
                                // Success posts message 1 with type in arg1, source in arg2 and
                                // the response body as obj.
                                uiHandler.obtainMessage( 1, type, source, t ).sendToTarget();
                            }
                        }

                        @Override
                        public void onFailure( Map<String, ?> statusInfo ) {
                            super.onFailure( statusInfo );
                            // Failure only clears joinPending, so another row tap can try again.
                            joinPending = false;
                        }
                    } );
        } else {
            joinPending = false;
        }
    }

    @Override
    public void onClick( View v ) {
        super.onClick( v );
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnClear:
                // Empties the box and returns the list to recommendations with the default header
                // text and colour.
                edit.setText( "" );
                loadRecommendList();
                tipText.setText( getString( R.string.str_interesting_content ) );
                headerLine.setVisibility( View.VISIBLE );
                tipText.setTextColor( ContextCompat.getColor( SreachActivity.this, R.color.font_b ) );
                break;
            case R.id.btnSearch:
                // Trimmed before the check, so a box holding only spaces becomes "" and shows the
                // toast instead of searching.
                keyword = edit.getText().toString().trim();
                if (keyword.isEmpty()) {
                    ToastUtils.show( getBaseContext(), getString( R.string.input_somethins ) );
                } else {
                    LoadingDialog.showLoading( this );
                    loadingMore = false;
                    // 新的搜索从第一页开始
                    currentPage = 1;
                    loadSearchPage( currentPage );
                }

                break;
        }
    }


    /**
     * 获取搜索
     */
    private void loadSearchPage( int pageIndex ) {
        // Sends the trimmed keyword and page index, e.g. keyword "abc" with page 2; a parsed
        // success code posts 265 with the data list and anything else posts 266.
        if (keyword != null && !"".equals( keyword )) {
            HttpAction.getInstance().searchWords( AppConfig.searchUrl, App.currentUser.uid, App.currentUser.token,
                    keyword.trim(), pageIndex, new HttpBusinessCallback() {
                        @Override
                        public void onSuccess( String t ) {
                            super.onSuccess( t );
                            CommonListResult<SearchModel> mResult = ( CommonListResult<SearchModel> ) JsonUtil.getInstance()
                                    .fromJson( t,
                                            new TypeToken<CommonListResult<SearchModel>>() {
                                            }.getType() );
                            if (uiHandler != null) {
                                if (mResult != null && HttpFunction.isSuccessCode( mResult.code )) {
                                    uiHandler.obtainMessage( 265, mResult.data ).sendToTarget();
                                } else {
                                    uiHandler.obtainMessage( 266 ).sendToTarget();
                                }
                            }
                        }
                    } );
        } else {
            // Covers refresh or load-more when no keyword has been entered yet: no request is sent
            // and any loading dialog is closed.
            ToastUtils.show( getApplicationContext(), getString( R.string.input_somethins ) );
            LoadingDialog.dismissLoading();
        }
    }

    private void loadRecommendList() {
        // Recommendations are requested only when the current user has a uid.
        if (App.currentUser.uid != null) {

            HttpAction.getInstance().getAudience( AppConfig.searchIntelligentListUrl,
                    App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
                        @Override
                        public void onSuccess( String t ) {
                            super.onSuccess( t );
                            CommonListResult<SearchModel> mResult = ( CommonListResult<SearchModel> ) JsonUtil.getInstance()
                                    .fromJson( t, new TypeToken<CommonListResult<SearchModel>>() {
                                    }.getType() );
                            if (mResult != null && HttpFunction.isSuccessCode( mResult.code )) {
                                if (searchList != null) {
                                    // Replaces the list from the callback, then message 267 makes
                                    // doHandler redraw; a failed or non-success response leaves
                                    // the list as it was.
                                    searchList.clear();
                                    searchList.addAll( mResult.data );
                                }
                                if (uiHandler != null) {
                                    uiHandler.obtainMessage( 267, 0, 0 ).sendToTarget();
                                }
                            }
                        }
                    } );
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With searchList null, later search or recommendation results skip the list write.
        if (searchList != null) {
            searchList = null;
        }
        if (recyclerview != null) {
            // Detaching the listener stops refresh and load-more callbacks after the screen is
            // gone.
            recyclerview.setLoadingListener( null );
        }
    }

    @Override
    public void onRefresh() {
        // After a one-second delay, reloads page 1 of the current keyword in replace mode.
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                currentPage = 1;
                loadingMore = false;
                loadSearchPage( currentPage );
            }
        }, 1000 );
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                // After page 1 the first load-more asks for page 2 and sets loadingMore, so case
                // 265 appends that page.
                currentPage += 1;
                loadingMore = true;
                loadSearchPage( currentPage );
            }
        }, 1000 );
    }
}
