/*
 * Robolectric tests for MainActivity, the login screen. setUp builds a fresh activity and clears
 * Facebook's current token. The tests check the intro pager's indicators, the Slack sign-in link,
 * and both outcomes of the Facebook login flow. openFacebookLogin clicks the Facebook button and
 * returns the login request it started, so a result can be fed back through receiveResult.
 */
package com.jalmevik.jolt.activities;

import static com.jalmevik.jolt.Host.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.jalmevik.jolt.R;
import com.jalmevik.jolt.utils.JoltPreferences;

import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        // The activity is built before the token is cleared, so clearing it affects only what
        // later clicks see.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The SDK keeps the token of an earlier test's login.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void introPagerSelectsTheIndicatorOfThePageShown() {
        assertEquals(4, activity.mPager.getAdapter().getCount());
        // Walking from page 3 down to 0 makes every setCurrentItem call change the page, including
        // the last one back to page 0, where the pager starts.
        for (int page = 3; page >= 0; page--) {
            activity.mPager.setCurrentItem(page);
            for (int i = 0; i < 4; i++) {
                // Only the indicator of the page shown is selected; for page 2, indicators 0, 1
                // and 3 must be unselected.
                assertEquals(i == page, activity.mIndicators[i].isSelected());
            }
        }
    }

    @Test
    public void facebookLoginStoresTheUserIdAndOpensLoggedInActivity() throws Exception {
        ShadowActivity.IntentForResult login = openFacebookLogin();
        // Facebook's login screen answers with a token for a user id that the run makes up.
        Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("token", FacebookSdk.getApplicationId(), "4242",
                Collections.singleton("public_profile"), null, null, null, null, null);
        // createTokenResult is not public, so it is reached by reflection and made accessible
        // before it is invoked.
        Method createTokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        createTokenResult.setAccessible(true);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result",
                (Parcelable) createTokenResult.invoke(null, request, token));

        // receiveResult delivers the result to the activity request matching login.intent, as if
        // Facebook's screen had answered.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, result);

        assertEquals("4242", JoltPreferences.getFacebookUserId(activity));
        assertEquals(LoggedInActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledFacebookLoginShowsAToastAndStoresNothing() {
        ShadowActivity.IntentForResult login = openFacebookLogin();

        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);

        assertEquals("Facebook sign-in was cancelled", ShadowToast.getTextOfLatestToast());
        // A cancelled login leaves the stored Facebook id empty.
        assertEquals("", JoltPreferences.getFacebookUserId(activity));
    }

    @Test
    public void slackLoginOpensSlacksSignInPage() {
        click(activity.findViewById(R.id.slackLogin));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.slack_signin_url), intent.getDataString());
    }

    private ShadowActivity.IntentForResult openFacebookLogin() {
        // The button is clicked directly; the click must start FacebookActivity for a result.
        activity.mFacebookButton.performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        return login;
    }
}
