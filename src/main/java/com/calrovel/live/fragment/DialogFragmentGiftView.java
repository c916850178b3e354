/*
 * Shows App.gifts as pages of up to pageSize cells in a ViewPager, with one dot per page below it
 * that marks the page in view. initPages builds one GridView per page, with an adapter given the
 * page number and size, then initDots adds the dots and a page listener that moves the selected
 * dot and updates currentPage. A tap on a cell maps the page and position back into App.gifts and
 * toasts that gift's name.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calrovel.live.R;
import com.calrovel.live.adapter.GridViewAdapter;
import com.calrovel.live.adapter.ViewPagerAdapter;
import com.calrovel.live.application.App;

import java.util.ArrayList;
import java.util.List;

public class DialogFragmentGiftView extends Fragment {

    @InjectView(R.id.packback_viewpager)
    ViewPager mPager;

    private List<GridView> pages;  //gridView列表
    private int pageCount;         //viewpager的标志位数

    /**
     * Gifts per page; both the page count and the cell-to-gift index arithmetic use it.
     */
    private int pageSize = 10;
    /**
     * The page in view, changed only by onPageSelected and used to turn a cell position into a
     * gift index.
     */
    private int currentPage = 0;

    @InjectView(R.id.ll_dot)
    LinearLayout mLlDot;

    private LayoutInflater inflater;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the layout takes its params from container but is not added to
        // it; the call returns the inflated root.
        View view=inflater.inflate(R.layout.fragment_gift_view, container, false);
        ButterKnife.inject(this,view);
        initPages(inflater);
        return view;
    }


    /**
     * 初始化gridView列表
     */
    private void initPages(LayoutInflater inflater) {
        this.inflater = inflater;
        // Rounds up so a partial last page counts, e.g. 23 gifts with pageSize 10 give ceil(2.3) =
        // 3 pages; no gifts give 0 pages.
        pageCount = (int) Math.ceil(App.gifts.size() * 1.0 / pageSize);
        pages = new ArrayList<GridView>();
        for (int i = 0; i < pageCount; i++) {
            // mPager only supplies layout params; attachToRoot false leaves it to ViewPagerAdapter
            // to add the page.
            GridView gv = (GridView) inflater.inflate(R.layout.gridview, mPager, false);
            GridViewAdapter gvAdapter = new GridViewAdapter(getContext(), App.gifts, i, pageSize);
            gv.setAdapter(gvAdapter);
            pages.add(gv);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Uses currentPage rather than i and relies on the page listener to keep it
                    // current, e.g. page 2, position 3 gives 2 * 10 + 3 = 23.
                    int index = currentPage * pageSize + position;
                    Toast.makeText(getActivity(), App.gifts.get(index).getName(), Toast.LENGTH_SHORT).show();
                }
            });
        }
        mPager.setAdapter(new ViewPagerAdapter(pages));
        initDots();
    }

    /**
     * 初始化标示点
     */
    public void initDots() {
        for (int i = 0; i < pageCount; i++) {
            mLlDot.addView(inflater.inflate(R.layout.dot, null));
        }
        // Needs at least one page: with zero gifts there is no child at index 0.
        mLlDot.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Unmarks the old page's dot before marking the new one; both indexes are valid
                // because there is exactly one dot per page.
                mLlDot.getChildAt(currentPage).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);
                mLlDot.getChildAt(i).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        // Drops the GridView list along with the view, since initPages rebuilds it on the next
        // onCreateView.
        if (pages != null) {
            pages = null;
        }

    }
}
