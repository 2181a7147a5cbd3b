/*
 * Shows up to twelve recent clipboard entries from the shared static LatinIME.mClipArray in a grid
 * inside the keyboard area. Each rebuild copies those entries' text and lock flags into local
 * lists, and the grid adapter reads the text from those lists while still reading lock state and
 * performing edits on the shared clip objects by position. Tapping an item types its text through
 * the RichInputConnection, and a long press flips the item to a popup with lock, unlock, delete
 * and share actions. Every edit runs onClipChanged to re-copy the entries and switch between the
 * grid and the empty-state guide, then saves the list through the service. setInputMethodService
 * must be called before any edit that saves or types text.
 */
package com.android.inputmethod.latin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.safedk.android.utils.Logger;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.util.ArrayList;

public final class ClipBoardView extends LinearLayout
        implements View.OnClickListener, LatinIME.ClipChangedListener {
    /**
     * Limit on how many clips are copied and shown; clips beyond index 11 in the shared list are
     * never displayed.
     */
    private static final int COPY_TEXT_SAVE_NUMBER = 12;
    private LatinIME mIME;
    private RichInputConnection mConnection;
    private KeyboardActionListener mKeyboardActionListener;
    private GridView mClipBoardGv;
    /**
     * Copies of the shared clips' text, rebuilt by getClipBoardData and read by the adapter; index
     * i matches LatinIME.mClipArray index i.
     */
    private ArrayList<String> mCopyTextArray = new ArrayList<>();
    private ArrayList<Boolean> mTextLockArray = new ArrayList<>();

    private RelativeLayout mClipBoardGuide;

    private ClipBoardGridViewAdapter mClipBoardGridViewAdapter;

    private Context mContext;
    private TextView mClearBtn;

    /**
     * Inflation entry point; it passes R.attr.clipBoardViewStyle as the default style to the
     * three-argument constructor.
     */
    public ClipBoardView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.clipBoardViewStyle);
        mContext = context;
    }

    public ClipBoardView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Supplies both the save target for the clip list and the connection that receives tapped
     * text; the listeners below use these fields without null checks when deleting or clearing.
     */
    public void setInputMethodService(final LatinIME service) {
        mIME = service;
        mConnection = service.getRichInputConnection();
    }

    public void setKeyboardActionListener(final KeyboardActionListener listener) {
        mKeyboardActionListener = listener;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mClearBtn = findViewById(R.id.clip_board_clear_button);
        // The clear button removes every unlocked clip from the shared list, keeping locked ones
        // in their order; for example [A locked, B, C locked] becomes [A, C].
        mClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keep only the locked clips
                final int clipSize = LatinIME.mClipArray.size();
                ArrayList<LatinIME.ClipText> lockClipList = new ArrayList<>();
                for (int i = 0; i < clipSize; i++) {
                    LatinIME.ClipText clip = LatinIME.mClipArray.get(i);
                    if (clip.mIsLocked) {
                        lockClipList.add(clip);
                    }
                }
                // The shared list is cleared and refilled in place so every holder of that same
                // list sees the result.
                LatinIME.mClipArray.clear();
                LatinIME.mClipArray.addAll(lockClipList);
                lockClipList.clear();
                // Refresh the copies and guide visibility before persisting, so the view matches
                // the trimmed list.
                onClipChanged();
                mIME.saveClipArrayToFile();
                if (mClipBoardGridViewAdapter != null) {
                    mClipBoardGridViewAdapter.notifyDataSetChanged();
                }
            }
        });
        mClipBoardGv = findViewById(R.id.clip_board_gv);
        mClipBoardGridViewAdapter = new ClipBoardGridViewAdapter();
        // The copies are filled before the adapter is attached, so the first layout pass already
        // has a count.
        getClipBoardData();
        mClipBoardGv.setAdapter(mClipBoardGridViewAdapter);

        mClipBoardGuide = findViewById(R.id.clip_board_guide_rl);
    }

    /**
     * Copies the first min(size, 12) clips into the local text and lock lists; with 20 clips it
     * copies indices 0 to 11, and with none it clears both lists. A null shared list leaves the
     * previous copies untouched.
     */
    private void getClipBoardData() {
        if (LatinIME.mClipArray == null) {
            return;
        }
        final int clipSize = LatinIME.mClipArray.size();
        int copysize = (clipSize > COPY_TEXT_SAVE_NUMBER) ? COPY_TEXT_SAVE_NUMBER : clipSize;
        if (mCopyTextArray != null) {
            mCopyTextArray.clear();
            mTextLockArray.clear();
            for (int i = 0; i < copysize; i++) {
                LatinIME.ClipText clip = LatinIME.mClipArray.get(i);
                mCopyTextArray.add(clip.mText);
                mTextLockArray.add(clip.mIsLocked);

                if (null != mIME) {
                    mIME.saveClipArrayToFile();
                }
            }
        }
    }

    /**
     * The copies are rebuilt first, so visibility follows the clips as they are now.
     */
    @Override
    public void onClipChanged() {
        getClipBoardData();
        if (mClipBoardGuide != null && mClipBoardGridViewAdapter != null && mClipBoardGv != null) {
            // The count comes from the freshly rebuilt copies: zero shows the guide and hides the
            // grid, any other count does the reverse.
            if (mClipBoardGridViewAdapter.getCount() > 0) {
                mClipBoardGuide.setVisibility(View.GONE);
                mClipBoardGv.setVisibility(View.VISIBLE);
            } else {
                mClipBoardGuide.setVisibility(View.VISIBLE);
                mClipBoardGv.setVisibility(View.GONE);
            }
        }
    }

    final class ClipBoardGridViewAdapter extends BaseAdapter {

        /**
         * Caps the count at twelve; a list of 5 copies yields 5 and a full list yields 12.
         */
        @Override
        public int getCount() {
            return mCopyTextArray != null && mCopyTextArray.size() < COPY_TEXT_SAVE_NUMBER
                    ? mCopyTextArray.size() : COPY_TEXT_SAVE_NUMBER;
        }

        @Override
        public Object getItem(final int position) {
            // With no copies this returns the Integer 0 rather than a string.
            return mCopyTextArray != null && mCopyTextArray.size() > 0
                    ? mCopyTextArray.get(position) : 0;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_clipboard_popup, null, false);

                viewHolder = new ViewHolder();
                viewHolder.frameClipboard =
                        convertView.findViewById(R.id.frame_clipboard);
                viewHolder.linearClipboardPopup =
                        convertView.findViewById(R.id.clipboard_popup);
                viewHolder.relativeClipboardLock =
                        convertView.findViewById(R.id.clipboard_lock);
                viewHolder.relativeClipboardUnlock =
                        convertView.findViewById(R.id.clipboard_unlock);
                viewHolder.relativeClipboardDelete =
                        convertView.findViewById(R.id.clipboard_delete);
                viewHolder.relativeClipboardShare =
                        convertView.findViewById(R.id.clipboard_share);
                viewHolder.frameClipboardContent =
                        convertView.findViewById(R.id.frame_clipboard_content);
                viewHolder.tvClipboardText =
                        convertView.findViewById(R.id.tv_clipboard_text);
                viewHolder.ivClipboardLock =
                        convertView.findViewById(R.id.iv_clipboard_lock);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Text comes from the local copy, while the lock state just below comes from the
            // shared clip at the same position.
            if (mCopyTextArray != null && mCopyTextArray.size() > 0) {
                viewHolder.tvClipboardText.setText(mCopyTextArray.get(position));
            }

            LatinIME.ClipText clip = LatinIME.mClipArray.get(position);
            // A locked clip shows the lock icon and offers unlock only, hiding both lock and
            // delete; an unlocked clip offers lock and delete.
            if (clip.mIsLocked) {
                viewHolder.ivClipboardLock.setVisibility(View.VISIBLE);
                viewHolder.relativeClipboardUnlock.setVisibility(View.VISIBLE);
                viewHolder.relativeClipboardLock.setVisibility(View.GONE);
                viewHolder.relativeClipboardDelete.setVisibility(View.GONE);
            } else {
                viewHolder.ivClipboardLock.setVisibility(View.INVISIBLE);
                viewHolder.relativeClipboardUnlock.setVisibility(View.GONE);
                viewHolder.relativeClipboardLock.setVisibility(View.VISIBLE);
                viewHolder.relativeClipboardDelete.setVisibility(View.VISIBLE);
            }

            // Listeners are set again on every bind, so each one captures this call's position and
            // clip object.
            viewHolder.frameClipboardContent.setOnClickListener(
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            final CharSequence text = viewHolder.tvClipboardText.getText();
                            // The tap is ignored until a connection has been set; the batch edit
                            // groups the commit, and newCursorPosition 1 leaves the cursor after
                            // the inserted text.
                            if (text != null && mConnection != null) {
                                mConnection.beginBatchEdit();
                                mConnection.commitText(text, 1);
                                mConnection.endBatchEdit();
                            }
                        }
                    });

            // Returning true consumes the long press so it does not also fire the plain tap that
            // would type the text.
            viewHolder.frameClipboardContent.setOnLongClickListener(
                    new android.view.View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(final View view) {
                            switchViewToShow(viewHolder);
                            return true;
                        }
                    });

            viewHolder.linearClipboardPopup.setOnClickListener(
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            switchViewToShow(viewHolder);
                        }
                    });

            viewHolder.relativeClipboardLock.setOnClickListener(
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // Sets the flag on the shared clip object, so the change shows in the
                            // next copy and in what the service saves.
                            clip.mIsLocked = true;
                            switchViewToShow(viewHolder);
                            onClipChanged();
                            if (mClipBoardGridViewAdapter != null) {
                                mClipBoardGridViewAdapter.notifyDataSetChanged();
                            }
                        }
                    });

            viewHolder.relativeClipboardUnlock.setOnClickListener(
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            clip.mIsLocked = false;
                            switchViewToShow(viewHolder);
                            onClipChanged();
                            if (mClipBoardGridViewAdapter != null) {
                                mClipBoardGridViewAdapter.notifyDataSetChanged();
                            }
                        }
                    });

            viewHolder.relativeClipboardDelete.setOnClickListener(
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // Removes by the position captured at bind time, then saves and
                            // refreshes so later cells shift down by one.
                            LatinIME.mClipArray.remove(position);
                            switchViewToShow(viewHolder);
                            mIME.saveClipArrayToFile();
                            onClipChanged();
                            if (mClipBoardGridViewAdapter != null) {
                                mClipBoardGridViewAdapter.notifyDataSetChanged();
                            }
                        }
                    });

            viewHolder.relativeClipboardShare.setOnClickListener(
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // Builds a plain-text send intent wrapped in a chooser;
                            // FLAG_ACTIVITY_NEW_TASK is needed because the context here is not an
                            // Activity.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, clip.mText);
                            shareIntent = Intent.createChooser(shareIntent,
                                    mContext.getString(R.string.separator_share_with));
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
                            if (shareIntent != null) {
                                mContext.startActivity(shareIntent);
                            }
                            onClipChanged();
                        }
                    });

            return convertView;
        }
    }

    @Override
    public void onClick(final View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            registerCode((Integer) v.getTag());
        }
    }

    /**
     * Replays one key as press, input with -1 coordinates, then release, the order the keyboard
     * listener expects; a listener must already be set.
     */
    private void registerCode(final int code) {
        final KeyboardActionListener listener = mKeyboardActionListener;
        listener.onPressKey(code, 0, true);
        listener.onCodeInput(code, -1, -1, false);
        listener.onReleaseKey(code, false);
    }

    /**
     * Caches the child views of one grid cell so recycled cells skip repeated lookups.
     */
    private static class ViewHolder {
        FrameLayout frameClipboard;
        LinearLayout linearClipboardPopup;
        RelativeLayout relativeClipboardLock;
        RelativeLayout relativeClipboardUnlock;
        RelativeLayout relativeClipboardDelete;
        RelativeLayout relativeClipboardShare;
        RelativeLayout frameClipboardContent;
        TextView tvClipboardText;
        ImageView ivClipboardLock;
    }

    /**
     * Swaps the action popup and the content frame when exactly one of them is visible; if both
     * are visible or both are hidden, nothing changes.
     */
    private void switchViewToShow(final ViewHolder viewHolder) {
        if (viewHolder.linearClipboardPopup.getVisibility() == View.VISIBLE && viewHolder.frameClipboardContent.getVisibility() != View.VISIBLE) {
            viewHolder.linearClipboardPopup.setVisibility(View.GONE);
            viewHolder.frameClipboardContent.setVisibility(View.VISIBLE);
        } else if (viewHolder.linearClipboardPopup.getVisibility() != View.VISIBLE && viewHolder.frameClipboardContent.getVisibility() == View.VISIBLE) {
            viewHolder.linearClipboardPopup.setVisibility(View.VISIBLE);
            viewHolder.frameClipboardContent.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        onClipChanged();
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The super call runs first, but its result is replaced so the view always takes the
        // keyboard's own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final Resources res = getContext().getResources();
        // Width is the default keyboard width plus horizontal padding, passed through
        // EventTracker.adjustWidth.
        final int width = EventTracker.adjustWidth(
                ResourceUtils.getDefaultKeyboardWidth(res) + getPaddingLeft() + getPaddingRight());
        // Height adds the suggestion strip so the view fills the keyboard and strip area together,
        // plus vertical padding.
        final int height = ResourceUtils.getDefaultKeyboardHeight(res)
                + res.getDimensionPixelSize(R.dimen.config_suggestions_strip_height)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }
}
