/*
 * Hosts one full-screen fragment chosen by the "FRAGMENTNAME" intent extra, with a transparent
 * status bar on API 21 and later. onCreate first asks the fragment manager for a fragment already
 * tagged with that name. It builds a new one from the switch only when none exists, then passes it
 * to showFragment, which adds it into R.id.contentFrame under the same tag. The extras
 * "fragmentData", "fragmentType" and "chatlist" feed the factories of the fragments that take
 * arguments. The chosen fragment and its name stay in fields so onActivityResult and onKeyDown can
 * route to it by name.
 */
package com.calrovel.live.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calrovel.live.R;
import com.calrovel.live.fragment.ActiveFragment;
import com.calrovel.live.fragment.BindWeiChatFragment;
import com.calrovel.live.fragment.ExchangeFragment;
import com.calrovel.live.fragment.FamilyAnchorListFragment;
import com.calrovel.live.fragment.FoundFragment;
import com.calrovel.live.fragment.FullScreenChatFragment;
import com.calrovel.live.fragment.GuardianRankingControlFragment;
import com.calrovel.live.fragment.MyFamilyFragment;
import com.calrovel.live.fragment.MyLevelFragment;
import com.calrovel.live.fragment.MyProfitFragment;
import com.calrovel.live.fragment.MyTitleFragment;
import com.calrovel.live.fragment.NewFollowFragment;
import com.calrovel.live.fragment.NobilityControlFragment;
import com.calrovel.live.fragment.OfficialNoticeFragment;
import com.calrovel.live.fragment.PhoneBindFragment;
import com.calrovel.live.fragment.RankingListControlFragment;
import com.calrovel.live.fragment.RegisterFragment;
import com.calrovel.live.fragment.RuleFragment;
import com.calrovel.live.fragment.TaskFragment;
import com.calrovel.live.fragment.TipsRecharge;
import com.calrovel.live.fragment.UserAgreementFragment;
import com.calrovel.live.fragment.WithdrawalsFragment;
import com.calrovel.live.fragment.WithdrawalsRecordFragment;
import com.calrovel.live.model.PrivateChatListModel;

public class FragmentTransparentActivtiy extends BaseActivity{
    /**
     * The single hosted fragment, either restored by tag or created in onCreate; onActivityResult
     * and onKeyDown call into it or cast it depending on fragmentName.
     */
    private Fragment currentFragment;

