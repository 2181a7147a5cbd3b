package emoji.keyboard.searchbox;

import android.os.Bundle;

import com.yahoo.search.yhssdk.data.share.ImageSearchResult;
import com.yahoo.search.yhssdk.data.share.VideoSearchResult;
import com.yahoo.search.yhssdk.data.share.WebSearchResult;
import com.yahoo.search.yhssdk.interfaces.ISearchResultClickListener;
import com.yahoo.search.yhssdk.util.SdkUtils;

/**
 * The search screen the keyboard and the notifications open. When it is started without the
 * search screen's settings (as they all start it), it opens with the web, image and video tabs
 * and the suggestions shown; results open in the in-app web preview.
 */
public class SearchActivity extends com.yahoo.search.yhssdk.ui.view.SearchActivity
        implements ISearchResultClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("verticals")) {
            getIntent().putExtras(new IntentBuilder().launchWithSuggestions(true)
                    .setSearchResultClickListener(this).buildIntent(this));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWebResultClicked(WebSearchResult result) {
        SdkUtils.openWebPreview(this, result.getUrl());
    }

    @Override
    public void onImageResultClicked(ImageSearchResult result) {
        SdkUtils.openWebPreview(this, result.getPhotoUrl());
    }

    @Override
    public void onVideoResultClicked(VideoSearchResult result) {
        SdkUtils.openWebPreview(this, result.getUrl());
    }
}
