/*
 * Wraps one list item layout: a FrameLayout root holding a single text view. inflate builds the
 * layout and hands it to bind, which checks for the text view and throws a NullPointerException
 * naming its id if it is missing.
 */
package com.lanlazo.misnap.workflow.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;
import com.lanlazo.misnap.workflow.R;

@SuppressWarnings("all")
public final class VoicePhraseListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialTextView textView;

  private VoicePhraseListItemBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialTextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VoicePhraseListItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still uses parent to produce matching layout params; the
    // view is added separately only when attachToParent is true, and a RecyclerView adapter must
    // pass false since the list attaches item views itself.
    View root = inflater.inflate(R.layout.misnap_voice_phrase_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VoicePhraseListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.textView;
      MaterialTextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new VoicePhraseListItemBinding((FrameLayout) rootView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
