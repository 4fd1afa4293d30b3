/*
 * Connects MainActivity to its layout. The constructor finds the login button and the tutorial
 * pager and assigns them to the activity's fields. It routes taps on the slackLogin view to
 * handleSlackLogin through a debouncing listener, and collects four indicator images into
 * mIndicators. unbind clears all of these and the listener, and throws if called again.
 */
package com.jalmevik.jolt.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.jalmevik.jolt.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View slackLoginView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.mFacebookButton = Utils.findRequiredViewAsType(source, R.id.facebook_login_button, "field 'mFacebookButton'", LoginButton.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager_tutorial, "field 'mPager'", ViewPager.class);
    // The slackLogin view is not kept as a field on the activity; only this binding holds it, so
    // the listener can be removed later.
    view = Utils.findRequiredView(source, R.id.slackLogin, "method 'handleSlackLogin'");
    slackLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSlackLogin();
      }
    });
    // The array order follows the ids, indicator 0 to 3, so mIndicators[i] is the image for
    // intro_indicator_i. Any missing id throws.
    target.mIndicators = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.intro_indicator_0, "field 'mIndicators'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.intro_indicator_1, "field 'mIndicators'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.intro_indicator_2, "field 'mIndicators'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.intro_indicator_3, "field 'mIndicators'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // The target is nulled on the first call, so calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFacebookButton = null;
    target.mPager = null;
    target.mIndicators = null;

    slackLoginView.setOnClickListener(null);
    slackLoginView = null;
  }
}
