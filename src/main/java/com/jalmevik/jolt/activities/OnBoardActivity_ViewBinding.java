/*
 * Connects OnBoardActivity to its layout. The constructor finds the tutorial pager, the next and
 * back buttons and three indicator images, and assigns them to the activity's fields. Both buttons
 * send taps through debouncing listeners to the same onClick method, which receives the tapped
 * view so it can tell them apart. unbind nulls the fields, detaches both listeners, and throws if
 * called a second time.
 */
package com.jalmevik.jolt.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalmevik.jolt.R;

public class OnBoardActivity_ViewBinding implements Unbinder {
  private OnBoardActivity target;

  private View nextView;

  private View backView;

  @UiThread
  public OnBoardActivity_ViewBinding(OnBoardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OnBoardActivity_ViewBinding(final OnBoardActivity target, View source) {
    this.target = target;

    View view;
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager_tutorial, "field 'mPager'", ViewPager.class);
    // Throws if tutorial_next is absent from the layout. The view is then cast to Button for
    // mButtonNext and also kept in nextView for unbind.
    view = Utils.findRequiredView(source, R.id.tutorial_next, "field 'mButtonNext' and method 'onClick'");
    target.mButtonNext = Utils.castView(view, R.id.tutorial_next, "field 'mButtonNext'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is passed through, so the activity's onClick can compare its id against
        // tutorial_next and tutorial_back.
        target.onClick(p0);
      }
    });
    // The same steps as for the next button, applied to tutorial_back; both views share the one
    // onClick handler.
    view = Utils.findRequiredView(source, R.id.tutorial_back, "field 'mButtonBack' and method 'onClick'");
    target.mButtonBack = Utils.castView(view, R.id.tutorial_back, "field 'mButtonBack'", Button.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Three images in id order, so mIndicators[i] matches intro_indicator_i for i from 0 to 2.
    target.mIndicators = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.intro_indicator_0, "field 'mIndicators'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.intro_indicator_1, "field 'mIndicators'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.intro_indicator_2, "field 'mIndicators'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    OnBoardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mButtonNext = null;
    target.mButtonBack = null;
    target.mIndicators = null;

    // Both listeners are removed so neither view keeps a reference to the activity.
    nextView.setOnClickListener(null);
    nextView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
