package com.lanlazo.misnap.example;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlazo.misnap.core.MiSnapSettings.Nfc.Advanced.DocType;
import com.lanlazo.misnap.core.Mrz;
import com.lanlazo.misnap.workflow.R;
import com.lanlazo.misnap.workflow.binding.CaptureBinding;
import com.lanlazo.misnap.workflow.binding.NfcResourceMapper;
import com.lanlazo.misnap.workflow.binding.ProgressIndicatorBinding;
import com.lanlazo.misnap.workflow.binding.VoicePhraseListItemBinding;
import com.lanlazo.misnap.workflow.fragment.NfcReaderFragment;

/** Example: a capture screen's use of the view bindings and the NFC resource mapper. */
public final class MiSnapBindingsExample {
    private MiSnapBindingsExample() {}

    /** The voice-capture screen, asking the user to say the phrase. */
    public static CaptureBinding voiceCapture(LayoutInflater inflater, ViewGroup parent, String phrase) {
        CaptureBinding binding = CaptureBinding.bind(inflater.inflate(R.layout.misnap_capture, parent, false));
        binding.phraseForPronouncingTextView.setText(phrase);
        binding.tryAgainButton.setOnClickListener(v -> binding.failoverGroup.setVisibility(View.GONE));
        return binding;
    }

    public static ProgressIndicatorBinding progress(LayoutInflater inflater, ViewGroup parent, String label) {
        ProgressIndicatorBinding binding =
                ProgressIndicatorBinding.bind(inflater.inflate(R.layout.misnap_progress_indicator, parent, false));
        binding.progressIndicatorLabel.setText(label);
        return binding;
    }

    /** Adds one row to the list for each phrase. */
    public static void phraseList(LayoutInflater inflater, ViewGroup list, String... phrases) {
        for (String phrase : phrases) {
            VoicePhraseListItemBinding.inflate(inflater, list, true).textView.setText(phrase);
        }
    }

    /** Shows where to hold the phone to read the document's chip, at the given stage. */
    public static void nfcReading(TextView text, ImageView animation, DocType docType, Mrz mrz,
            NfcReaderFragment.Stage stage) {
        Context context = text.getContext();
        int instruction = NfcResourceMapper.getInstructionId(context, docType, mrz);
        if (instruction != 0) {
            text.setText(instruction);
        }
        int animationId = NfcResourceMapper.getAnimationId(context, docType, mrz, stage);
        if (animationId != 0) {
            animation.setImageResource(animationId);
        }
    }
}
