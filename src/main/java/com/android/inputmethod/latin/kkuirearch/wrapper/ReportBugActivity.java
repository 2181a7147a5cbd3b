/*
 * Screen that shows bug text passed in the "bug_detail" intent extra and lets the user cancel or
 * send it. Sending checks the network, shows a loading view inflated from a stub, and sends the
 * text as the "message" parameter of a GET request. It reads a boolean "result" from the JSON
 * reply. A successful send sets RESULT_FIRST_USER and closes the screen. Any failure shows a toast
 * and leaves the screen open. The toolbar arrow, the cancel button and the back key all log the
 * same close event, and onDestroy cancels any request still pending.
 */
package com.android.inputmethod.latin.kkuirearch.wrapper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brinefen.keyboard.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miriria.promotion.util.PromotionUtils;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.miriria.promotion.util.ServiceAddress;

public class ReportBugActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Created on the first send and reused for later sends. It stays null if the user never sends,
	 * which is why onDestroy checks it.
	 */
	private AsyncHttpClient httpClient;

	private TextView detailView;
	private String bugDetail;

	/**
	 * Set only when the stub is inflated, so it stays null if the layout has no such stub. Every
	 * use is guarded by a null check.
	 */
	View loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_bug);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.title_report_bug);
		setSupportActionBar(toolbar);

		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.logEvent(ReportBugActivity.this, "Report_Bug_Close");
				ReportBugActivity.this.finish();
			}
		});

		detailView = (TextView) this.findViewById(R.id.tv_detail);

		Button btnCancel = (Button) this.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		Button btnSend = (Button) this.findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);

		Intent intent = getIntent();
		// Null when the extra is missing. In that case, pressing send logs the click and does
		// nothing more.
		bugDetail = intent.getStringExtra("bug_detail");
		detailView.setText(bugDetail);
	}

	@Override
	public void onDestroy() {
		if (httpClient != null) {
			// Passing true asks the client to interrupt requests that are already running, not
			// only queued ones.
			httpClient.cancelAllRequests(true);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel: {
				EventTracker.logEvent(this, "Report_Bug_Close");
				finish();
				break;
			}
			case R.id.btn_send: {
				EventTracker.logEvent(this, "Report_Bug_Send_Click");
				// When offline, the screen shows a toast, logs a failure and sends no request.
				if (!PromotionUtils.isNetworkAvailable(this)) {
					Toast.makeText(this, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
					EventTracker.logEvent(this, "Report_Bug_Send_Failed");
					break;
				}
				// Empty or null text sends nothing and shows no message.
				if (!TextUtils.isEmpty(bugDetail)) {
					ViewStub vsProgress = (ViewStub) findViewById(R.id.viewstub_progress);
					// findViewById finds the stub only until its first inflate replaces it. Later
					// presses get null here and reuse the loadingView from the first press.
					if (vsProgress != null) {
						vsProgress.inflate();
						loadingView = findViewById(R.id.loading);
					}
					if (loadingView != null) {
						loadingView.setVisibility(View.VISIBLE);
					}

					if (httpClient == null) {
						httpClient = new AsyncHttpClient();
					}
					// The connect timeout of 15000 ms is reset on every send.
					httpClient.setConnectTimeout(15000);
					RequestParams params = new RequestParams();
					params.add("message", bugDetail);
					String url = ServiceAddress.of("http://reports.example:7080/kk_bug_report/bug_report.php");
					httpClient.get(url, params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response) {
							boolean bugReportSuccess = false;
							// An empty body leaves bugReportSuccess false, so it counts as a
							// failed send.
							if (response.length > 0) {
								String result = new String(response);
								try {
									JSONObject jsonObj = new JSONObject(result);
									// Throws JSONException if the key is missing or is not a
									// boolean. That is caught below and treated as failure.
									bugReportSuccess = jsonObj.getBoolean("result");
								} catch (JSONException e) {
									// An unreadable reply counts as a failed send.
								}
							}
							if (bugReportSuccess) {
								Toast.makeText(ReportBugActivity.this, R.string.msg_send_successfully, Toast.LENGTH_SHORT).show();
								EventTracker.logEvent(ReportBugActivity.this, "Report_Bug_Send_Success");
								// RESULT_FIRST_USER tells the calling activity that the report was
								// accepted.
								setResult(RESULT_FIRST_USER);
								finish();
							} else {
								Toast.makeText(ReportBugActivity.this, R.string.msg_send_failed, Toast.LENGTH_SHORT).show();
								EventTracker.logEvent(ReportBugActivity.this, "Report_Bug_Send_Failed");
							}
							// The loading view is hidden after both outcomes. On success this runs
							// after finish() has been called.
							if (loadingView != null) {
								loadingView.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
							if (loadingView != null) {
								loadingView.setVisibility(View.GONE);
							}
							Toast.makeText(ReportBugActivity.this, R.string.msg_send_failed, Toast.LENGTH_SHORT).show();
							EventTracker.logEvent(ReportBugActivity.this, "Report_Bug_Send_Failed");
						}
					});
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		EventTracker.logEvent(this, "Report_Bug_Close");
		super.onBackPressed();
	}
}
