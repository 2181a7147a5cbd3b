/*
 * Concrete binding for the assist row. A bit mask records what changed: 1 for handler, 2 for
 * assist, 4 for a full rebind. Setters set a bit and request a rebind. executeBindings takes and
 * clears the mask under the lock, derives label text, icon, gravity and each view's visibility
 * from the assist's type, then applies them. Clicks on the label and the add view come back
 * through BindingClickListener to _internalCallbackOnClick, which calls the handler activity.
 */
package com.yahoo.search.yhssdk;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yahoo.search.yhssdk.data.SearchAssistData;
import com.yahoo.search.yhssdk.ui.view.SearchActivity;

public final class YssdkAssistItemBindingImpl extends YssdkAssistItemBinding implements emoji.keyboard.emoticonkeyboard.binding.callback.BindingClickListener.Callback {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = null;
	/**
	 * Starts with every bit set; the constructor's invalidateAll then replaces it with 4.
	 */
	private long mDirtyFlags = -1L;
	private final View boundView1;
	private final View.OnClickListener addClickListener;
	private final View.OnClickListener labelClickListener;

	public YssdkAssistItemBindingImpl(DataBindingComponent bindingComponent,
			View root) {
		// mapBindings locates the six views of the layout. The indexes used below are: 0
		// container, 1 boundView1, 2 contact icon, 3 trending icon, 4 label, 5 add.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
	}

	private YssdkAssistItemBindingImpl(DataBindingComponent bindingComponent,
			View root, Object[] bindings) {
		super(bindingComponent, root, (TextView) bindings[5]
				, (TextView) bindings[4]
				, (LinearLayout) bindings[0]
				, (ImageView) bindings[2]
				, (TextView) bindings[3]
				);
		this.boundView1 = (View) bindings[1];
		this.boundView1.setTag(null);
		this.yssdkAdd.setTag(null);
		this.yssdkAssistLabel.setTag(null);
		this.yssdkAssistLl.setTag(null);
		this.yssdkContactIcon.setTag(null);
		this.yssdkTrendingIcon.setTag(null);
		root.setTag(com.android.databinding.library.R.id.dataBinding, this);
		// The ids passed here come back as sourceId in _internalCallbackOnClick: 2 for the add
		// view, 1 for the label.
		this.addClickListener = new emoji.keyboard.emoticonkeyboard.binding.callback.BindingClickListener(
				this, 2);
		this.labelClickListener = new emoji.keyboard.emoticonkeyboard.binding.callback.BindingClickListener(
				this, 1);
		// Makes the first executeBindings set every view and attach the click listeners.
		invalidateAll();
	}

	@Override
	public final void invalidateAll() {
		synchronized (this) {
			// Assigns rather than ORs, because 4 alone reaches every branch. Each view update
			// tests mask 6, which includes 4, and the listener step tests 4.
			mDirtyFlags = 4L;
		}
		requestRebind();
	}

