/*
 * Adapter that forwards View.OnClickListener clicks to the abstract onViewClick, so subclasses
 * implement only that method.
 */
package com.cynorio.ui.view;

import android.view.View;

public abstract class ViewOnClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        onViewClick(view);
    }

    public abstract void onViewClick(View view);
}
