/*
 * Shows a fixed layout under a support toolbar with an up arrow. Tapping the arrow takes the same
 * path as the back key, and any other menu item goes to the base class.
 */
package com.calrino.qrsend;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Shows the privacy policy text from the resources. The up arrow returns to the screen below.
 */
public class PolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Clears the toolbar's padding and content insets so its contents are not shifted by the
        // default start inset.
        toolbar.setPadding(0, 0, 0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu is empty and the home arrow
        // is the only item handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                //戻る
                onBackPressed();
                break;

            default:
                // Any other id goes to the base class, which reports whether it consumed the item.
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }
}
