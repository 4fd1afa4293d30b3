package com.jalmevik.jolt.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalmevik.jolt.R;
import com.jalmevik.jolt.fragments.TextPageFragment;
import com.jalmevik.jolt.fragments.TutorialFirstFragment;
import com.jalmevik.jolt.utils.JoltPreferences;

/**
 * The tutorial that FinalActivity opens on the first visit. Next on the last page marks the
 * tutorial seen and closes it, which shows the home screen again.
 */
public class OnBoardActivity extends AppCompatActivity {

    @BindView(R.id.pager_tutorial) ViewPager mPager;
    @BindView(R.id.tutorial_next) Button mButtonNext;
    @BindView(R.id.tutorial_back) Button mButtonBack;
    @BindViews({
            R.id.intro_indicator_0,
            R.id.intro_indicator_1,
            R.id.intro_indicator_2
    })
    ImageView[] mIndicators;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);
        unbinder = ButterKnife.bind(this);

        // The first page has its own fragment; the others are a line of text each.
        final String[] pages = getResources().getStringArray(R.array.tutorial_pages);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new TutorialFirstFragment() : TextPageFragment.newInstance(pages[position - 1]);
            }

            @Override
            public int getCount() {
                return pages.length + 1;
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
        selectIndicator(mPager.getCurrentItem());
    }

    /**
     * Indicator i shows as selected while page i shows.
     */
    private void selectIndicator(int position) {
        for (int i = 0; i < mIndicators.length; i++) {
            mIndicators[i].setSelected(i == position);
        }
    }

    @OnClick({R.id.tutorial_next, R.id.tutorial_back})
    void onClick(View view) {
        int page = mPager.getCurrentItem();
        switch (view.getId()) {
            case R.id.tutorial_next:
                if (page == mPager.getAdapter().getCount() - 1) {
                    JoltPreferences.setSeenTutorial(this);
                    finish();
                } else {
                    mPager.setCurrentItem(page + 1);
                }
                break;
            case R.id.tutorial_back:
                // The pager keeps the first page when asked for the one before it.
                mPager.setCurrentItem(page - 1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
