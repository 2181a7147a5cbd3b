/*
 * Holds the views that each results screen shares (progress bar, error text, list and scroll
 * container) and switches them between a loading state and an error state. Subclasses assign the
 * protected fields in onCreateView. onResume then shows the list, scroll view and progress bar and
 * hides the error text. showError and showNoResults do the reverse and put the message in the
 * error text. onResume, hideProgress and showError check each view for null, because a subclass
 * may leave one unset; the image and local screens, for example, never set scrollView.
 */
package com.yahoo.search.yhssdk.ui.view.results2;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yahoo.search.yhssdk.R;
import com.yahoo.search.yhssdk.util.SdkUtils;

/**
 * Reusable base fragment to display results - Web, Local, Image and Video
 */
public class BaseResultsFragment extends Fragment {

    /**
     * Assigned by subclasses in onCreateView. Any of these may stay null, and the show and hide
     * paths below skip a null view.
     */
    protected ProgressBar progressBar;
    protected TextView errorView;
    protected RecyclerView recyclerView;
    protected NestedScrollView scrollView;

    protected final void setProgressVisibility(final int visible) {

        // Unlike hideProgressBar, this has no null check, so progressBar must already be assigned.
        progressBar.setVisibility(visible);
    }

    protected final void styleProgressBar() {

        // make the progress bar more visible
        Resources resources = getResources();
        int progressColor = resources.getColor(R.color.yssdk_progress_bar_color);
        // SRC_IN keeps the drawable's shape and replaces its colour with the resource colour.
        progressBar.getProgressDrawable().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (scrollView != null) {
            scrollView.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }


    protected final void hideProgress() {

        this.hideProgressBar();
    }

    private void hideProgressBar() {
        // may be called at any time and the progressbar may not be set.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected final void showNoResults(final String query) {

        String error = SdkUtils.getLocalizedString(getContext(), R.string.yssdk_no_results_available);
        // The localized message and the query are joined by one space, so a query "cats" is shown
        // as the message followed by " cats".
        this.showError(error + " " + query);
    }

    protected final void showError(final String errorMessage) {

        this.hideProgressBar();
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (scrollView != null) {
            scrollView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(errorMessage);
        }
    }

}
