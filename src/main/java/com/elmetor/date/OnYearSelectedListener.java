package com.elmetor.date;

import android.view.View;

/**
 * A callback interface for a listener to be notified of a Year selection. This way
 * the Dialog can update the textfield, or whatever is necessary.
 */
public interface OnYearSelectedListener {

    /**
     * @param view    reference
     * @param year the selected year
     */
    void onYearSelected(View view, int year);
}
