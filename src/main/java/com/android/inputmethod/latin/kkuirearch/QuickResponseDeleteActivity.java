/*
 * Lets the user mark saved quick responses and delete them. onCreate loads the list from the JSON
 * string under "pref_quick_response_list", or from the default_quick_response array when nothing
 * is stored, and fills checkedStates with one false per item. Tapping a row flips its flag and
 * redraws the list. The delete button removes every flagged item, writes the remaining list back
 * under the same key and finishes. Cancel and the toolbar arrow finish without writing anything.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuickResponseDeleteActivity extends AppCompatActivity {

    private ListView responseList;
    private ResponseAdapter responseAdapter;
    private Button cancelButton;
    private Button deleteButton;

    private ArrayList<String> responses = new ArrayList<>();
    /**
     * Parallel to responses, index for index. getView and the delete loop both look up flags by a
     * response's position, so the two lists must have the same length.
     */
    private ArrayList<Boolean> checkedStates = new ArrayList<>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_quick_response);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.delete_response);
        }
        responses.clear();
        // A missing or empty preference means no list was saved yet, so the resource defaults are
        // shown. The stored form is a Gson JSON array of strings, as written by the delete button.
        String savedResponseListStr = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_quick_response_list", null);
        if (TextUtils.isEmpty(savedResponseListStr)){
            List<String> savedResponseList = Arrays.asList(getResources().getStringArray(R.array.default_quick_response));
            responses.addAll(savedResponseList);
        } else {
            List<String> savedResponseList = new Gson().fromJson(savedResponseListStr, new TypeToken<List<String>>(){}.getType());
            responses.addAll(savedResponseList);
        }
        for (int i = 0; i < responses.size(); i++) {
            checkedStates.add(false);
        }
        responseList = (ListView) findViewById(R.id.response_list);
        responseAdapter = new ResponseAdapter(this, responses);
        responseList.setAdapter(responseAdapter);
        responseList.setOnItemClickListener(new DeleteItemClickListener());
        responseList.addFooterView(new View(this));
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deleteButton = (Button) findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks from the end so a removal never shifts an index not yet checked. With
                // [A,B,C] and flags at 0 and 2, removing index 2 gives [A,B], index 1 is
                // unflagged, and removing index 0 gives [B]. checkedStates is not trimmed; nothing
                // reads it again because finish() follows.
                for (int i = responses.size() - 1; i >= 0; i--) {
                    if (checkedStates.get(i)){
                         responses.remove(i);
                    }
                }
                // This writes even when nothing is flagged, so tapping delete with no selection
                // stores the current list and turns the defaults into a saved list.
                String savedContentStr = new Gson().toJson(responses);
                PreferenceManager.getDefaultSharedPreferences(QuickResponseDeleteActivity.this).edit().putString("pref_quick_response_list", savedContentStr).apply();
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page name goes to onPageEnd in onPause, so the two calls name the same page.
        MobclickAgent.onPageStart(getString(R.string.delete_response));
        MobclickAgent.onResume(this);
        AppEventsLogger.activateApp(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.delete_response));
        MobclickAgent.onPause(this);
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * getCount reads the outer responses list, which is the same list passed to super. Each row's
     * text and checkbox are set from responses and checkedStates at its position, so a reused row
     * always shows the state of the item it now displays.
     */
    final class ResponseAdapter extends ArrayAdapter<String> {

        public ResponseAdapter(Context context, List<String> responses) {
            super(context, 0, responses);
        }

        @Override
        public int getCount() {
            return responses.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String response = responses.get(position);
            LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.quick_response_delete_list_item, null, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.response);
            textView.setText(response);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
            checkBox.setChecked(checkedStates.get(position));
            return convertView;
        }
    }

    final class DeleteItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position matches the list index because no header view is added. The checkbox is
            // only drawn from checkedStates and never read, so this flag alone holds the
            // selection.
            boolean checked = checkedStates.get(position);
            checkedStates.set(position, !checked);
            responseAdapter.notifyDataSetChanged();
        }
    }
}
