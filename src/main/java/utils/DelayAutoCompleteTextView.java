/*
 * Debounces suggestion lookups. Each filtering request shows the loading indicator, cancels any
 * pending request and schedules a new one 750 ms later. Filtering reaches the parent class only
 * when the text stays unchanged that long, and onFilterComplete hides the indicator before passing
 * the count on.
 */
package utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

/**
 * An AutoCompleteTextView that starts filtering only after the typing has paused, showing a
 * loading indicator until the results arrive.
 */
public class DelayAutoCompleteTextView extends AutoCompleteTextView {
    /**
     * One message code for all requests, so removeMessages can cancel whichever one is pending.
     */
    private static final int MESSAGE_TEXT_CHANGED = 100;
    private static final int AUTOCOMPLETE_DELAY = 750;

    private ProgressBar mLoadingIndicator;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Calls the parent's performFiltering directly; calling the override would just
            // schedule itself again.
            DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        mLoadingIndicator = progressBar;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
        // Typing "c", "l", "i" 200 ms apart cancels the first two, so filtering runs once with
        // "cli", 750 ms after the last key.
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        // The key code rides in arg1 and the text in obj, and both are handed unchanged to the
        // parent call.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, keyCode, 0, text), AUTOCOMPLETE_DELAY);
    }

    @Override
    public void onFilterComplete(int count) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }
}
