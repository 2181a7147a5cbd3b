/*
 * Shows a contact suggestion with message and phone buttons added to the default row. The view
 * type claims suggestions whose searchable source reports the contacts provider authority. One
 * shared event handler turns taps on those buttons, or on the first icon, into a contact action
 * sent with the item id to the listener. The same handler highlights a button while it is pressed.
 */
package emoji.keyboard.searchbox.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brinefen.keyboard.R;

import emoji.keyboard.searchbox.sources.SourceSuggestion;
import emoji.keyboard.searchbox.suggestion.Suggestion;
import emoji.keyboard.searchbox.suggestion.SuggestionItem;

public class ContactSuggestionView extends DefaultSuggestionView {
    public static final class ContactViewType extends SuggestionViewType {
        public ContactViewType(Context context) {
            super("contact", ContactSuggestionView.class, R.layout.contact_suggestion, context);
        }

        @Override
        public final boolean matches(SuggestionItem suggestionItem) {
            Suggestion suggestion = suggestionItem.getSuggestion();
            if (suggestion instanceof SourceSuggestion) {
                // Matching uses only the suggest authority of the source's searchable info, not
                // the source name.
                return TextUtils.equals("com.android.contacts", ((SourceSuggestion) suggestion).getSearchableInfo().getSuggestAuthority());
            }
            return false;
        }
    }

    public enum ContactActionType {
        quick_action,
        message,
        telephone
    }

    final class ContactEventHandler implements View.OnClickListener, View.OnTouchListener {
        private ContactEventHandler() {
        }

        @Override
        public final void onClick(View view) {
            ContactActionType contactActionType;
            // The id of the clicked view selects the action. Ids that are not listed give null,
            // and the click is then ignored.
            switch (view.getId()) {
                case R.id.icon1:
                    contactActionType = ContactActionType.quick_action;
                    break;
                case R.id.search_contact_message:
                    contactActionType = ContactActionType.message;
                    break;
                case R.id.search_contact_phone:
                    contactActionType = ContactActionType.telephone;
                    break;
                default:
                    contactActionType = null;
                    break;
            }
            // The listener is read at click time, so a row with no listener set drops the action.
            if (contactActionType != null && ContactSuggestionView.this.listener != null) {
                ContactSuggestionView.this.listener.onSuggestionAction(contactActionType, ContactSuggestionView.this.itemId);
            }
        }

        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            // The cases are MotionEvent codes: 0 is DOWN and sets the pressed background, while 1
            // UP, 2 MOVE and 3 CANCEL restore the transparent one. As a result, any movement
            // clears the highlight even if the finger stays on the button.
            switch (motionEvent.getAction()) {
                case 0:
                    view.setBackgroundColor(ContactSuggestionView.this.getResources().getColor(R.color.search_main_background));
                    break;
                case 1:
                case 2:
                case 3:
                    view.setBackgroundColor(ContactSuggestionView.this.getResources().getColor(R.color.search_null_transparent_bg));
                    view.invalidate();
                    break;
            }
            // Returning false leaves the event unconsumed, so the normal click still fires and
            // reaches onClick.
            return false;
        }
    }

    /**
     * A single handler serves both buttons; onClick tells them apart by view id.
     */
    private ContactEventHandler eventHandler = new ContactEventHandler();

    public ContactSuggestionView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public ContactSuggestionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public final void bind(SuggestionItem suggestionItem, String userQuery) {
        super.bind(suggestionItem, userQuery);
        // The buttons are looked up and wired again on each bind; the contact layout must contain
        // both ids, or the listener calls would fail on null.
        ImageView messageButton = (ImageView) findViewById(R.id.search_contact_message);
        ImageView phoneButton = (ImageView) findViewById(R.id.search_contact_phone);
        messageButton.setOnClickListener(this.eventHandler);
        messageButton.setOnTouchListener(this.eventHandler);
        phoneButton.setOnClickListener(this.eventHandler);
        phoneButton.setOnTouchListener(this.eventHandler);
    }
}
