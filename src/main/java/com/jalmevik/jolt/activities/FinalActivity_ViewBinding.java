/*
 * Connects FinalActivity's annotated fields and click handler to views from its window. Each
 * required view is looked up by id, cast to the field's type and stored on the activity, and seven
 * of them get a debouncing click listener that forwards to onGroupClicked. The constructor has to
 * run after setContentView, since the lookups read the decor view. unbind reverses all of this
 * once, nulling the fields and the listeners, and a second call throws IllegalStateException.
 */
package com.jalmevik.jolt.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalmevik.jolt.R;

public class FinalActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value marks the binding as already released.
   */
  private FinalActivity target;

  /**
   * Views that received a click listener are kept here so unbind can remove the listeners;
   * button_profile and group_sync have no activity field of their own.
   */
  private View buttonMessengerView;
  private View buttonMessenger2View;
  private View buttonSyncView;
  private View viewOverlayView;
  private View dismissButtonView;
  private View buttonProfileView;
  private View groupSyncView;

  @UiThread
  public FinalActivity_ViewBinding(FinalActivity target) {
    // The one-argument form binds against the whole window, so ids anywhere in the content view
    // resolve.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FinalActivity_ViewBinding(final FinalActivity target, View source) {
    this.target = target;

    View view;
    // The description strings name the field or method in the exception raised when the id is
    // missing from the layout or the view has a different type.
    target.mImageUser = Utils.findRequiredViewAsType(source, R.id.image_user, "field 'mImageUser'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.button_messenger, "field 'mButtonMessenger' and method 'onGroupClicked'");
    target.mButtonMessenger = Utils.castView(view, R.id.button_messenger, "field 'mButtonMessenger'", Button.class);
    buttonMessengerView = view;
    // The debouncing listener drops a click that arrives while an earlier debounced click is still
    // pending, so a fast double tap does not run onGroupClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGroupClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_messenger2, "field 'mButtonMessenger2' and method 'onGroupClicked'");
    target.mButtonMessenger2 = Utils.castView(view, R.id.button_messenger2, "field 'mButtonMessenger2'", Button.class);
    buttonMessenger2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGroupClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_sync, "field 'mButtonSync' and method 'onGroupClicked'");
    target.mButtonSync = Utils.castView(view, R.id.button_sync, "field 'mButtonSync'", ImageView.class);
    buttonSyncView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGroupClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_overlay, "field 'mViewOverlay' and method 'onGroupClicked'");
    target.mViewOverlay = Utils.castView(view, R.id.view_overlay, "field 'mViewOverlay'", ViewGroup.class);
    viewOverlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGroupClicked(p0);
      }
    });
    target.mCoachText = Utils.findRequiredViewAsType(source, R.id.coachText, "field 'mCoachText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.dismissButton, "field 'mDismissButton' and method 'onGroupClicked'");
    target.mDismissButton = Utils.castView(view, R.id.dismissButton, "field 'mDismissButton'", Button.class);
    dismissButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGroupClicked(p0);
      }
    });
    target.mTeamImage = Utils.findRequiredViewAsType(source, R.id.team_image, "field 'mTeamImage'", ImageView.class);
    // These two views have no field and are looked up only to receive the click listener.
    view = Utils.findRequiredView(source, R.id.button_profile, "method 'onGroupClicked'");
    buttonProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGroupClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.group_sync, "method 'onGroupClicked'");
    groupSyncView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGroupClicked(p0);
      }
    });
    // The list keeps the order of the @BindViews annotation: service, profile, sync, progress.
    target.labels = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.text_service, "field 'labels'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.text_profile, "field 'labels'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.text_sync, "field 'labels'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.text_progress, "field 'labels'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    FinalActivity target = this.target;
    // A second unbind fails fast instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the activity's view fields are null, which is why FinalActivity.syncProgress
    // checks mButtonSync before clearing its animation.
    target.mImageUser = null;
    target.mButtonMessenger = null;
    target.mButtonMessenger2 = null;
    target.mButtonSync = null;
    target.mViewOverlay = null;
    target.mCoachText = null;
    target.mDismissButton = null;
    target.mTeamImage = null;
    target.labels = null;

    // The listeners are removed because each anonymous listener holds the activity through the
    // captured target.
    buttonMessengerView.setOnClickListener(null);
    buttonMessengerView = null;
    buttonMessenger2View.setOnClickListener(null);
    buttonMessenger2View = null;
    buttonSyncView.setOnClickListener(null);
    buttonSyncView = null;
    viewOverlayView.setOnClickListener(null);
    viewOverlayView = null;
    dismissButtonView.setOnClickListener(null);
    dismissButtonView = null;
    buttonProfileView.setOnClickListener(null);
    buttonProfileView = null;
    groupSyncView.setOnClickListener(null);
    groupSyncView = null;
  }
}
