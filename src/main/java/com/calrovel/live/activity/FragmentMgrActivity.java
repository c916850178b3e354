/*
 * Maps a page name from the launching intent to a new fragment, a title string and an optional
 * action string. It then builds the toolbar from those and adds the fragment to the content frame,
 * using the page name as the fragment's tag. The toolbar action goes through submit, which chooses
 * the call by the fragment's class. After a restore, the fragment already held by the manager
 * replaces the one just built, so currentFragment points at the fragment on screen.
 */
package com.calrovel.live.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.calrovel.live.R;
import com.calrovel.live.fragment.BlackListMgrFragmnet;
import com.calrovel.live.fragment.BoundAnchorFragment;
import com.calrovel.live.fragment.EditInfoFragment;
import com.calrovel.live.fragment.EditNameFargment;
import com.calrovel.live.fragment.FeedbackFragment;
import com.calrovel.live.fragment.GiftDeductFragment;
import com.calrovel.live.fragment.InviteAnchorFragment;
import com.calrovel.live.fragment.LiveRoomManagerFragment;
import com.calrovel.live.fragment.ManagerFragment;
import com.calrovel.live.fragment.OfficialActingFragment;
import com.calrovel.live.fragment.RelatedDataQueryFragment;
import com.calrovel.live.fragment.SettingFragment;

/**
 * Hosts one management fragment, chosen by the "FRAGMENTNAME" extra, under a toolbar with a back
 * arrow and the page title. "type" (RelatedDataQueryFragment) and "fragmentData" (the room uid of
 * ManagerFragment1..3) are optional extras. Pages that edit something get a submit action in the
 * toolbar.
 */
public class FragmentMgrActivity extends BaseActivity {

    private Fragment currentFragment;

    /**
     * Also serves as the fragment's tag, so each name, ManagerFragment1 to 3 included, gets its
     * own entry.
     */
    private String fragmentName;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_mgr);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        fragmentName = getIntent().getStringExtra("FRAGMENTNAME");
        // Both extras are read for every page but passed on only by the pages that take them;
        // either may be null.
        String type = getIntent().getStringExtra("type");
        String fragmentData = getIntent().getStringExtra("fragmentData");

        // Both hold string resource ids; action stays 0 for pages with nothing to submit.
        int title = 0;
        int action = 0;
        // A switch on a null String throws, so a missing extra skips the switch and reaches the
        // finish below.
        if (fragmentName != null) {
            switch (fragmentName) {
                case "SettingFragment":
                    currentFragment = new SettingFragment();
                    title = R.string.fma_title_setting;
                    break;
                case "FeedbackFragment":
                    currentFragment = new FeedbackFragment();
                    title = R.string.fma_title_feedback;
                    action = R.string.fma_action_submit;
                    break;
                case "EditInfoFragment":
                    currentFragment = new EditInfoFragment();
                    title = R.string.fma_title_edit_info;
                    action = R.string.fma_action_save;
                    break;
                // 1 edits the nickname, 2 the signature.
                case "EditNameFargment":
                    currentFragment = EditNameFargment.newInstance(1);
                    title = R.string.fma_title_edit_name;
                    action = R.string.fma_action_save;
                    break;
                // Example: "EditNameFargment1" gives newInstance(2), the signature title and the
                // save action, so the toolbar shows save and submit() takes the EditNameFargment
                // branch.
                case "EditNameFargment1":
                    currentFragment = EditNameFargment.newInstance(2);
                    title = R.string.fma_title_edit_sign;
                    action = R.string.fma_action_save;
                    break;
                case "OfficialActingFragmnet":
                    currentFragment = new OfficialActingFragment();
                    title = R.string.fma_title_official_acting;
                    break;
                case "LiveRoomManagerFragment":
                    currentFragment = new LiveRoomManagerFragment();
                    title = R.string.fma_title_live_room_manager;
                    break;
                case "BlackListMgrFragmnet":
                    currentFragment = new BlackListMgrFragmnet();
                    title = R.string.fma_title_blacklist;
                    break;
                case "BoundAnchorFragment":
                    currentFragment = new BoundAnchorFragment();
                    title = R.string.fma_title_bound_anchor;
                    break;
                case "InviteAnchorFragment":
                    currentFragment = new InviteAnchorFragment();
                    title = R.string.fma_title_invite_anchor;
                    break;
                case "GiftDeductFragment":
                    currentFragment = new GiftDeductFragment();
                    title = R.string.fma_title_gift_deduct;
                    break;
                // "type" is "1" attendance, "2" fans growth, "3" visitors or "4" shares.
                case "RelatedDataQueryFragment":
                    // type is passed as given, which is null when the extra is absent.
                    currentFragment = RelatedDataQueryFragment.newInstance(type);
                    title = R.string.fma_title_related_data;
                    break;
                // The suffix is the list ManagerFragment shows for room fragmentData: 1 the
                // audience blacklist, 2 muted users, 3 the room's managers.
                case "ManagerFragment1":
                    currentFragment = ManagerFragment.newInstance(1, fragmentData);
                    title = R.string.fma_title_manager_blacklist;
                    break;
                case "ManagerFragment2":
                    currentFragment = ManagerFragment.newInstance(2, fragmentData);
                    title = R.string.fma_title_manager_muted;
                    break;
                case "ManagerFragment3":
                    currentFragment = ManagerFragment.newInstance(3, fragmentData);
                    title = R.string.fma_title_manager_admins;
                    break;
                default:
                    break;
            }
        }
        // An unknown or missing name has nothing to show.
        if (currentFragment == null) {
            finish();
            return;
        }

        // Reached only with a page to show, and every page in the switch has set a title by then.
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // The back arrow closes the whole screen, not just the fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Pages with nothing to submit get no menu item and no listener.
        if (action != 0) {
            // add(int) takes the string resource id as the item title; SHOW_AS_ACTION_ALWAYS keeps
            // the item on the bar instead of in the overflow menu.
            toolbar.getMenu().add(action).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                // Any click means submit, since only one item is ever added; returning true marks
                // the click as handled.
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    submit();
                    return true;
                }
            });
        }

        // Restored state already holds the fragment under its name.
        if (getSupportFragmentManager().findFragmentByTag(fragmentName) == null) {
            // commitAllowingStateLoss does not throw if the state was already saved, but in that
            // case the add may be missing after a restore.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.contentFrame, currentFragment, fragmentName)
                    .commitAllowingStateLoss();
        } else {
            // The fragment built in the switch is dropped, because the restored one is the one
            // submit() must reach.
            currentFragment = getSupportFragmentManager().findFragmentByTag(fragmentName);
        }
    }

    /**
     * The toolbar action: hands the page's input to its own submit call.
     */
    private void submit() {
        // Only the three pages given an action reach here, and if none of the branches matches,
        // nothing happens. EditNameFargment covers both the nickname page and the signature page.
        if (currentFragment instanceof EditInfoFragment) {
            ((EditInfoFragment) currentFragment).submitProfile();
        } else if (currentFragment instanceof EditNameFargment) {
            ((EditNameFargment) currentFragment).submit();
        } else if (currentFragment instanceof FeedbackFragment) {
            ((FeedbackFragment) currentFragment).submitFeedback();
        }
    }
}
