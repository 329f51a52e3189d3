/* Stand-in for the Ada embed SDK's chat screen (not served here): shows which chat it was opened for. */
package support.ada.embed.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import support.ada.embed.widget.AdaEmbedView;

public class AdaEmbedActivity extends Activity {
    public static final String EXTRA_SETTINGS = "EXTRA_SETTINGS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdaEmbedView.Settings settings = (AdaEmbedView.Settings) getIntent().getSerializableExtra(EXTRA_SETTINGS);
        TextView chat = new TextView(this);
        chat.setText(settings == null ? "Chat unavailable" : "Chat: " + settings.handle + " (" + settings.language + ")");
        setContentView(chat);
    }
}
