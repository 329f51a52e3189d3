/*
 * Binds the two views of the progress indicator layout, a ProgressBar and its label, under a
 * ConstraintLayout root. bind checks both by id in order and throws a NullPointerException naming
 * the first one missing; otherwise it returns a binding whose getRoot is the view passed in.
 */
package com.lanlazo.misnap.workflow.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;
import com.lanlazo.misnap.workflow.R;

@SuppressWarnings("all")
public final class ProgressIndicatorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressIndicator;

  @NonNull
  public final MaterialTextView progressIndicatorLabel;

  private ProgressIndicatorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressIndicator,
      @NonNull MaterialTextView progressIndicatorLabel) {
    this.rootView = rootView;
    this.progressIndicator = progressIndicator;
    this.progressIndicatorLabel = progressIndicatorLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressIndicatorBinding bind(@NonNull View rootView) {
    // Set before each lookup so the error path can name the id that failed, e.g. the label's
    // resource name when only the bar is present.
    int id;
    missingId: {
      id = R.id.progressIndicator;
      ProgressBar progressIndicator = rootView.findViewById(id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.progressIndicatorLabel;
      MaterialTextView progressIndicatorLabel = rootView.findViewById(id);
      if (progressIndicatorLabel == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a ConstraintLayout throws
      // ClassCastException after both lookups succeed.
      return new ProgressIndicatorBinding((ConstraintLayout) rootView, progressIndicator,
          progressIndicatorLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
