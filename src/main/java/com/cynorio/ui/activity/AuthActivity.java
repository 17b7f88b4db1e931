/*
 * Main screen built on BaseActivity. It sets the layout, fills the toolbar with the main menu, and
 * hands menu clicks and the danger button to handlers inherited from BaseActivity. start adds
 * FLAG_ACTIVITY_NEW_TASK so the screen can be launched from a context that is not an activity.
 */
package com.cynorio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.cynorio.R;

public class AuthActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.main);
        toolbar.setOnMenuItemClickListener(this);
        findViewById(R.id.danger_button).setOnClickListener(dangerButtonClickListener);
    }
}
