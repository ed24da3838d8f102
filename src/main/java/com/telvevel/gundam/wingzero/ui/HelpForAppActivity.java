/*
 * Shows a help page in a WebView and closes on the action bar's up arrow. The page URL comes from
 * the launching intent's extra stored under HelpForRobotActivity.URL, and
 * G.TROUBLESHOOTING_PAGE_URL is used when there is none.
 */
package com.telvevel.gundam.wingzero.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.G;

public class HelpForAppActivity extends BaseUiActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_wv_main);
        // The extra key is defined in HelpForRobotActivity, so callers must put the URL under that
        // constant; a missing extra gives null and selects the troubleshooting page.
        String url = getIntent().getStringExtra(HelpForRobotActivity.URL);
        ((WebView) findViewById(R.id.help_wv_main)).loadUrl(url != null ? url : G.TROUBLESHOOTING_PAGE_URL);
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
        // The title and up arrow are set before the base class setup runs.
        super.initActionBar();
    }
}
