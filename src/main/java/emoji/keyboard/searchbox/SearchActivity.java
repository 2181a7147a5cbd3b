package emoji.keyboard.searchbox;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brinefen.keyboard.R;
import com.common.firebase.config.RemoteConfigManager;
import com.yahoo.search.yhssdk.Vertical;
import com.yahoo.search.yhssdk.data.SuggestionQuery;
import com.yahoo.search.yhssdk.data.share.ImageSearchResult;
import com.yahoo.search.yhssdk.data.share.VideoSearchResult;
import com.yahoo.search.yhssdk.data.share.WebSearchResult;
import com.yahoo.search.yhssdk.interfaces.ISearchResultClickListener;
import com.yahoo.search.yhssdk.util.SdkUtils;

import emoji.keyboard.searchbox.ui.WebViewListener;
import emoji.keyboard.searchbox.ui.trending.TrendingAnotherStyleSearchView;
import emoji.keyboard.searchbox.ui.trending.TrendingSearchView;

/**
 * The search screen the keyboard and the notifications open. When it is started without the
 * search screen's settings (as they all start it), it opens with the web, image and video tabs
 * and the suggestions shown, installed apps and contacts among them; results open in the in-app web preview. Under the search box it
 * shows the trending keywords in the style the remote "int_search_style" names ("2": pictured
 * keywords, else words) while the box is empty; a keyword is searched when tapped.
 */
public class SearchActivity extends com.yahoo.search.yhssdk.ui.view.SearchActivity
        implements ISearchResultClickListener, TrendingSearchView.TrendingSearchListener,
        TrendingAnotherStyleSearchView.TrendingSearchListener, WebViewListener {

    private View trending;
    private EditText searchBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("verticals")) {
            getIntent().putExtras(new IntentBuilder().launchWithSuggestions(true)
                    .showAppSuggestions(true).showContactSuggestions(true)
                    .setSearchResultClickListener(this).buildIntent(this));
        }
        super.onCreate(savedInstanceState);
        boolean anotherStyle = "2".equalsIgnoreCase(
                RemoteConfigManager.getInstance().remoteConfig.getString("int_search_style"));
        // a "search_tab2" notification opens the trending view on its second title
        if (getIntent().getBooleanExtra("from_search_tab2_push", false)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(
                    anotherStyle ? "push_to_search_another_style_tab2" : "push_to_search_tab2", true).apply();
        }
        ViewGroup appBar = (ViewGroup) findViewById(R.id.yssdk_tab_layout).getParent();
        trending = getLayoutInflater().inflate(anotherStyle ? R.layout.trending_another_style_search_view
                : R.layout.trending_search_view, appBar, false);
        if (anotherStyle) {
            ((TrendingAnotherStyleSearchView) trending).setTrendingAnotherStyleSearchListener(this);
            ((TrendingAnotherStyleSearchView) trending).setWebViewListener(this);
        } else {
            ((TrendingSearchView) trending).setTrendingSearchListener(this);
            ((TrendingSearchView) trending).setWebViewListener(this);
        }
        appBar.addView(trending);
        searchBox = (EditText) findViewById(R.id.yssdk_search_query);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onContentChanged(trending);
            }
        });
    }

    @Override
    public void onTrendingUpdated(View view) {
        onContentChanged(view);
    }

    /** The trending keywords show while the search box is empty. */
    @Override
    public void onContentChanged(View view) {
        boolean show = searchBox.getText().length() == 0;
        if (view instanceof TrendingSearchView) {
            ((TrendingSearchView) view).updateVisibility(show);
        } else {
            ((TrendingAnotherStyleSearchView) view).updateVisibility(show);
        }
    }

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onRefresh() {
    }

    /** The shown keyword is offered as the search box's hint. */
    @Override
    public void onKeywordSelected(String keyword) {
        searchBox.setHint(keyword != null ? keyword : getString(R.string.yssdk_search_hint));
    }

    @Override
    public void onKeywordChanged(String word) {
        onKeywordSelected(word);
    }

    @Override
    public void onKeywordClicked(String keyword) {
        onQuerySubmitted(new SuggestionQuery(keyword), Vertical.WEB.label);
        searchBox.setText(keyword);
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