	@Override
	public final boolean hasPendingBindings() {
		synchronized (this) {
			// Any set bit means a rebind is still pending.
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean setVariable(int variableId, Object variable) {
		boolean variableSet = true;
		if (1 == variableId) {
			setHandler((SearchActivity) variable);
		} else if (2 == variableId) {
			setAssist((SearchAssistData) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	@Override
	public final void setHandler(SearchActivity Handler) {
		this.handler = Handler;
		synchronized (this) {
			// Bit 1 by itself updates no view in executeBindings; the handler is only read when a
			// click happens.
			mDirtyFlags |= 1L;
		}
		notifyPropertyChanged(1);
		super.requestRebind();
	}

	@Override
	public final void setAssist(SearchAssistData Assist) {
		this.assist = Assist;
		synchronized (this) {
			// Bit 2 makes the next execution recompute every view from the assist.
			mDirtyFlags |= 2L;
		}
		notifyPropertyChanged(2);
		super.requestRebind();
	}

	// Executes the pending bindings
	@Override
	protected final void executeBindings() {
		long dirtyFlags = 0;
		synchronized (this) {
			// Snapshot and clear happen together under the lock. A setter that runs during this
			// pass sets a fresh bit and gets another pass instead of being lost.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		SearchAssistData assist = this.assist;
		SpannableString assistLabel = null;
		Drawable assistIcon = null;
		int assistType = 0;
		boolean assistTypeInt5 = false;
		boolean assistTypeInt8 = false;
		boolean assistTypeInt0 = false;
		boolean assistTypeInt2 = false;
		boolean assistTypeInt3 = false;
		boolean assistTypeInt6 = false;
		boolean assistTypeInt4 = false;
		boolean assistTypeInt7 = false;
		boolean assistTypeInt1 = false;
		int boundView1Visibility = 0;
		int labelVisibility = 0;
		int addVisibility = 0;
		int contactIconVisibility = 0;
		int trendingIconVisibility = 0;
		int labelGravity = 0;
		String trendingIconText = null;

		// With a null assist, the type stays 0. Example: the label shows with null text and left
		// alignment, add, contact, trending and boundView1 are gone, and the trending text is the
		// history icon.
		if ((dirtyFlags & 6L) != 0) {

			if (assist != null) {
				// read assist.icon
				assistIcon = assist.getIcon();
				// read assist.label
				assistLabel = assist.label;
				// read assist.type
				assistType = assist.getType();
			}
			assistTypeInt5 = assistType == 5;
			assistTypeInt8 = assistType == 8;
			assistTypeInt0 = assistType == 0;
			assistTypeInt2 = assistType == 2;
			assistTypeInt3 = assistType == 3;
			assistTypeInt6 = assistType == 6;

			// mark which of the dependent type checks still need to be read
			if ((dirtyFlags & 6L) != 0) {
				if (assistTypeInt5) {
					dirtyFlags |= 0x10L;
				} else {
					dirtyFlags |= 0x8L;
				}
			}
			if ((dirtyFlags & 6L) != 0) {
				if (assistTypeInt8) {
					dirtyFlags |= 0x40L | 0x400000L;
				} else {
					dirtyFlags |= 0x20L | 0x200000L;
				}
			}
			if ((dirtyFlags & 6L) != 0) {
				if (assistTypeInt0) {
					dirtyFlags |= 0x1000000L;
				} else {
					dirtyFlags |= 0x800000L;
				}
			}
			if ((dirtyFlags & 6L) != 0) {
				if (assistTypeInt2) {
					dirtyFlags |= 0x10000L;
				} else {
					dirtyFlags |= 0x8000L;
				}
			}
			if ((dirtyFlags & 6L) != 0) {
				if (assistTypeInt3) {
					dirtyFlags |= 0x100L;
				} else {
					dirtyFlags |= 0x80L;
				}
			}
			if ((dirtyFlags & 6L) != 0) {
				if (assistTypeInt6) {
					dirtyFlags |= 0x4000L;
				} else {
					dirtyFlags |= 0x2000L;
				}
			}

			// read assist.type == 8 ? View.VISIBLE : View.GONE
			boundView1Visibility = assistTypeInt8 ? View.VISIBLE : View.GONE;
			// read assist.type == 8 ? View.GONE : View.VISIBLE
			labelVisibility = assistTypeInt8 ? View.GONE : View.VISIBLE;
			// read assist.type == 3 ? View.VISIBLE : View.GONE
			addVisibility = assistTypeInt3 ? View.VISIBLE : View.GONE;
		}
		// Type 4 is needed when the left side of 5-or-4 or of 0-or-4 is false, marked by 0x8 or
		// 0x800000. For type 4 itself, both bits are set.
		if ((dirtyFlags & 0x800008L) != 0) {
			// read assist.type == 4
			assistTypeInt4 = assistType == 4;
		}
		// Type 7 is checked only when the type is not 6, marked by 0x2000.
		if ((dirtyFlags & 0x2000L) != 0) {
			// read assist.type == 7
			assistTypeInt7 = assistType == 7;
		}
		// Type 1 is checked only when the type is not 2, marked by 0x8000.
		if ((dirtyFlags & 0x8000L) != 0) {
			// read assist.type == 1
			assistTypeInt1 = assistType == 1;
		}
		if ((dirtyFlags & 6L) != 0) {
			// Example: type 4 shows the trending view with history-icon text, hides the contact
			// icon and left-aligns the label. Type 6 or 7 centres the label, and type 1 or 2 shows
			// the contact icon.
			boolean showTrendingIcon = assistTypeInt5 || assistTypeInt4;
			boolean centerLabel = assistTypeInt6 || assistTypeInt7;
			boolean showContactIcon = assistTypeInt2 || assistTypeInt1;
			boolean showHistoryIcon = assistTypeInt0 || assistTypeInt4;

			// Like the earlier ones, these bits are not read again in this pass.
			if ((dirtyFlags & 6L) != 0) {
				if (showTrendingIcon) {
					dirtyFlags |= 0x1000L;
				} else {
					dirtyFlags |= 0x800L;
				}
			}
			if ((dirtyFlags & 6L) != 0) {
				if (centerLabel) {
					dirtyFlags |= 0x400L;
				} else {
					dirtyFlags |= 0x200L;
				}
			}
			if ((dirtyFlags & 6L) != 0) {
				if (showContactIcon) {
					dirtyFlags |= 0x100000L;
				} else {
					dirtyFlags |= 0x80000L;
				}
			}
			if ((dirtyFlags & 6L) != 0) {
				if (showHistoryIcon) {
					dirtyFlags |= 0x40000L;
				} else {
					dirtyFlags |= 0x20000L;
				}
			}

			trendingIconVisibility = showTrendingIcon ? View.VISIBLE : View.GONE;
			labelGravity = centerLabel ? Gravity.CENTER : (Gravity.CENTER_VERTICAL | Gravity.LEFT);
			contactIconVisibility = showContactIcon ? View.VISIBLE : View.GONE;
			// Types 0 and 4 use the history-icon string; every other type uses the trending-icon
			// string.
			trendingIconText = yssdkTrendingIcon.getResources().getString(
					showHistoryIcon ? R.string.yssdk_history_icon : R.string.yssdk_trending_icon);
		}
		// Applies all derived values together. Type 8 hides the label and shows boundView1, and
		// type 3 shows the add view.
		if ((6L & dirtyFlags) != 0) {
			this.boundView1.setVisibility(boundView1Visibility);
			this.yssdkAdd.setVisibility(addVisibility);
			android.databinding.adapters.TextViewBindingAdapter.setText(this.yssdkAssistLabel,
					assistLabel);
			this.yssdkAssistLabel.setVisibility(labelVisibility);
			this.yssdkAssistLabel.setGravity(labelGravity);
			this.yssdkContactIcon.setImageDrawable(assistIcon);
			this.yssdkContactIcon.setVisibility(contactIconVisibility);
			this.yssdkTrendingIcon.setVisibility(trendingIconVisibility);
			android.databinding.adapters.TextViewBindingAdapter.setText(this.yssdkTrendingIcon,
					trendingIconText);
		}
		// Listeners are attached only on a full rebind, since they never change after
		// construction.
		if ((dirtyFlags & 4L) != 0) {
			this.yssdkAdd.setOnClickListener(addClickListener);
			this.yssdkAssistLabel.setOnClickListener(labelClickListener);
		}
	}

	@Override
	public final void _internalCallbackOnClick(int sourceId) {
		// Reads both variables at click time, so the most recently set values are used.
		com.yahoo.search.yhssdk.data.SearchAssistData assist = this.assist;
		com.yahoo.search.yhssdk.ui.view.SearchActivity handler = this.handler;
		boolean assistJavaLangObjectnull = false;

		switch (sourceId) {
		// Label click calls the handler even when assist is null.
		case 1: {

			assistJavaLangObjectnull = (handler) != (null);
			if (assistJavaLangObjectnull) {


				handler.onClickAssistItem(assist);
			}
			break;
		}
		// Add click needs both handler and assist, and passes the assist's label.
		case 2: {

			assistJavaLangObjectnull = (handler) != (null);
			if (assistJavaLangObjectnull) {



				assistJavaLangObjectnull = (assist) != (null);
				if (assistJavaLangObjectnull) {


					handler.onAppendSuggestionItem(assist.label);
				}
			}
			break;
		}
		}
	}
}
