/*
 * Acts as an invisible trampoline for landing data that arrives as ten edata_lading_* string
 * extras. When EDATA_LANDING_MODE is true, it passes them to LandingManager.startLandingActivity;
 * otherwise it copies them onto an intent for MainActivity. Exceptions on either path are ignored,
 * and the activity finishes in every case.
 */
package ixvinex.com.royalemaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ixvinex.com.landing.LandingManager;

public class LandingActivity extends Activity {

    ////////////////////////////////////////////////////////////////////////
    // Extra Data
    ////////////////////////////////////////////////////////////////////////
    public static final String EDATA_LANDING_MODE = "edata_landing_mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing EDATA_LANDING_MODE extra counts as false and takes the MainActivity branch.
        if (getIntent().getBooleanExtra(EDATA_LANDING_MODE, false)) {
            try {
                LandingManager.startLandingActivity(this
                    , getIntent().getStringExtra("edata_lading_user_id")
                    , getIntent().getStringExtra("edata_lading_key1")
                    , getIntent().getStringExtra("edata_lading_key2")
                    , getIntent().getStringExtra("edata_lading_key3")
                    , getIntent().getStringExtra("edata_lading_title")
                    , getIntent().getStringExtra("edata_lading_desc")
                    , getIntent().getStringExtra("edata_lading_sub_desc")
                    , getIntent().getStringExtra("edata_lading_contents")
                    , getIntent().getStringExtra("edata_lading_landing")
                    , getIntent().getStringExtra("edata_lading_url")
                );
            } catch (Exception ignore) {}
        } else {
            try {
                // Copies each extra under the same key, so MainActivity reads them with the names
                // used here.
                Intent pPopupLandingIntnet = new Intent(this, MainActivity.class);
                pPopupLandingIntnet.putExtra("edata_lading_user_id",    getIntent().getStringExtra("edata_lading_user_id"));
                pPopupLandingIntnet.putExtra("edata_lading_key1", 		getIntent().getStringExtra("edata_lading_key1"));
                pPopupLandingIntnet.putExtra("edata_lading_key2",		getIntent().getStringExtra("edata_lading_key2"));
                pPopupLandingIntnet.putExtra("edata_lading_key3",		getIntent().getStringExtra("edata_lading_key3"));
                pPopupLandingIntnet.putExtra("edata_lading_title",		getIntent().getStringExtra("edata_lading_title"));
                pPopupLandingIntnet.putExtra("edata_lading_desc",		getIntent().getStringExtra("edata_lading_desc"));
                pPopupLandingIntnet.putExtra("edata_lading_sub_desc",	getIntent().getStringExtra("edata_lading_sub_desc"));
                pPopupLandingIntnet.putExtra("edata_lading_contents",	getIntent().getStringExtra("edata_lading_contents"));
                pPopupLandingIntnet.putExtra("edata_lading_landing",	getIntent().getStringExtra("edata_lading_landing"));
                pPopupLandingIntnet.putExtra("edata_lading_url",		getIntent().getStringExtra("edata_lading_url"));
                startActivity(pPopupLandingIntnet);
            } catch (Exception ignore) {}
        }
        // Reached on both branches, even after an ignored exception, so this activity never stays
        // on screen.
        finish();
    }
}
