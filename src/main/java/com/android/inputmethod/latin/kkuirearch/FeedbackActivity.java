/*
 * Feedback form that gathers an issue text, up to three picked screenshots and, when the agreement
 * box is ticked, the crash log, then hands them all to an email chooser. Screenshots live in a map
 * keyed by slot 1 to 3, with key 4 holding the crash log. Each slot has its own frame, image view
 * and delete button, and screenshotCount lets the add area be hidden once all three are used. The
 * subject joins the country, device description and app version worked out in onCreate. Picked
 * images are scaled and rounded to the measured size of the add button.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.common.crash.CrashHandler;
import com.brinefen.keyboard.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText issueEdit;
    private CheckBox agreeCheck;
    private ImageView addButton;
    private View addLayout;
    /**
     * Maps a slot number to a content Uri, and the values become the email attachments.
     */
    private HashMap<Integer, Uri> screenshots = new HashMap<>();
    private View screenshotFrame1;
    private View screenshotFrame2;
    private View screenshotFrame3;
    private ImageView screenshotView1;
    private ImageView screenshotView2;
    private ImageView screenshotView3;
    /**
     * The number of filled slots. A new pick goes to the first empty slot, so a slot freed by a
     * delete is reused.
     */
    private int screenshotCount = 0;

    /**
     * Stays null when the telephony service or the country code is missing. The subject then
     * starts with the text "null".
     */
    private String countryName;
    private String deviceInfo;
    private String appVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.feedback_title));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The manufacturer's first letter is capitalised, so manufacturer "acme", model "X1" and
        // release "7.0" give "Acme/X1/7.0".
        StringBuffer deviceManufacturer = new StringBuffer(Build.MANUFACTURER);
        deviceManufacturer.setCharAt(0, Character.toUpperCase(deviceManufacturer.charAt(0)));
        deviceInfo = deviceManufacturer.toString() + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE;
        appVersion = getString(R.string.ime_name) + " V4.4.1";

        issueEdit = (EditText) findViewById(R.id.et_issue);
        agreeCheck = (CheckBox) findViewById(R.id.cb_agree);

        findViewById(R.id.tv_submit).setOnClickListener(this);
        addButton = (ImageView) findViewById(R.id.iv_add);
        addButton.setOnClickListener(this);
        // Measuring with 0, 0 (an unspecified spec) gives the button's natural size before layout.
        // That size is reused for the screenshot views and for scaling picked images.
        addButton.measure(0, 0);

        addLayout = findViewById(R.id.ll_add);

        TextView faqTextView = (TextView) findViewById(R.id.tv_faq);
        faqTextView.setMovementMethod(LinkMovementMethod.getInstance());

        screenshotFrame1 = findViewById(R.id.fl_add1);
        screenshotFrame2 = findViewById(R.id.fl_add2);
        screenshotFrame3 = findViewById(R.id.fl_add3);
        screenshotView1 = (ImageView) findViewById(R.id.iv_screenshot1);
        screenshotView2 = (ImageView) findViewById(R.id.iv_screenshot2);
        screenshotView3 = (ImageView) findViewById(R.id.iv_screenshot3);

        // One LayoutParams object is shared by all three image views, so each screenshot view
        // takes exactly the add button's measured size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(addButton.getMeasuredWidth(), addButton.getMeasuredHeight());
        screenshotView1.setLayoutParams(params);
        screenshotView2.setLayoutParams(params);
        screenshotView3.setLayoutParams(params);
        findViewById(R.id.iv_delete1).setOnClickListener(this);
        findViewById(R.id.iv_delete2).setOnClickListener(this);
        findViewById(R.id.iv_delete3).setOnClickListener(this);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String countryIso = telephonyManager.getNetworkCountryIso();
            if (countryIso != null) {
                // A Locale with an empty language and the ISO country code gives that country's
                // name in the default locale. An empty code gives an empty name, which falls back
                // to the device locale's country.
                Locale locale = new Locale("", countryIso);
                countryName = locale.getDisplayCountry();

                if (TextUtils.isEmpty(countryName)) {
                    countryName = Locale.getDefault().getDisplayCountry();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feedback, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Help opens the FAQ address in whichever app handles ACTION_VIEW, and the call still
        // falls through to the superclass.
        if (R.id.menu_help == id) {
            Uri uri = Uri.parse(getString(R.string.faq_url));
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (screenshots != null) {
            screenshots.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                // Request code 0 routes the picked image to the case 0 branch of onActivityResult.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("image/*");
                startActivityForResult(intent, 0);

                break;
            case R.id.tv_submit:
                // Any exception while building or launching the email, such as a FileProvider
                // error for an unconfigured path, is printed, and the tap has no further effect.
                try {
                    Intent mailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

                    // crash log file, attached under key 4 when the user agrees
                    String crashLogPath = CrashHandler.crashLogDir + "kk_crash.log";
                    File crashFile = new File(crashLogPath);
                    mailIntent.setType("application/octet-stream"); // for general files

                    // receivers
                    String[] mailto = getResources().getStringArray(R.array.config_Email);

                    // title of email with country, device and version info
                    String title = countryName + "/" + deviceInfo + "/" + appVersion;

                    // content of email
                    Editable issue = issueEdit.getText();
                    // A null text gives just the newline.
                    String content = (issue != null ? issue.toString() : "") + "\n";

                    mailIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    mailIntent.putExtra(Intent.EXTRA_TEXT, content);

                    if (agreeCheck.isChecked()) {
                        if (crashFile.exists()) {
                            // From Android N a content Uri from the app's FileProvider is used
                            // instead of a file Uri. The authority is the package name plus
                            // ".fileprovider" and has to match the provider declared for the app.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                String authority = getPackageName() + ".fileprovider";
                                screenshots.put(4,
                                        FileProvider.getUriForFile(this, authority, crashFile));
                            } else {
                                screenshots.put(4,
                                        Uri.fromFile(crashFile));
                            }
                        }
                    } else if (screenshots.containsKey(4)) {
                        screenshots.remove(4);
                    }

                    ArrayList<Uri> uris = new ArrayList<>();
                    if (!screenshots.isEmpty()) {
                        // HashMap gives no guaranteed iteration order, so attachments need not
                        // follow slot numbers.
                        for (Integer key : screenshots.keySet()) {
                            Uri uri = screenshots.get(key);
                            uris.add(uri);
                        }
                    }

                    if (!uris.isEmpty()) {
                        mailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    }

                    startActivity(Intent.createChooser(mailIntent, getResources().getString(R.string.action_title_mail)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // Each delete hides its frame, frees its slot key, lowers the count and shows the add
            // area again.
            case R.id.iv_delete1:
                screenshotFrame1.setVisibility(View.GONE);
                screenshots.remove(1);
                screenshotCount--;
                addLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_delete2:
                screenshotFrame2.setVisibility(View.GONE);
                screenshots.remove(2);
                screenshotCount--;
                addLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_delete3:
                screenshotFrame3.setVisibility(View.GONE);
                screenshots.remove(3);
                screenshotCount--;
                addLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    if (data == null) return;

                    // The count is raised before decoding and lowered again if decoding fails, so
                    // a failed pick leaves it unchanged.
                    screenshotCount++;
                    if (screenshotCount > 3)
                        break;

                    Bitmap bitmap = loadScreenshot(data.getData());

                    if (bitmap == null) {
                        screenshotCount--;
                        return;
                    }

                    // With slots 1 and 3 filled after slot 2 was deleted, the next pick lands in
                    // slot 2.
                    int slot = !screenshots.containsKey(1) ? 1 : !screenshots.containsKey(2) ? 2 : 3;
                    if (slot == 1) {
                        screenshotFrame1.setVisibility(View.VISIBLE);
                        screenshotView1.setImageBitmap(bitmap);
                    } else if (slot == 2) {
                        screenshotFrame2.setVisibility(View.VISIBLE);
                        screenshotView2.setImageBitmap(bitmap);
                    } else if (slot == 3) {
                        screenshotFrame3.setVisibility(View.VISIBLE);
                        screenshotView3.setImageBitmap(bitmap);
                    }
                    if (screenshotCount == 3) {
                        // Once all three slots are filled the add area is hidden. INVISIBLE keeps
                        // its space in the layout.
                        addLayout.setVisibility(View.INVISIBLE);
                    }

                    // The Uri is stored after its view is filled, so each visible frame has a
                    // matching map entry.
                    screenshots.put(slot, data.getData());
                }

                break;
            default:
                break;
        }
    }

    /**
     * Decodes the image through Utils.decodeSampledBitmapFromUri with the add button's measured
     * width and height. It then centre-crops the result to exactly that size with extractThumbnail
     * and rounds it. Returns null when decoding throws IOException or yields no bitmap.
     */
    private Bitmap loadScreenshot(Uri imageUri) {
        Bitmap bitmap = null;
        try {
            bitmap = Utils.decodeSampledBitmapFromUri(this, imageUri, addButton.getMeasuredWidth(), addButton.getMeasuredHeight());
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bitmap == null) return null;

        bitmap = ThumbnailUtils.extractThumbnail(bitmap, addButton.getMeasuredWidth(), addButton.getMeasuredHeight());

        // set the round shape image
        bitmap = Utils.getRoundedBitmap(bitmap);

        return bitmap;
    }
}
