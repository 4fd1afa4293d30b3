/*
 * Connects LoggedInActivity to its layout. The constructor finds each required view by id, casts
 * it to the field's type and assigns it to the activity's fields. It also routes taps on
 * button_sync_data to handleSyncData through a debouncing listener. unbind nulls those fields,
 * detaches the listener, and may be called only once.
 */
package com.jalmevik.jolt.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalmevik.jolt.R;

public class LoggedInActivity_ViewBinding implements Unbinder {
  private LoggedInActivity target;

  private View syncDataView;

  @UiThread
  public LoggedInActivity_ViewBinding(LoggedInActivity target) {
    // The one-argument form searches the activity's whole window, starting at its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoggedInActivity_ViewBinding(final LoggedInActivity target, View source) {
    this.target = target;

    View view;
    target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.text_sync_title, "field 'mTextTitle'", TextView.class);
    target.mTextBody = Utils.findRequiredViewAsType(source, R.id.text_sync_body, "field 'mTextBody'", TextView.class);
    // Throws if the id is absent; the quoted text names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.button_sync_data, "field 'mButtonSync' and method 'handleSyncData'");
    target.mButtonSync = Utils.castView(view, R.id.button_sync_data, "field 'mButtonSync'", Button.class);
    // Kept so unbind can remove the click listener from the same view.
    syncDataView = view;
    // The debouncing listener lets rapid repeat taps within one main-thread cycle call
    // handleSyncData only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSyncData();
      }
    });
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress_syncing, "field 'mProgressView'", ProgressBar.class);
    target.mJoltBody = Utils.findRequiredViewAsType(source, R.id.image_jolt_body, "field 'mJoltBody'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoggedInActivity target = this.target;
    // A second unbind fails here because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextTitle = null;
    target.mTextBody = null;
    target.mButtonSync = null;
    target.mProgressView = null;
    target.mJoltBody = null;

    // Removing the listener stops its inner class from keeping a reference to the activity.
    syncDataView.setOnClickListener(null);
    syncDataView = null;
  }
}
