/*
 * Shows the first twelve entries of LatinIME's shared static clip list in a grid, and lets the
 * user paste, lock, unlock, delete or share each one, or clear every unlocked clip at once.
 * getClipBoardData copies the texts and lock flags into this view's own lists. onClipChanged
 * refreshes that copy and switches between the grid and the guide layout, and each action that
 * changes the shared list ends by calling it and notifying the adapter. The adapter takes its text
 * from the copy but reads lock state from, and acts on, the shared list at the same position, so
 * both must agree on their first twelve entries. setInputMethodService has to be called before a
 * clip is cleared or deleted, because those paths call the service directly.
 */
package com.android.inputmethod.keyboard;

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

import com.android.inputmethod.latin.KeyboardInputConnection;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinIME.ClipText;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.brinefen.keyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.util.ArrayList;

public final class ClipBoardView extends LinearLayout implements View.OnClickListener,
		LatinIME.ClipChangedListener {
	/**
	 * Caches the child views of one grid cell so a recycled cell is rebound without repeating
	 * findViewById; it is stored as the cell's tag.
	 */
	static final class ItemHolder {
		FrameLayout frame;
		LinearLayout popupLayout;
		RelativeLayout lockButton;
		RelativeLayout unlockButton;
		RelativeLayout deleteButton;
		RelativeLayout shareButton;
		RelativeLayout contentLayout;

		TextView textView;
		ImageView lockIcon;
	}

	private TextView clearButton;

	private GridView gridView;

	private ClipAdapter clipAdapter;

	/**
	 * Texts of the clips currently shown, rebuilt by getClipBoardData from the shared list.
	 */
	private ArrayList<String> clipTexts = new ArrayList<String>();

	private LatinIME inputMethodService;

	private RelativeLayout guideLayout;

	/**
	 * Taken from the service in setInputMethodService; tapping a clip does nothing while it is
	 * null.
	 */
	private KeyboardInputConnection richInputConnection;

	private KeyboardActionListener keyListener;
	/**
	 * Parallel to clipTexts: index i holds the lock flag of the clip whose text is
	 * clipTexts.get(i), and both are cleared and refilled together.
	 */
	private ArrayList<Boolean> lockStates = new ArrayList<>();
	private Context context;

	public ClipBoardView(final Context context, final AttributeSet attrs,
						 final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public ClipBoardView(final Context context, final AttributeSet attrs) {
		this(context, attrs, R.attr.mainKeyboardViewStyle);
		this.context = context;

	}

	@Override
	protected final void onMeasure(final int widthMeasureSpec,
								   final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final Resources res = getContext().getResources();

		// Width is the default keyboard width plus horizontal padding, passed through
		// EventTracker.adjustWidth. The height adds the suggestion strip to the keyboard height,
		// so the panel fills the area the keyboard and strip would, whatever the incoming measure
		// specs ask for.
		final int width = EventTracker.adjustWidth(ResourceUtils.getDefaultKeyboardWidth(res)
				+ getPaddingLeft() + getPaddingRight());

		setMeasuredDimension(width,
				ResourceUtils.getDefaultKeyboardHeight(res) + res.getDimensionPixelSize(R.dimen.suggestions_strip_height) + getPaddingTop()
						+ getPaddingBottom());
	}

	@SuppressLint("NewApi")
	@Override
	protected final void onFinishInflate() {
		super.onFinishInflate();

		clearButton = (TextView)findViewById(R.id.clear_clipboard_btn);
		// The handler saves through inputMethodService, so setInputMethodService must have been
		// called before this button is tapped.
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(final View v) {

				// keep only the locked clips
				final int len = LatinIME.mClipArray.size();
				final ArrayList<ClipText> tmpArray = new ArrayList<ClipText>();
				for (int i = 0; i < len; i++) {
					final ClipText item = LatinIME.mClipArray.get(i);
					if (item.mIsLocked) {
						tmpArray.add(item);
					}
				}
				LatinIME.mClipArray.clear();
				LatinIME.mClipArray.addAll(tmpArray);
				tmpArray.clear();

				// The snapshot and guide visibility are refreshed before notifying, so the adapter
				// counts only the surviving clips; if no clip was locked, the guide appears.
				onClipChanged();
				inputMethodService.saveClipArrayToFile();
				if (null != clipAdapter) {
					clipAdapter.notifyDataSetChanged();
				}
			}
		});

		gridView = (GridView) findViewById(R.id.gv_clip_board);

		clipAdapter = new ClipAdapter();
		// Filled before the adapter is attached, so the first layout already has the clips to
		// show.
		getClipBoardData();
		gridView.setAdapter(clipAdapter);

		// Found last; onClipChanged skips the visibility switch until this, the adapter and the
		// grid are all set.
		guideLayout = (RelativeLayout) findViewById(R.id.relative_clip_board_guide);
	}

	@Override
	protected final void onDraw(final Canvas canvas) {
		// Runs on every draw, so the snapshot and the grid-or-guide choice follow changes made to
		// the shared list elsewhere.
		onClipChanged();
		super.onDraw(canvas);
	}

	@Override
	public final void onClick(final View v) {
		// Only views tagged with an Integer key code are handled. The code goes to the listener as
		// a press, a code input and a release, in that order, so keyListener must be set first.
		if (v.getTag() instanceof Integer) {
			final int code = (Integer) v.getTag();
			keyListener.onPressKey(code, 0, true);
			keyListener.onCodeInput(code, -1, -1);
			keyListener.onReleaseKey(code, false);
		}
	}

	public final void setKeyboardActionListener(final KeyboardActionListener listener) {
		keyListener = listener;
	}

	public final void setInputMethodService(final LatinIME service) {
		inputMethodService = service;
		// Cached here so a clip tap can commit text without going back through the service.
		richInputConnection = inputMethodService.getRichInputConnection();
	}

	/**
	 * The snapshot is refreshed first, so visibility follows the clips as they are now: a list
	 * that has just been emptied shows the guide.
	 */
	@Override
	public final void onClipChanged() {
		getClipBoardData();
		if (null != guideLayout && null != clipAdapter && null != gridView) {
			if (0 < clipAdapter.getCount()) {
				guideLayout.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			} else {
				guideLayout.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			}
		}
	}

	private void getClipBoardData() {
		// Example: with 15 shared clips, len becomes 12 and only indices 0 to 11 are copied; with
		// none, both lists end up empty and getCount returns 0.
		int len = LatinIME.mClipArray.size();

		if (len > 12 /* MAX_CLIPS */) {
			len = 12 /* MAX_CLIPS */;
		}

		if (null != clipTexts) {
			clipTexts.clear();
			lockStates.clear();
			for (int i = 0; i < len; i++) {
				final ClipText item = LatinIME.mClipArray.get(i);
				clipTexts.add(item.mText);
				lockStates.add(item.mIsLocked);
				// Saving happens only while there is at least one clip to copy and a service is
				// set.
				if (null != inputMethodService) {
					inputMethodService.saveClipArrayToFile();
				}
			}
		}
	}

	final class ClipAdapter extends BaseAdapter {
		@Override
		public final int getCount() {
			// The cell count is the snapshot size capped at twelve, the same cap getClipBoardData
			// applies.
			if (null != clipTexts && clipTexts.size() < 12/* MAX_CLIPS */) {
				return clipTexts.size();
			}
			return 12/* MAX_CLIPS */;
		}

		@Override
		public final Object getItem(final int position) {
			// With no clips this returns the Integer 0 rather than a text.
			if (null != clipTexts && 0 < clipTexts.size()) {
				return clipTexts.get(position);
			}
			return 0;
		}

		@Override
		public final long getItemId(final int position) {
			return position;
		}

		@Override
		public final View getView(final int position, View convertView,
								  final ViewGroup parent) {
			ItemHolder holder;

			// A fresh cell is inflated and its children are cached in an ItemHolder; a recycled
			// cell brings its holder back through the tag.
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(R.layout.griditem_clipboard, null, false);

				holder = new ItemHolder();
				holder.frame = (FrameLayout)convertView.findViewById(R.id.frame_item_clipboard);

				holder.popupLayout = (LinearLayout)convertView.findViewById(R.id.linear_item_clipboard_popup);
				holder.lockButton = (RelativeLayout)convertView.findViewById(R.id.relative_item_clipboard_lock);
				holder.unlockButton = (RelativeLayout)convertView.findViewById(R.id.relative_item_clipboard_unlock);
				holder.deleteButton = (RelativeLayout)convertView.findViewById(R.id.relative_item_clipboard_delete);
				holder.shareButton = (RelativeLayout)convertView.findViewById(R.id.relative_item_clipboard_share);

				holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.frame_item_clipboard_content);
				holder.textView = (TextView) convertView.findViewById(R.id.tv_item_clipboard_text);
				holder.lockIcon = (ImageView)convertView.findViewById(R.id.iv_item_clipboard_lock);

				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			// Text comes from the snapshot, while the lock state and every action below use the
			// shared list at the same position.
			if (null != clipTexts && 0 < clipTexts.size()) {
				holder.textView.setText(clipTexts.get(position));
			}

			final ClipText text;

			text = LatinIME.mClipArray.get(position);

			// A locked clip shows the lock icon and only the unlock action. An unlocked one hides
			// the icon but keeps its space (INVISIBLE) and offers lock and delete.
			if (text.mIsLocked) {
				holder.lockIcon.setVisibility(View.VISIBLE);
				holder.unlockButton.setVisibility(View.VISIBLE);
				holder.lockButton.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.GONE);
			} else {
				holder.lockIcon.setVisibility(View.INVISIBLE);
				holder.unlockButton.setVisibility(View.GONE);
				holder.lockButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
			}

			final ItemHolder finalHolder = holder;
			// Listeners are set again on every bind, replacing those of a recycled cell, so each
			// action reaches the clip and position this cell now shows.
			holder.contentLayout.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(final View v) {
					final CharSequence text = finalHolder.textView.getText();
					if (null != text) {
						if (richInputConnection != null) {
							richInputConnection.beginBatchEdit();
							richInputConnection.commitText(text, 1);
							richInputConnection.endBatchEdit();
						}
					}
				}
			});

			holder.contentLayout
					.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public final boolean onLongClick(final View v) {
							// Swaps between the action popup and the clip text; if both are shown
							// or both are hidden, neither branch matches and nothing changes.
							// Returning true consumes the long press, so no click follows it.
							if (View.VISIBLE == finalHolder.popupLayout
									.getVisibility()
									&& View.VISIBLE != finalHolder.contentLayout
									.getVisibility()) {
								finalHolder.popupLayout
										.setVisibility(View.GONE);
								finalHolder.contentLayout
										.setVisibility(View.VISIBLE);
							} else if (View.VISIBLE != finalHolder.popupLayout
									.getVisibility()
									&& View.VISIBLE == finalHolder.contentLayout
									.getVisibility()) {
								finalHolder.popupLayout
										.setVisibility(View.VISIBLE);
								finalHolder.contentLayout
										.setVisibility(View.GONE);
							}
							return true;
						}
					});

			// A tap on the open popup itself swaps back to the clip text, the same swap a long
			// press makes.
			holder.popupLayout.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(final View v) {
					if (View.VISIBLE == finalHolder.popupLayout
							.getVisibility()
							&& View.VISIBLE != finalHolder.contentLayout
							.getVisibility()) {
						finalHolder.popupLayout.setVisibility(View.GONE);
						finalHolder.contentLayout
								.setVisibility(View.VISIBLE);
					} else if (View.VISIBLE != finalHolder.popupLayout
							.getVisibility()
							&& View.VISIBLE == finalHolder.contentLayout
							.getVisibility()) {
						finalHolder.popupLayout
								.setVisibility(View.VISIBLE);
						finalHolder.contentLayout
								.setVisibility(View.GONE);
					}
				}
			});

			holder.lockButton.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(final View v) {
					// The flag is set on the shared clip object. The popup then closes, and the
					// refresh and redraw show the lock icon.
					text.mIsLocked=true;
					if (View.VISIBLE == finalHolder.popupLayout
							.getVisibility()
							&& View.VISIBLE != finalHolder.contentLayout
							.getVisibility()) {
						finalHolder.popupLayout.setVisibility(View.GONE);
						finalHolder.contentLayout
								.setVisibility(View.VISIBLE);
					} else if (View.VISIBLE != finalHolder.popupLayout
							.getVisibility()
							&& View.VISIBLE == finalHolder.contentLayout
							.getVisibility()) {
						finalHolder.popupLayout
								.setVisibility(View.VISIBLE);
						finalHolder.contentLayout
								.setVisibility(View.GONE);
					}
					onClipChanged();
					if (null != clipAdapter) {
						clipAdapter.notifyDataSetChanged();
					}
				}
			});

			holder.unlockButton.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(final View v) {
					// Clearing the flag makes this clip removable again, both by delete and by the
					// clear button.
					text.mIsLocked=false;
					if (View.VISIBLE == finalHolder.popupLayout
							.getVisibility()
							&& View.VISIBLE != finalHolder.contentLayout
							.getVisibility()) {
						finalHolder.popupLayout.setVisibility(View.GONE);
						finalHolder.contentLayout
								.setVisibility(View.VISIBLE);
					} else if (View.VISIBLE != finalHolder.popupLayout
							.getVisibility()
							&& View.VISIBLE == finalHolder.contentLayout
							.getVisibility()) {
						finalHolder.popupLayout
								.setVisibility(View.VISIBLE);
						finalHolder.contentLayout
								.setVisibility(View.GONE);
					}
					onClipChanged();
					if (null != clipAdapter) {
						clipAdapter.notifyDataSetChanged();
					}
				}
			});

			holder.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(final View v) {
					// Removes by the position captured at bind time, and later clips shift down
					// one. notifyDataSetChanged rebinds the cells so their listeners get the new
					// positions; for example, deleting position 2 of 5 moves the clip at 3 to 2.
					LatinIME.mClipArray.remove(position);
					if (View.VISIBLE == finalHolder.popupLayout
							.getVisibility()
							&& View.VISIBLE != finalHolder.contentLayout
							.getVisibility()) {
						finalHolder.popupLayout.setVisibility(View.GONE);
						finalHolder.contentLayout
								.setVisibility(View.VISIBLE);
					} else if (View.VISIBLE != finalHolder.popupLayout
							.getVisibility()
							&& View.VISIBLE == finalHolder.contentLayout
							.getVisibility()) {
						finalHolder.popupLayout
								.setVisibility(View.VISIBLE);
						finalHolder.contentLayout
								.setVisibility(View.GONE);
					}
					// Goes through the service directly, so setInputMethodService must have been
					// called.
					inputMethodService.saveClipArrayToFile();
					onClipChanged();
					if (null != clipAdapter) {
						clipAdapter.notifyDataSetChanged();
					}
				}
			});

			holder.shareButton.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(final View v) {
					// Offers the clip's full text, from the shared list, to any app that accepts
					// plain text through a chooser.
					final Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, text.mText);

					final Intent chooser = Intent.createChooser(intent,
							context.getString(R.string.share_clip));
					// Starting an activity from a context that is not an Activity, such as an
					// input method's, requires a new task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(chooser);
					onClipChanged();
				}
			});

			return convertView;
		}
	}
}