    /**
     * Tag under which the fragment is added, and the key that onActivityResult and onKeyDown
     * compare against to decide whether to forward events.
     */
    private String fragmentName;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and later this clears translucent status, lays content out behind the status
        // bar and paints the bar transparent; older versions hide the status bar with
        // FLAG_FULLSCREEN instead.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // LAYOUT_FULLSCREEN lets the content draw under the status bar, and LAYOUT_STABLE
            // keeps the insets steady when system bars change.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // finally change the color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // FLAG_TRANSLUCENT_STATUS cleared, which is why those two calls come first.
            window.setStatusBarColor(Color.TRANSPARENT);

        }else{
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_fragment_mgr);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // When an extra is absent, getStringExtra and getSerializableExtra return null, and that
        // null is passed straight to the factory of whichever fragment takes it.
        String fragmentData = getIntent().getStringExtra("fragmentData");
        String fragmentType = getIntent().getStringExtra("fragmentType");
        PrivateChatListModel chatlist = (PrivateChatListModel) getIntent().getSerializableExtra("chatlist");

        // The shared layout's toolbar is hidden for every fragment hosted here.
        toolbar.setVisibility(View.GONE);
        fragmentName = getIntent().getStringExtra("FRAGMENTNAME");
        // After recreation the manager has already restored the fragment under this tag.
        currentFragment = getSupportFragmentManager().findFragmentByTag(fragmentName);

        // Each case creates a fragment only when the tag lookup found nothing, so a restored
        // fragment keeps its state instead of being replaced by a duplicate.
        switch (fragmentName) {
            // Both register entries build RegisterFragment with a different mode argument.
            // LoginActivity opens "RegisterFragment0" (mode 1) from its register button and
            // "RegisterFragment1" (mode 3) from its forgotten-password button.
            case "RegisterFragment0":
                if (currentFragment == null){
                    currentFragment = RegisterFragment.newInstance(1);
                }
                break;
            case "RegisterFragment1":
                if (currentFragment == null){
                    currentFragment = RegisterFragment.newInstance(3);
                }
                break;
            case "PhoneBindFragment":
                if (currentFragment == null){
                    currentFragment = PhoneBindFragment.newInstance(fragmentData);
                }
                break;
            case "MyLevelFragment":
                if (currentFragment == null){
                    currentFragment = new MyLevelFragment();
                }
                break;
            case "RuleFragment":
                if (currentFragment == null){
                    currentFragment = new RuleFragment();
                }
                break;
            case "MyTitleFragment":
                if (currentFragment == null){
                    currentFragment = new MyTitleFragment();
                }
                break;
            case "TipsRecharge":
                if (currentFragment == null){
                    currentFragment = new TipsRecharge();
                }
                break;
            case "MyFamilyFragment":
                if (currentFragment == null){
                    currentFragment = new MyFamilyFragment();
                }
                break;
            case "TaskFragment":
                if (currentFragment == null){
                    currentFragment = new TaskFragment();
                }
                break;
            case "MyProfitFragment":
                if (currentFragment == null){
                    currentFragment = new MyProfitFragment();
                }
                break;
            case "WithdrawalsFragment":
                if (currentFragment == null){
                    currentFragment = new WithdrawalsFragment();
                }
                break;
            case "WithdrawalsRecordFragment":
                if (currentFragment == null){
                    currentFragment = new WithdrawalsRecordFragment();
                }
                break;
            case "ExchangeFragment":
                if (currentFragment == null){
                    currentFragment = new ExchangeFragment();
                }
                break;
            case "RankingListControlFragment":
                if (currentFragment == null){
                    currentFragment = new RankingListControlFragment();
                }
                break;
            case "NewFollowFragment":
                if (currentFragment == null){
                    currentFragment = new NewFollowFragment();
                }
                break;
            case "FoundFragment":
                if (currentFragment == null){
                    currentFragment = new FoundFragment();
                }
                break;
            // The case label differs from the class name: callers must send
            // "GuardianRankingFragment", and that string is also the tag.
            case "GuardianRankingFragment":
                if (currentFragment == null){
                    currentFragment = GuardianRankingControlFragment.newInstance(fragmentData);
                }
                break;
            // This fragment takes the Serializable "chatlist" extra rather than the string data.
            case "FullScreenChatFragment":
                if (currentFragment == null){
                    currentFragment = FullScreenChatFragment.newInstance(chatlist);
                }
                break;
            case "OfficialNoticeFragment":
                if (currentFragment == null){
                    currentFragment = new OfficialNoticeFragment();
                }
                break;
            case "ActiveFragment":
                if (currentFragment == null){
                    currentFragment = new ActiveFragment();
                }
                break;
            // Only this fragment receives both fragmentData and fragmentType.
            case "FamilyAnchorListFragment":
                if (currentFragment == null) {
                    currentFragment = FamilyAnchorListFragment.newInstance(fragmentData, fragmentType);
                }
                break;
            case "UserAgreementFragment":
                if (currentFragment == null){
                    currentFragment = new UserAgreementFragment();
                }
                break;
            case "NobilityControlFragment":
                if (currentFragment == null){
                    currentFragment = NobilityControlFragment.newInstance(fragmentData);
                }
                break;
            case "BindWeiChatFragment":
                if (currentFragment == null){
                    currentFragment = new BindWeiChatFragment();
                }
                break;
            default:
                break;
        }

        // A restored fragment is already added, so the transaction is skipped to avoid adding it
        // twice.
        if (!currentFragment.isAdded()) {
            showFragment(fragmentName);
        }
    }

    /**
     * Adds currentFragment under the given tag, which onCreate's findFragmentByTag relies on after
     * recreation; if it is already added, the same transaction hides it instead.
     */
    private void showFragment(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (!currentFragment.isAdded()) {
            ft.add(R.id.contentFrame, currentFragment, tag).show(currentFragment);
        } else {
            ft.hide(currentFragment);
        }
        // commitAllowingStateLoss commits even after the activity state is saved, at the cost that
        // this transaction may be missing if that state is later restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded by hand only to NobilityControlFragment; other hosted fragments do
        // not receive them through this override.
        if(fragmentName.equals("NobilityControlFragment")){
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // NewFollowFragment gets exitPage called before the default back handling in
            // super.onKeyDown runs.
            if(fragmentName.equals("NewFollowFragment")){
                ((NewFollowFragment)currentFragment).exitPage();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
