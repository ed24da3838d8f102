package com.telvevel.gundam.wingzero.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import com.telvevel.gundam.wingzero.R;

public class HelpForAppActivity extends BaseUiActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_wv_main);
        initActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void initActionBar() {
        ActionBar actionbar = getActionBar();
        actionbar.setTitle(getResources().getString(R.string.help_ab_title));
        actionbar.setDisplayHomeAsUpEnabled(true);
        super.initActionBar();
    }
}
