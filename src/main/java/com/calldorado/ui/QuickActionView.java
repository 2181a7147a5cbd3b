/*
 * Lays out a horizontal row of image buttons sized and colored from the shared XMLAttributes, and
 * turns taps into QuickActionListener callbacks. The constructor sets the row height and
 * background, copies the given actions and calls buildViews. Because buildViews reads isSpam and
 * search, both are stored before that call. Each button built is written back into its
 * QuickAction's view field, and the block button is also kept for getBlockImageView.
 */
package com.calldorado.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import common.QuickAction;

import core.BlockList;
import core.ClientData;
import core.DebugLog;
import core.DimensionUtils;
import core.ResourceUtils;
import core.ViewProxy;

import com.calldorado.android.XMLAttributes;
import com.calldorado.data.Search;

import java.util.ArrayList;

/**
 * A row of equal-width icon buttons, one per QuickAction in list order. Each item's type
 * selects the icon, the listener callback and the tint.
 */
public class QuickActionView extends LinearLayout {

    /**
     * Holds the same QuickAction objects as the caller's list, not copies, so the writes to
     * action.view are visible to the caller.
     */
    private ArrayList<QuickAction> actions = new ArrayList<QuickAction>();
    private QuickActionListener listener;
    private Context context;
    /**
     * Reused on each loop pass; after buildViews it refers to the last button built.
     */
    private ImageView currentButton;
    /**
     * Set by the type 4 case; stays null if the list has no type 4 action.
     */
    private ImageView blockImageView;

    public boolean isSpam = false;
    /**
     * When not null, the current call's number is formatted against it before the block-list
     * lookup.
     */
    private Search search;

    /**
     * The row is quickActionHeight plus 2 dp tall and each button is quickActionHeight tall, so a
     * setting of 48 gives a 50 dp row holding 48 dp buttons.
     */
    public QuickActionView(Context ctx, ArrayList<QuickAction> newactions, QuickActionListener quickActionListener, boolean isSpam, Search search) {
        super(ctx);
        context = ctx;
        listener = quickActionListener;
        this.isSpam = isSpam;
        this.search = search;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DimensionUtils.dpToPx(XMLAttributes.getInstance(context).quickActionHeight+
                2, context));
        setLayoutParams(lp);

        setOrientation(HORIZONTAL);

