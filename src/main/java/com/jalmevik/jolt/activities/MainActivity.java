/*
 * Sets up the views and the Facebook callback in onCreate, in an order each step depends on: the
 * SDK is initialized before inflation, ButterKnife binds before the pager and button are used, and
 * the CallbackManager exists before any result can arrive. Facebook's login screen answers through
 * onActivityResult into that manager, which then calls the registered callback. The Slack button
 * only opens a URL and gets no answer back in this activity. onDestroy releases the ButterKnife
 * binding.
 */
package com.jalmevik.jolt.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.jalmevik.jolt.R;
import com.jalmevik.jolt.fragments.TextPageFragment;
import com.jalmevik.jolt.utils.JoltPreferences;

/**
 * The app's start: an intro pager, and sign-in with Facebook or Slack. A Facebook sign-in stores
 * the Facebook user id and opens LoggedInActivity.
 */
public class MainActivity extends AppCompatActivity {

    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * ButterKnife fills these in onCreate; they are null before bind and are cleared by unbind in
     * onDestroy.
     */
    @BindView(R.id.facebook_login_button) LoginButton mFacebookButton;
    @BindView(R.id.pager_tutorial) ViewPager mPager;
    /**
     * Dots are matched to pages by index, so with more than four intro pages, the pages from index
     * 4 on select no dot.
     */
    @BindViews({
            R.id.intro_indicator_0,
            R.id.intro_indicator_1,
            R.id.intro_indicator_2,
            R.id.intro_indicator_3
    })
    ImageView[] mIndicators;

    /**
     * Returned by bind and used in onDestroy to release the bound views.
     */
    private Unbinder unbinder;
    /**
     * Created in onCreate before the callback is registered, because onActivityResult hands every
     * result to it.
     */
    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK must be initialized before the LoginButton in the layout is inflated.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_main);
        unbinder = ButterKnife.bind(this);

        // Read once and captured by the adapter, so its length is the page count and each entry is
        // one page's text.
        final String[] pages = getResources().getStringArray(R.array.intro_pages);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return TextPageFragment.newInstance(pages[position]);
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
        // onPageSelected does not fire for the page shown first, so its dot is set here.
        selectIndicator(mPager.getCurrentItem());

        mCallbackManager = CallbackManager.Factory.create();
        mFacebookButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only the user id from the access token is stored here, and this activity is not
                // finished, so Back from LoggedInActivity returns to it.
                JoltPreferences.setFacebookUserId(MainActivity.this, loginResult.getAccessToken().getUserId());
                startActivity(new Intent(MainActivity.this, LoggedInActivity.class));
                // Called right after startActivity, so it replaces the default animation for this
                // transition.
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }

            @Override
            public void onCancel() {
                Toast.makeText(MainActivity.this, "Facebook sign-in was cancelled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "Facebook sign-in failed", error);
                Toast.makeText(MainActivity.this, "Facebook sign-in failed, please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Indicator i shows as selected while page i shows.
     */
    private void selectIndicator(int position) {
        for (int i = 0; i < mIndicators.length; i++) {
            mIndicators[i].setSelected(i == position);
        }
    }

    @OnClick(R.id.slackLogin)
    void handleSlackLogin() {
        // Hands the URL to whatever app handles ACTION_VIEW, and no result comes back to this
        // activity.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.slack_signin_url))));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook's login screen answers here, and the callback manager hands it to the LoginButton.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Guarded so that onDestroy does not fail if bind never ran.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
