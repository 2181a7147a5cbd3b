package emoji.keyboard.searchbox.ui;

import android.view.View;

/**
 * Told when a trending view has new content to show.
 */
public interface WebViewListener {

    void onTrendingUpdated(View view);

    void onContentChanged(View view);
}
