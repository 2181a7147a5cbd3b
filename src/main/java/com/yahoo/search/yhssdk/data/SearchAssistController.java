package com.yahoo.search.yhssdk.data;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.yahoo.android.logger.Event;
import com.yahoo.android.logger.Logger;
import com.yahoo.search.yhssdk.Vertical;
import com.yahoo.search.yhssdk.history.HistoryEntry;
import com.yahoo.search.yhssdk.history.TrendingLoader;
import com.yahoo.search.yhssdk.interfaces.ISearchViewHolder;
import com.yahoo.search.yhssdk.interfaces.ResultListener;
import com.yahoo.search.yhssdk.interfaces.SearchQueryListener;
import com.yahoo.search.yhssdk.model.AppsSearcher;
import com.yahoo.search.yhssdk.model.CommandExecutor;
import com.yahoo.search.yhssdk.model.ContactsSearcher;
import com.yahoo.search.yhssdk.model.SearchAssistCommand;
import com.yahoo.search.yhssdk.model.TrendingCommand;
import com.yahoo.search.yhssdk.settings.SdkSettingsStore;
import com.yahoo.search.yhssdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Search Assist controller class that loads data into adapter and manages actions of edit text.
 */
public final class SearchAssistController implements TextWatcher, View.OnFocusChangeListener,
        TextView.OnEditorActionListener, ResultListener {

    /**
     * Compared with the loader's limit after loading to pick which footer row is appended, so it
     * also decides the footer type.
     */
    public static int historyLimit = 100;

    public EditText searchEditText;

    public SearchQueryListener resultListener;

    /**
     * Row cap for every SuggestionLoader whose query is not exactly "history". With 0, the
     * loader's loop never runs and no footer is added.
     */
    public int resultLimit;

    public boolean includeContacts = false;

    public boolean includeApps = false;

    private final Context context;

    private final SearchAssistAdapter adapter;

    private ArrayList<SearchAssistData> results;

    private final AppsSearcher appsSearcher;

    private View clearButton;

    private Runnable pendingRunnable;

    private final ContactsSearcher contactsSearcher;

    /**
     * Constructor for Search assist controller which takes context, a view holder, and an adapter to be populated by
     * controller. Populates the needed views.
     * @param context Context
     * @param holder ISearchViewHolder object containing the search edit text and the clear button.
     * @param adapter Adapter to be populated.
     */
    public SearchAssistController(Context context, ISearchViewHolder holder, SearchAssistAdapter adapter) {
        this.context = context;
        this.searchEditText = holder.getSearchEditText();
        this.clearButton = holder.getClearTextButton();
        this.adapter = adapter;
        contactsSearcher = new ContactsSearcher(context, adapter);
        appsSearcher = new AppsSearcher(context, adapter);
        if (searchEditText != null) {
            searchEditText.setOnEditorActionListener(this);
            searchEditText.addTextChangedListener(this);
        }
        if (clearButton != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchEditText != null) {
                        searchEditText.setText("");
                        clearButton.setVisibility(View.GONE);
                    }
                }
            });
        }
        searchEditText.setOnFocusChangeListener(this);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
                searchEditText.setCursorVisible(true);
            }
        });
    }

    /**
     * Requests focus for the edit text and shows the keyboard if it got it.
     */
    public void showKeyboard() {
        // The soft keyboard is shown only when focus was actually granted, so a refused focus
        // request leaves the keyboard alone.
        boolean focusRequested = searchEditText.requestFocus();
        if (focusRequested) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.context.getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
        }
    }

    public void clearFocusAndHide() {
        searchEditText.clearFocus();
        clearButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the query text and moves the cursor to its end.
     * @param queryText Input text string.
     */
    public void setQueryText(String queryText) {
        searchEditText.setText(queryText);
        // Puts the cursor after the last character; queryText must be non-null because its length
        // is read.
        searchEditText.setSelection(queryText.length());
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence chars, int i, int i1, int i2) {

    }

    /**
     * Load data into adapter whenever text change.
     * @param text the text that was changed
     * @param start text start
     * @param lengthBefore Text length before the change
     * @param lengthAfter Text length after
     */
    @Override
    public void onTextChanged(final CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Non-empty text while the field is unfocused (for example set through setQueryText)
        // schedules nothing. Empty text schedules history whether or not the field has focus.
        if (text.length() > 0 && searchEditText.hasFocus()) {
            clearButton.setVisibility(View.VISIBLE);
            // Debounce: each keystroke removes the previous pending load, so only a change
            // followed by 100 ms of quiet reaches loadSuggestions.
            cancelPendingSearch();
            pendingRunnable = new Runnable() {

                @Override
                public void run() {
                    // Cleared before the load runs, so the fetch it schedules can take its place.
                    pendingRunnable = null;
                    loadSuggestions(text.toString());
                }
            };
            // Posted through the view, so the load runs on the UI thread.
            searchEditText.postDelayed(pendingRunnable, 100);
        } else if (text.length() == 0) {
            clearButton.setVisibility(View.GONE);
            cancelPendingSearch();
            pendingRunnable = new Runnable() {

                @Override
                public void run() {
                    showHistory();
                }
            };
            // The history runnable does not clear pendingRunnable; removing a runnable that has
            // already run has no effect.
            searchEditText.postDelayed(pendingRunnable, 100);
        }
    }

    /**
     * When text on search edit text change, get suggestions of Apps, People, Web and add them to the adapter in
     * correct order. Sends request for suggestions so they get populated when the results come back.
     * @param query Query we have entered.
     */
    private void loadSuggestions(final String query) {
        // Source order is apps, contacts, web; display order is decided later by each result's
        // group key, not by this list.
        resultListener.showSuggestions();
        final ArrayList<String> sources = new ArrayList<>();
        if (includeApps) {
            sources.add("apps");
        }
        if (includeContacts) {
            sources.add("contacts");
        }
        sources.add("web");
        // This second delay is stored in pendingRunnable, so cancelPendingSearch can remove
        // it. A keystroke is fetched about 100 + 200 = 300 ms after typing stops.
        cancelPendingSearch();
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                fetchSuggestions(sources, query);
            }
        };
        searchEditText.postDelayed(pendingRunnable, 200);

    }

    /**
     * Show history into search view.
     */
    private void showHistory() {
        resultListener.showSuggestions();
        final ArrayList<String> sources = new ArrayList<>();
        sources.add("history");
        sources.add("trending");
        // A null query gives SuggestionLoader the resultLimit cap, not historyLimit.
        fetchSuggestions(sources, null);
    }

    /**
     * Clears the adapter and asynchronously loads suggestion/history data from the given sources into it.
     * @param sources Sources to load: history, trending, web, contacts or apps.
     * @param query Initial user input query string.
     */
    public void fetchSuggestions(ArrayList<String> sources, String query) {
        // Empties the list and its groups before any request goes out, so each source's result
        // rebuilds the display from scratch as it arrives.
        adapter.items.clear();
        adapter.groupsByKey.clear();
        adapter.notifyDataSetChanged();

        for (String source : sources) {
            switch (source) {
                case "history":
                    new SuggestionLoader(query).execute();
                    break;
                case "trending":
                    TrendingCommand trendingCommand = new TrendingCommand(context, this);
                    CommandExecutor.getInstance().execute(trendingCommand);
                    break;
                case "web":
                    SearchAssistCommand searchAssistCommand = new SearchAssistCommand(context, this, query);
                    CommandExecutor.getInstance().execute(searchAssistCommand);
                    break;
                case "contacts":
                    // The search task is an inner class of the searcher and writes its results
                    // through that searcher.
                    contactsSearcher.new SearchTask().execute(new String[]{query});
                    break;
                case "apps":
                    appsSearcher.new SearchTask().execute(new String[]{query});
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * When the Done action is performed call this function.
     * If the edit text view has an input of string send that along with the vertical name to display search results.
     * @param v edit text view.
     * @param actionId Identifier of the action.
     * @param event KeyEvent object
     * @return True if the action was handled
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is handled. It is consumed even when nothing is submitted.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String text = v.getText().toString().trim();
            // Whitespace-only input trims to empty and is never submitted.
            if (!text.isEmpty()) {
                resultListener.onQuerySubmitted(new SuggestionQuery(text), Vertical.WEB.label.toLowerCase());
            }
            return true;
        }
        return false;
    }

    /**
     * when edit text click load data recently search
     *
     * @param v Focused view
     * @param hasFocus Whether the view has focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On focus, history is shown at once without the 100 ms delay used for typing.
        if (hasFocus && searchEditText.getText().length() <= 0) {
            searchEditText.setCursorVisible(true);
            showHistory();
        } else if (hasFocus && searchEditText.getText().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
            loadSuggestions(searchEditText.getText().toString());
        } else if (!hasFocus) {
            cancelPendingSearch();
            resultListener.hideSuggestions();
        }
    }

    private void cancelPendingSearch() {
        if (pendingRunnable != null) {
            searchEditText.removeCallbacks(pendingRunnable);
        }
    }

    @Override
    public void onResult(SearchAssistResult assistResult) {
        adapter.updateResults(assistResult);
    }

    @Override
    public void onError(int code, String error) {
        Event.Builder builder = new Event.Builder(SdkSettingsStore.getHsPart(), SdkSettingsStore.getType(),
                "error");
        builder.setErrorMessage(error);
        HashMap<String, String> extras = new HashMap<>();
        extras.put("errorCode",String.valueOf(code));
        builder.setExtras(extras);
        Logger.getInstance().fireEvent(builder.build());
    }

    /**
     * Builds ranked rows from stored history on a background thread and publishes them as one
     * group.
     */
    final class SuggestionLoader extends AsyncTask {
        private int limit;

        public SuggestionLoader(String query) {
            // Only the literal query "history" selects historyLimit; any other value, including
            // null, uses resultLimit.
            if (query != null && query.equals("history")) {
                limit = historyLimit;
            } else {
                limit = resultLimit;
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            TrendingLoader loader = TrendingLoader.getInstance(context);
            // To make sure result from history is enough to fill up the empty area
            List<HistoryEntry> rawEntries = loader.load(10 > limit ? 10 : limit, buildSourceList());
            List<SearchAssistData> searchAssistResults = new ArrayList<>();
            int index = 0;
            int count = 0;
            while (index < rawEntries.size() && count != limit) {
                SearchAssistData itemData;
                HistoryEntry entry = rawEntries.get(index);
                switch (entry.source) {
                    case "web":
                        itemData = new SearchAssistData(null, entry.query, 4, null);
                        break;
                    case "trending":
                        itemData = new SearchAssistData(null, entry.query, 5, null);
                        break;
                    case "contacts":
                        itemData = contactsSearcher.createData(entry.query);
                        break;
                    case "apps":
                        itemData = appsSearcher.createData(entry.query);
                        break;
                    default:
                        itemData = null;
                        break;
                }
                // Entries that can no longer be turned into a row (unknown source, or createData
                // returned null) are deleted from the store and skipped without counting toward
                // the limit.
                if (itemData == null) {
                    loader.remove(entry);
                    index++;
                    continue;
                }

                itemData.setRanking(entry);
                searchAssistResults.add(itemData);

                count++;
                index++;
                // Reload the entries if they ran out before the limit was reached
                if (index == rawEntries.size() && count < limit) {
                    // To make sure result from history is enough to fill up the empty area
                    rawEntries = loader.load(10 > limit ? 10 : limit, buildSourceList());
                    // The reload is expected to omit the removed entries, so its first count
                    // entries are the rows already taken. Example: limit 10, 2 of 10 removed,
                    // count 8, so reading resumes at index 8. If the reload has only count
                    // entries, the loop ends.
                    index = count;
                }
            }
            // A footer row is added only when at least one history row exists.
            if (!searchAssistResults.isEmpty()) {
                if (limit == historyLimit) {
                    searchAssistResults.add(new SearchAssistData(SdkUtils.getClearHistoryText(context), null, 7));
                } else {
                    searchAssistResults.add(new SearchAssistData(SdkUtils.getShowHistoryText(context), null, 6));
                }
            }
            // Written on the background thread and read in onPostExecute.
            results = new ArrayList<>(searchAssistResults);
            return null;
        }

        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute((Void) obj);
            adapter.updateResults(new SearchAssistResult(new ResultMeta(0), results));
        }

        private ArrayList<String> buildSourceList() {
            ArrayList<String> sources = new ArrayList<>();
            if (includeApps) {
                sources.add("apps");
            }
            if (includeContacts) {
                sources.add("contacts");
            }
            sources.add("web");
            // Unlike loadSuggestions, stored trending entries are included here.
            sources.add("trending");
            return sources;
        }
    }
}
