/*
 * A numeric keypad view that builds a whole number one digit at a time, caps it at 1000 and
 * reports every change to an optional listener. After inflation, onFinishInflate looks up ten
 * digit views plus a delete and a send view and makes this object their click handler. onClick
 * then dispatches on the clicked view's id: a digit press appends that digit, delete drops the
 * last digit, and send hands over the current value. The running value lives in one field shared
 * by all clicks, and a listener registered through setOnItemClickListener receives each accepted
 * change.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinefen.keyboard.R;

public class EmojiNumberView extends LinearLayout  implements View.OnClickListener{
    /**
     * Running value, starting at 0. Every rejected append is undone at once, so between clicks it
     * stays within 0 to 1000. The largest intermediate value is 1000 * 10 + 9, so int overflow
     * cannot occur. It is never reset, not even after send.
     */
    int enteredNumber;
    /**
     * Stays null until setOnItemClickListener is called; every callback site checks it first, so
     * presses without a listener still update the running value.
     */
    private NumberInputListener listener;
    public EmojiNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public EmojiNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These ids must exist in the inflated child layout. findViewById returns null for a
        // missing id, and the setOnClickListener calls below would then throw.
        TextView zero = (TextView) findViewById(R.id.tv_zero);
        TextView one = (TextView) findViewById(R.id.tv_one);
        TextView two = (TextView) findViewById(R.id.tv_two);
        TextView three = (TextView) findViewById(R.id.tv_three);
        TextView four = (TextView) findViewById(R.id.tv_four);
        TextView five = (TextView) findViewById(R.id.tv_five);
        TextView six = (TextView) findViewById(R.id.tv_six);
        TextView seven = (TextView) findViewById(R.id.tv_seven);
        TextView eight = (TextView) findViewById(R.id.tv_eight);
        TextView nine = (TextView) findViewById(R.id.tv_nine);
        ImageView delete = (ImageView) findViewById(R.id.iv_delete);
        TextView send = (TextView) findViewById(R.id.tv_send);

        // All twelve views share this single handler, so onClick must tell them apart by view id.
        zero.setOnClickListener(this);
        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);
        five.setOnClickListener(this);
        six.setOnClickListener(this);
        seven.setOnClickListener(this);
        eight.setOnClickListener(this);
        nine.setOnClickListener(this);
        delete.setOnClickListener(this);
        send.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_zero:
                // Appending a digit means shifting left one decimal place and adding it, e.g. 12
                // then 0 gives 120. For zero, nothing is added.
                enteredNumber = enteredNumber * 10;
                // The cap is inclusive: 1000 is accepted, while 1001 and above are rejected.
                if (enteredNumber <= 1000) {
                    if (listener != null) {
                        listener.onNumberAdded(enteredNumber);
                    }
                }else{
                    // Integer division drops the digit just appended and restores the previous
                    // value exactly, e.g. 100 then 5 gives 1005, and 1005 / 10 gives 100 again.
                    // The listener is not told about a rejected press; only the toast appears.
                    enteredNumber = enteredNumber / 10;
                    Toast.makeText(getContext(), R.string.msg_emoji_limit, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.tv_one:

                // Same append, check and undo pattern as the zero case, here adding 1. For
                // example, 99 becomes 991, which is accepted.
                enteredNumber = (enteredNumber * 10) + 1;

                if (enteredNumber <= 1000) {
                    if (listener != null) {
                        listener.onNumberAdded(enteredNumber);
                    }
                }else{
                    enteredNumber = enteredNumber / 10;
                    Toast.makeText(getContext(), R.string.msg_emoji_limit, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_two:
                enteredNumber = (enteredNumber *10) + 2;

                if (enteredNumber <= 1000){
                    if (listener != null){
                        listener.onNumberAdded(enteredNumber);
                    }
                }else {
                    enteredNumber = enteredNumber / 10;
                    Toast.makeText(getContext(), R.string.msg_emoji_limit, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.tv_three:
                enteredNumber = (enteredNumber *10) + 3;

                if (enteredNumber <= 1000){
                    if (listener != null){
                        listener.onNumberAdded(enteredNumber);
                    }
                }else {
                    enteredNumber = enteredNumber / 10;
                    Toast.makeText(getContext(), R.string.msg_emoji_limit, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_four:
                enteredNumber = (enteredNumber *10) + 4;

                if (enteredNumber <= 1000){
                    if (listener != null){
                        listener.onNumberAdded(enteredNumber);
                    }
                }else {
                    enteredNumber = enteredNumber / 10;
                    Toast.makeText(getContext(), R.string.msg_emoji_limit, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_five:
                enteredNumber = (enteredNumber *10) + 5;

                if (enteredNumber <= 1000){
                    if (listener != null){
                        listener.onNumberAdded(enteredNumber);
                    }
                }else {
                    enteredNumber = enteredNumber / 10;
                    Toast.makeText(getContext(), R.string.msg_emoji_limit, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_six:
                enteredNumber = (enteredNumber *10) + 6;

                if (enteredNumber <= 1000){
                    if (listener != null){
                        listener.onNumberAdded(enteredNumber);
                    }
                }else {
                    enteredNumber = enteredNumber / 10;
                    Toast.makeText(getContext(), R.string.msg_emoji_limit, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_seven:
                enteredNumber = (enteredNumber *10) + 7;

                if (enteredNumber <= 1000){
                    if (listener != null){
                        listener.onNumberAdded(enteredNumber);
                    }
                }else {
                    enteredNumber = enteredNumber / 10;
                    Toast.makeText(getContext(), R.string.msg_emoji_limit, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_eight:
                enteredNumber = (enteredNumber *10) + 8;

                if (enteredNumber <= 1000){
                    if (listener != null){
                        listener.onNumberAdded(enteredNumber);
                    }
                }else {
                    enteredNumber = enteredNumber / 10;
                    Toast.makeText(getContext(), R.string.msg_emoji_limit, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_nine:
                enteredNumber = (enteredNumber *10) + 9;

                if (enteredNumber <= 1000){
                    if (listener != null){
                        listener.onNumberAdded(enteredNumber);
                    }
                }else {
                    enteredNumber = enteredNumber / 10;
                    Toast.makeText(getContext(), R.string.msg_emoji_limit, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.iv_delete:
                // Dropping the last digit: 123 becomes 12. On 0 the value stays 0, and the
                // listener is still called with 0.
                enteredNumber = enteredNumber / 10;
                // Given the cap kept by the digit cases, the value here is already at most 1000,
                // so only the null check decides whether the callback runs.
                if (listener != null && enteredNumber <=1000){
                    listener.onNumberDeleted(enteredNumber);
                }
                break;
            case R.id.tv_send:
                if (listener != null){
                    // Reports the value without clearing it, so digits pressed afterwards keep
                    // extending the same number.
                    listener.onNumberSent(enteredNumber);
                }

                break;
          // Clicks from any other id fall through and leave the value unchanged.
          default:
        }
    }

    /**
     * Replaces any previously set listener. Passing null stops all callbacks, while presses keep
     * updating the value.
     */
    public void setOnItemClickListener(NumberInputListener listener){
        this.listener = listener;
    }

    /**
     * Each callback receives the complete current number, not the single digit that changed. For
     * example, pressing 4 after 12 delivers 124 to onNumberAdded.
     */
    public interface NumberInputListener{
        void onNumberAdded(int number);
        void onNumberDeleted(int number);
        void onNumberSent(int number);
    }
}
