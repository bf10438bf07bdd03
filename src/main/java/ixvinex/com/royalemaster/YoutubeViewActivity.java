/*
 * Plays one video in a WebView with JavaScript and a chrome client enabled. The id taken from the
 * intent extra is put into the embed URL format and loaded.
 */
package ixvinex.com.royalemaster;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ixvinex.com.utility.BaseUtility;

/**
 * Video viewer: plays the video whose id arrives in "edata_youtobe_id" in the embedded player.
 */
public class YoutubeViewActivity extends BaseActivity {
	public static final String EDATA_YOUTOBE_ID = "edata_youtobe_id";
	public static final String EMBED_URL = "https://www.youtube.com/embed/%s?autoplay=1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContainer().addView(LayoutInflater.from(this).inflate(R.layout.activity_youtube_view, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.board_detail_07));

		WebView wvYoutube = (WebView) findViewById(R.id.wvYoutube);
		wvYoutube.getSettings().setJavaScriptEnabled(true);
		wvYoutube.setWebChromeClient(new WebChromeClient());
		wvYoutube.loadUrl(String.format(EMBED_URL, BaseUtility.isNull(getIntent().getStringExtra(EDATA_YOUTOBE_ID))));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the viewer.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
