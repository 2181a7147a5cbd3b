package emoji.keyboard.searchbox;

import android.os.Bundle;

/**
 * The search screen the keyboard and the notifications open. When it is started without the
 * search screen's settings (as they all start it), it opens with the web, image and video tabs
 * and the suggestions shown.
 */
public class SearchActivity extends com.yahoo.search.yhssdk.ui.view.SearchActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("verticals")) {
            getIntent().putExtras(new IntentBuilder().launchWithSuggestions(true).buildIntent(this));
        }
        super.onCreate(savedInstanceState);
    }
}