        // Spam rows use spamBackgroundColor; the same choice is repeated per button in buildViews
        // for the pressed background.
        if (isSpam) {
            setBackgroundColor(
                    XMLAttributes.getInstance(ctx).spamBackgroundColor);
        } else {
            setBackgroundColor(
                    XMLAttributes.getInstance(ctx).quickActionBackgroundColor);
        }
        // Clearing first keeps the list equal to newactions in content and order.
        actions.clear();
        actions.addAll(newactions);
        buildViews();
    }

    /**
     * Only updates the field; existing buttons keep their colors, and only a later buildViews call
     * uses the new value.
     */
    public void setIsSpam(boolean isSpam) {
        this.isSpam = isSpam;
    }

    /**
     * Each call appends a new button for every action without removing existing children, so
     * calling it again after the constructor adds a second set.
     */
    public final void buildViews() {

        for (QuickAction action : actions) {

            currentButton = new ImageView(context);
            // Zero width with weight 1 gives every button an equal share of the row; four actions
            // each take a quarter.
            LinearLayout.LayoutParams primary_layout_b = new LinearLayout.LayoutParams(0,
                    DimensionUtils.dpToPx(XMLAttributes.getInstance(context).quickActionHeight,context), (float) 1);
            currentButton.setLayoutParams(primary_layout_b);
            int padding = DimensionUtils.dpToPx(14, context);
            currentButton.setPadding(padding,
                    padding, padding, padding);

            currentButton.setScaleType(ImageView.ScaleType.CENTER);
            currentButton.setClickable(true);
            // Tagging with the action type lets other code find a button by its type.
            currentButton.setTag(action.type);
            // The pressed state shows the row's background color darkened by factor 0.8, and the
            // unpressed state is transparent.
            if (isSpam) {
                DimensionUtils.setViewBackground(currentButton, DimensionUtils.createPressedDrawable(
                        DimensionUtils.darkenColor(XMLAttributes.getInstance(context).spamBackgroundColor, .8f), Color
                                .TRANSPARENT));
            } else {
                DimensionUtils.setViewBackground(currentButton, DimensionUtils.createPressedDrawable(
                        DimensionUtils.darkenColor(XMLAttributes.getInstance(context).quickActionBackgroundColor, .8f), Color
                                .TRANSPARENT));
            }
            DebugLog.d("QAV", "setView()     isSpam = " + isSpam);

            // Types 1 and 5 both load the same bitmap and call onSms. Type 8 ignores isSpam for
            // its tint. Any other type yields a button with no image or listener that still takes
            // its share of the width.
            switch (action.type) {
                case 0: {
                    currentButton.setImageBitmap(ResourceUtils.loadBitmap(context, 39));

                    currentButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            if (listener != null) {

                                listener.onCall();
                            }
                        }
                    });
                    // Non-spam buttons always use quickActionIconColor; spam buttons go through
                    // the nested check to pick their tint.
                    if (isSpam) {
                        if ("emergency".equalsIgnoreCase("cia")) {
                            DimensionUtils.tintImage
                                    (currentButton, XMLAttributes.getInstance(context).quickActionIconColor);
                        } else {
                            DimensionUtils.tintImage
                                    (currentButton, XMLAttributes.getInstance(context).spamIconColor);
                        }
                    } else {
                        DimensionUtils.tintImage
                                (currentButton, XMLAttributes.getInstance(context).quickActionIconColor);
                    }
                }
                break;
                case 1: {

                    currentButton.setImageBitmap(ResourceUtils.loadBitmap(context, 32));
                    currentButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            if (listener != null) {
                                listener.onSms();
                            }
                        }
                    });
                    if (isSpam) {
                        if ("emergency".equalsIgnoreCase("cia")) {
                            DimensionUtils.tintImage
                                    (currentButton, XMLAttributes.getInstance(context).quickActionIconColor);
                        } else {
                            DimensionUtils.tintImage
                                    (currentButton, XMLAttributes.getInstance(context).spamIconColor);
                        }
                    } else {
                        DimensionUtils.tintImage
                                (currentButton, XMLAttributes.getInstance(context).quickActionIconColor);
                    }
                }
                break;
                case 2: {
                    currentButton.setImageBitmap(ResourceUtils.loadBitmap(context, 29));

                    currentButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            if (listener != null) {

                                listener.onReport();
                            }
                        }
                    });

                    if (isSpam) {
                        if ("emergency".equalsIgnoreCase("cia")) {
                            DimensionUtils.tintImage
                                    (currentButton, XMLAttributes.getInstance(context).quickActionIconColor);
                        } else {
                            DimensionUtils.tintImage
                                    (currentButton, XMLAttributes.getInstance(context).spamIconColor);
                        }
                    } else {
                        DimensionUtils.tintImage
                                (currentButton, XMLAttributes.getInstance(context).quickActionIconColor);
                    }
                }
                break;

                case 3: {

                    currentButton.setImageBitmap(ResourceUtils.loadBitmap(context, 16));
                    currentButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            if (listener != null) {
                                listener.onCopy();
                            }

                        }
                    });
                    if (isSpam) {
                        if ("emergency".equalsIgnoreCase("cia")) {
                            DimensionUtils.tintImage
                                    (currentButton, XMLAttributes.getInstance(context).quickActionIconColor);
                        } else {
                            DimensionUtils.tintImage
                                    (currentButton, XMLAttributes.getInstance(context).spamIconColor);
                        }
                    } else {
                        DimensionUtils.tintImage
                                (currentButton, XMLAttributes.getInstance(context).quickActionIconColor);
                    }
                }
                break;
                case 4: {
                    // The block button is kept so callers can reach it through getBlockImageView.
                    blockImageView = currentButton;
                    currentButton.setImageBitmap
                            (ResourceUtils.loadBitmap
                                    (context, 14));

                    currentButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The clicked view itself is passed to onBlock.
                            if(listener != null && currentButton != null) {
                                listener.onBlock((ImageView) view);
                            }
                        }
                    });



                    // Uses the same tint rule as the other types, written as a single condition.
                    if (isSpam && !("emergency".equalsIgnoreCase("cia"))) {
                        DimensionUtils.tintImage
                                (currentButton, XMLAttributes.getInstance(context).spamIconColor);
                    } else {
                        DimensionUtils.tintImage
                                (currentButton, XMLAttributes.getInstance(context).quickActionIconColor);
                    }

                    boolean isBlocked;
                    BlockList bl = ClientData.getInstance(context).blockList;
                    // With a Search, the current call's number goes through formatPhoneNumber
                    // before being used as the block-list key; without one, the raw number is the
                    // key. A number stored in one form is not found under the other.
                    if (search != null) {
                        isBlocked = bl.getEntries().containsKey(DimensionUtils.
                                formatPhoneNumber(context, ClientData.getInstance(context).getCurrentCall().phoneNumber, search));
                    } else {
                        isBlocked = bl.getEntries().containsKey(ClientData.getInstance(context).getCurrentCall().phoneNumber);
                    }
                    DebugLog.d("QuickActionView", "isBlocked = " + isBlocked + ",        phoneNo " +
                            "= " + ClientData.getInstance(context).getCurrentCall().phoneNumber);
                    // Dim the block button when the number is already blocked
                    if (isBlocked) {
                        // A blocked number shows at half opacity and any other at full opacity;
                        // when ViewProxy.needsProxy is set, the alpha is applied through the
                        // wrapper instead of directly on the view.
                        if (ViewProxy.needsProxy) {
                            ViewProxy.wrap(currentButton).setAlpha(0.5f);
                        } else {
                            currentButton.setAlpha(0.5f);
                        }
                    } else {
                        if (ViewProxy.needsProxy) {
                            ViewProxy.wrap(currentButton).setAlpha(1f);
                        } else {
                            currentButton.setAlpha(1f);
                        }

                    }
                }
                break;
                case 5: {
                    currentButton.setImageBitmap(ResourceUtils.loadBitmap(context, 32));

                    currentButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            if (listener != null) {

                                listener.onSms();
                            }

                        }
                    });
                    if (isSpam) {
                        if ("emergency".equalsIgnoreCase("cia")) {
                            DimensionUtils.tintImage
                                    (currentButton, XMLAttributes.getInstance(context).quickActionIconColor);
                        } else {
                            DimensionUtils.tintImage
                                    (currentButton, XMLAttributes.getInstance(context).spamIconColor);
                        }
                    } else {
                        DimensionUtils.tintImage
                                (currentButton, XMLAttributes.getInstance(context).quickActionIconColor);
                    }
                }
                break;
                case 6: {
                    currentButton.setImageBitmap(ResourceUtils.loadBitmap(context, 20));

                    currentButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            if (listener != null) {

                                listener.onEmail();
                            }
                        }
                    });

                    if (isSpam) {
                        if ("emergency".equalsIgnoreCase("cia")) {
                            DimensionUtils.tintImage
                                    (currentButton, XMLAttributes.getInstance(context).quickActionIconColor);
                        } else {
                            DimensionUtils.tintImage
                                    (currentButton, XMLAttributes.getInstance(context).spamIconColor);
                        }
                    } else {
                        DimensionUtils.tintImage
                                (currentButton, XMLAttributes.getInstance(context).quickActionIconColor);
                    }
                }
                break;
                case 7: {
                    currentButton.setImageBitmap(ResourceUtils.loadBitmap(context, 40));

                    currentButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onShare();
                            }
                        }
                    });
                    if (isSpam) {
                        if ("emergency".equalsIgnoreCase("cia")) {
                            DimensionUtils.tintImage
                                    (currentButton, XMLAttributes.getInstance(context).quickActionIconColor);
                        } else {
                            DimensionUtils.tintImage
                                    (currentButton, XMLAttributes.getInstance(context).spamIconColor);
                        }
                    } else {
                        DimensionUtils.tintImage
                                (currentButton, XMLAttributes.getInstance(context).quickActionIconColor);
                    }
                }
                break;
                case 8: {
                    currentButton.setImageBitmap(ResourceUtils.loadBitmap(context, 37));

                    currentButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            if (listener != null) {

                                listener.onDetails();
                            }

                        }
                    });

                    // The details button uses secondaryIconColor in both spam and non-spam rows.
                    DimensionUtils.tintImage
                            (currentButton, XMLAttributes.getInstance(context).secondaryIconColor);
                }
                break;
            }

            // The button is written back into the caller's QuickAction, then styled and appended,
            // so the on-screen order matches the list order.
            action.view = currentButton;
            DimensionUtils.styleClickableView(context, currentButton, true);
            addView(currentButton);
        }
    }

    /**
     * Returns null when no type 4 action was built.
     */
    public ImageView getBlockImageView() {
        return blockImageView;
    }

    /**
     * One callback per action type, with types 1 and 5 sharing onSms. Every click handler checks
     * the listener for null, so with a null listener the buttons do nothing.
     */
    public interface QuickActionListener {
        void onSms();

        void onBlock(ImageView blockImageView);

        void onEmail();

        void onShare();

        void onDetails();

        void onCall();

        void onReport();

        void onCopy();

    }
}
