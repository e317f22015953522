package feedback;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.oneplus.calculator.R;

/**
 * Stand-in for the help and feedback page, a separate program that no registry serves. It is a
 * plain page with its title and a line saying that the feedback service is not part of this build.
 */
public class FeedbackActivity extends Activity {
    public static final String EXTRA_MODE = "feedback_mode";
    public static final String EXTRA_VOICE_ENABLED = "feedback_voice_enabled";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FeedbackActivity", "mode " + getIntent().getIntExtra(EXTRA_MODE, -1)
                + ", voice " + getIntent().getBooleanExtra(EXTRA_VOICE_ENABLED, false));
        setTitle(R.string.help_feedback);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.feedback_stand_in);
        setContentView(text);
    }
}
