package emoji.keyboard.searchbox;

import android.content.Context;

/**
 * Settings of the search box, read from the app's context.
 */
public class Config {

    private final Context context;

    public Config(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
