/*
 * Holds typed references to the views of the capture screen layout, whose root is a
 * ConstraintLayout. bind looks up each child by resource id, stopping at the first required view
 * that is missing and throwing a NullPointerException that names its resource; otherwise it passes
 * every view to the private constructor in one call. The fields are final, so a binding is built
 * once per inflated view tree and its references stay fixed for that tree. getRoot returns the
 * same root that bind received.
 */
package com.lanlazo.misnap.workflow.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.lanlazo.misnap.workflow.R;
import com.lanlazo.misnap.workflow.view.ProgressTrackerView;
import com.lanlazo.misnap.workflow.view.VisualizerView;

/**
 * Suppresses all lint and compiler warnings for this class.
 */
@SuppressWarnings("all")
public final class CaptureBinding implements ViewBinding {
  /**
   * The view passed to bind, exposed through getRoot as the ViewBinding root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The view fields are public and final, assigned once from the lookups in bind.
   */
  @NonNull
  public final Group captureGroup;

  /**
   * Same object as rootView: bind fills it by casting the root itself rather than by an id lookup.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final Guideline centerContentLowerBound;

  @NonNull
  public final Guideline centerContentUpperBound;

  @NonNull
  public final Group failoverGroup;

  @NonNull
  public final LinearLayoutCompat failoverLayout;

  @NonNull
  public final MaterialTextView failoverTextView;

  @NonNull
  public final Guideline guidelineBottomContent;

  @NonNull
  public final Guideline guidelineEndContent;

  @NonNull
  public final Guideline guidelineStartContent;

  @NonNull
  public final Guideline guidelineTopContent;

  @NonNull
  public final AppCompatImageView helpButton;

  @NonNull
  public final TextView messageAboutPhraseTextView;

  @NonNull
  public final MaterialButton needHelpButton;

  @NonNull
  public final TextView phraseForPronouncingTextView;

  @NonNull
  public final ProgressTrackerView progressTrackerView;

  @NonNull
  public final Guideline progressTrackerViewLowerBound;

  @NonNull
  public final Guideline progressTrackerViewUpperBound;

  @NonNull
  public final MaterialButton skipButton;

  @NonNull
  public final Guideline textUpperBound;

  @NonNull
  public final MaterialButton tryAgainButton;

  @NonNull
  public final VisualizerView visualizer;

  /**
   * Private so instances come only from bind; the argument order must match the call in bind
   * exactly, since many arguments share the Guideline or MaterialButton type and a swapped pair
   * would still compile.
   */
  private CaptureBinding(@NonNull ConstraintLayout rootView, @NonNull Group captureGroup,
      @NonNull ConstraintLayout layout, @NonNull Guideline centerContentLowerBound,
      @NonNull Guideline centerContentUpperBound, @NonNull Group failoverGroup,
      @NonNull LinearLayoutCompat failoverLayout, @NonNull MaterialTextView failoverTextView,
      @NonNull Guideline guidelineBottomContent, @NonNull Guideline guidelineEndContent,
      @NonNull Guideline guidelineStartContent, @NonNull Guideline guidelineTopContent,
      @NonNull AppCompatImageView helpButton, @NonNull TextView messageAboutPhraseTextView,
      @NonNull MaterialButton needHelpButton, @NonNull TextView phraseForPronouncingTextView,
      @NonNull ProgressTrackerView progressTrackerView,
      @NonNull Guideline progressTrackerViewLowerBound,
      @NonNull Guideline progressTrackerViewUpperBound, @NonNull MaterialButton skipButton,
      @NonNull Guideline textUpperBound, @NonNull MaterialButton tryAgainButton,
      @NonNull VisualizerView visualizer) {
    this.rootView = rootView;
    this.captureGroup = captureGroup;
    this.layout = layout;
    this.centerContentLowerBound = centerContentLowerBound;
    this.centerContentUpperBound = centerContentUpperBound;
    this.failoverGroup = failoverGroup;
    this.failoverLayout = failoverLayout;
    this.failoverTextView = failoverTextView;
    this.guidelineBottomContent = guidelineBottomContent;
    this.guidelineEndContent = guidelineEndContent;
    this.guidelineStartContent = guidelineStartContent;
    this.guidelineTopContent = guidelineTopContent;
    this.helpButton = helpButton;
    this.messageAboutPhraseTextView = messageAboutPhraseTextView;
    this.needHelpButton = needHelpButton;
    this.phraseForPronouncingTextView = phraseForPronouncingTextView;
    this.progressTrackerView = progressTrackerView;
    this.progressTrackerViewLowerBound = progressTrackerViewLowerBound;
    this.progressTrackerViewUpperBound = progressTrackerViewUpperBound;
    this.skipButton = skipButton;
    this.textUpperBound = textUpperBound;
    this.tryAgainButton = tryAgainButton;
    this.visualizer = visualizer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Expects the root of the inflated capture layout, not a parent of it, since the root itself is
   * cast to ConstraintLayout.
   */
  @NonNull
  public static CaptureBinding bind(@NonNull View rootView) {
    // Each checked lookup stores its resource id here first, so after a break it names the view
    // that was missing; for example, if helpButton is absent the message ends with the helpButton
    // resource name.
    int id;
    // Labeled block: break missingId jumps past the return to the error path at the end, which
    // avoids nesting every check.
    missingId: {
      id = R.id.captureGroup;
      // findViewById searches the root and all its descendants, so these views may sit at any
      // depth of the layout.
      Group captureGroup = rootView.findViewById(id);
      if (captureGroup == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout, before any later lookup
      // runs.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.centerContentLowerBound;
      Guideline centerContentLowerBound = rootView.findViewById(id);
      if (centerContentLowerBound == null) {
        break missingId;
      }

      id = R.id.centerContentUpperBound;
      Guideline centerContentUpperBound = rootView.findViewById(id);
      if (centerContentUpperBound == null) {
        break missingId;
      }

      id = R.id.failoverGroup;
      Group failoverGroup = rootView.findViewById(id);
      if (failoverGroup == null) {
        break missingId;
      }

      id = R.id.failoverLayout;
      LinearLayoutCompat failoverLayout = rootView.findViewById(id);
      if (failoverLayout == null) {
        break missingId;
      }

      id = R.id.failoverTextView;
      MaterialTextView failoverTextView = rootView.findViewById(id);
      if (failoverTextView == null) {
        break missingId;
      }

      id = R.id.guidelineBottomContent;
      Guideline guidelineBottomContent = rootView.findViewById(id);
      if (guidelineBottomContent == null) {
        break missingId;
      }

      id = R.id.guidelineEndContent;
      Guideline guidelineEndContent = rootView.findViewById(id);
      if (guidelineEndContent == null) {
        break missingId;
      }

      id = R.id.guidelineStartContent;
      Guideline guidelineStartContent = rootView.findViewById(id);
      if (guidelineStartContent == null) {
        break missingId;
      }

      Guideline guidelineTopContent = rootView.findViewById(R.id.guidelineTopContent);

      id = R.id.helpButton;
      AppCompatImageView helpButton = rootView.findViewById(id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.messageAboutPhraseTextView;
      TextView messageAboutPhraseTextView = rootView.findViewById(id);
      if (messageAboutPhraseTextView == null) {
        break missingId;
      }

      id = R.id.needHelpButton;
      MaterialButton needHelpButton = rootView.findViewById(id);
      if (needHelpButton == null) {
        break missingId;
      }

      id = R.id.phraseForPronouncingTextView;
      TextView phraseForPronouncingTextView = rootView.findViewById(id);
      if (phraseForPronouncingTextView == null) {
        break missingId;
      }

      id = R.id.progressTrackerView;
      ProgressTrackerView progressTrackerView = rootView.findViewById(id);
      if (progressTrackerView == null) {
        break missingId;
      }

      id = R.id.progressTrackerViewLowerBound;
      Guideline progressTrackerViewLowerBound = rootView.findViewById(id);
      if (progressTrackerViewLowerBound == null) {
        break missingId;
      }

      id = R.id.progressTrackerViewUpperBound;
      Guideline progressTrackerViewUpperBound = rootView.findViewById(id);
      if (progressTrackerViewUpperBound == null) {
        break missingId;
      }

      id = R.id.skipButton;
      MaterialButton skipButton = rootView.findViewById(id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.textUpperBound;
      Guideline textUpperBound = rootView.findViewById(id);
      if (textUpperBound == null) {
        break missingId;
      }

      id = R.id.tryAgainButton;
      MaterialButton tryAgainButton = rootView.findViewById(id);
      if (tryAgainButton == null) {
        break missingId;
      }

      id = R.id.visualizer;
      // VisualizerView and ProgressTrackerView are custom views; the layout must declare them with
      // these classes or the assignment fails with ClassCastException.
      VisualizerView visualizer = rootView.findViewById(id);
      if (visualizer == null) {
        break missingId;
      }

      // Reached only when every checked lookup found its view; the root is cast again for the
      // rootView argument.
      return new CaptureBinding((ConstraintLayout) rootView, captureGroup, layout,
          centerContentLowerBound, centerContentUpperBound, failoverGroup, failoverLayout,
          failoverTextView, guidelineBottomContent, guidelineEndContent, guidelineStartContent,
          guidelineTopContent, helpButton, messageAboutPhraseTextView, needHelpButton,
          phraseForPronouncingTextView, progressTrackerView, progressTrackerViewLowerBound,
          progressTrackerViewUpperBound, skipButton, textUpperBound, tryAgainButton, visualizer);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException carrying the resource name, so a layout
    // that drops or renames a required id fails here at bind time rather than later on first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
