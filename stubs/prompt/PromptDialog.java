// Stand-in for the rate prompt, which is not served here (the served rating dialog needs the old
// support library): it counts the sessions and, at the given one, asks for a star rating; a
// rating at or above the threshold counts as positive.
package prompt;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import listeners.PromptListener;

public class PromptDialog {
    private final Context context;
    private final Builder builder;

    public PromptDialog(Context context, Builder builder) {
        this.context = context;
        this.builder = builder;
    }

    public void show() {
        SharedPreferences preferences = context.getSharedPreferences("prompt", Context.MODE_PRIVATE);
        int session = preferences.getInt("sessions", 0) + 1;
        preferences.edit().putInt("sessions", session).apply();
        if (session != builder.sessions) return;
        RatingBar stars = new RatingBar(context);
        stars.setNumStars(5);
        stars.setStepSize(1f);
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setView(stars)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    float rating = stars.getRating();
                    if (builder.listener != null) {
                        builder.listener.onRated(context, rating, rating >= builder.threshold);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        public float threshold;
        public int sessions;
        public PromptListener listener;

        public Builder(Context context) {
        }
    }
}
