// Stand-in for the rate prompt's listener, which is not served here: told the rating once the user
// has rated; the default one opens the app's store page for a good rating.
package listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public interface PromptListener {
    PromptListener DEFAULT = (context, rating, positive) -> {
        if (positive) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    };

    void onRated(Context context, float rating, boolean positive);
}
