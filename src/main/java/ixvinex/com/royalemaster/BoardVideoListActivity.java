/*
 * Lets the user search videos by text and pick one, handing its id and thumbnail URL back to the
 * activity that started this one. onCreate puts the layout into the base container, shows an ad,
 * sets up the action bar and wires the search field. Each search, from the icon or the keyboard,
 * goes through initListView. That method shows a loading dialog, asks the paging list view for
 * results and hides the dialog when the request completes. Each row can preview its video or
 * select it, which ends the activity with RESULT_OK.
 */
package ixvinex.com.royalemaster;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ixvinex.com.data.ProjectData;
import ixvinex.com.listview.YoutubePagingListView;
import ixvinex.com.utility.BaseUtility;

public class BoardVideoListActivity extends BaseActivity {

    /**
     * Held as a field so the search listeners and up navigation can reach it; it stays null until
     * initLayout runs, which is why its uses check for null.
     */
    private EditText m_edtSearch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated without a parent and then added with MATCH_PARENT in both
        // directions, so it fills the base activity's container.
        getContainer().addView(LayoutInflater.from(this).inflate(R.layout.activity_board_video_list, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        showAd();

        initActionBar();

        initLayout();
    }

    private void initLayout() {
        m_edtSearch = (EditText) findViewById(R.id.edtSearch);

        ImageView ivSearch = (ImageView) findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_edtSearch != null) {
                    // Trimming after the null guard turns a query of only spaces, such as "   ",
                    // into an empty string, so it shows the toast instead of running a search.
                    String szSearch = BaseUtility.isNull(m_edtSearch.getText().toString()).trim();
                    if (BaseUtility.isEmpty(szSearch)) {
                        BaseUtility.showToast(BoardVideoListActivity.this, getString(R.string.card_search_59));
                    } else {
                        // The keyboard is hidden before the search starts so the loading dialog
                        // and results are not covered.
                        BaseUtility.hideKeyboard(BoardVideoListActivity.this, m_edtSearch);
                        initListView(szSearch);
                    }
                }
            }
        });

        // Any keyboard action on the search field runs the search
        m_edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes every editor action, so the field never gets the default
                // handling for it. A hardware Enter sends a down and an up: only the down searches.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                    ivSearch.callOnClick();
                return true;
            }
        });
    }


    /**
     * Each search looks up the same list view again and issues a new request, then sets a fresh
     * listener, replacing the one from the previous search.
     */
    protected void initListView(String szSearch) {

        final LayoutInflater inflater = LayoutInflater.from(this);

        showLoadingDialog(this);


        YoutubePagingListView lvBoardVideo = (YoutubePagingListView) findViewById(R.id.lvBoardVideo);
        // A one-pixel divider in a fixed colour separates rows, and the transparent selector stops
        // the default press highlight.
        lvBoardVideo.setDivider(new ColorDrawable(Color.parseColor("#402c21")));
        lvBoardVideo.setDividerHeight(1);
        lvBoardVideo.setSelector(android.R.color.transparent);

        lvBoardVideo.requestData(szSearch);

        lvBoardVideo.setBaseListViewListener(new YoutubePagingListView.OnBaseListViewListener() {
            @Override
            public void onRequestDataComplete(boolean isResult) {
                hiddenLoadingDialog();
            }

            @Override
            public View onCustomGetView(final int nPosition, View convertView, ViewGroup parent, final ArrayList<YoutubePagingListView.SearchData> arData) {

                // Recycled row views are reused as they are; a new cell is inflated only when the
                // list has none to offer.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_cell_video, null);
                }

                TextView tvVideoTitle = (TextView) convertView.findViewById(R.id.tvVideoTitle);
                tvVideoTitle.setText(BaseUtility.isNull(arData.get(nPosition).getTitle()));

                TextView tvVideoChannelTitle = (TextView) convertView.findViewById(R.id.tvVideoChannelTitle);
                tvVideoChannelTitle.setText(BaseUtility.isNull(arData.get(nPosition).getChannelTitle()));

                ImageView ivVideoThumbnail = (ImageView) convertView.findViewById(R.id.ivVideoThumbnail);
                // Clearing the image first keeps a recycled row from showing the previous row's
                // thumbnail while Glide loads or when this row has no URL.
                ivVideoThumbnail.setImageDrawable(null);
                String szThumbnailUrl = BaseUtility.isNull(arData.get(nPosition).getThumbnailUrl());
                if (!BaseUtility.isEmpty(szThumbnailUrl)) {
                    Glide.with(BoardVideoListActivity.this).load(szThumbnailUrl).diskCacheStrategy(ProjectData.CASHE).into(ivVideoThumbnail);
                }

                TextView tvVideoPreview = (TextView) convertView.findViewById(R.id.tvVideoPreview);
                tvVideoPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The final nPosition and arData are captured per row, so the click reads
                        // that row's entry at the moment of the click.
                        BaseUtility.watchYoutubeVideo(BoardVideoListActivity.this, arData.get(nPosition).getVideoId());
                    }
                });

                // Return the chosen video to the calling activity
                TextView tvVideoSelect = (TextView) convertView.findViewById(R.id.tvVideoSelect);
                tvVideoSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The launching intent is reused to carry the result, so the caller gets
                        // its own extras back along with the two added here.
                        Intent intent = getIntent();
                        intent.putExtra("edata_board_video_id", arData.get(nPosition).getVideoId());
                        intent.putExtra("edata_board_video_thumbnail_url", arData.get(nPosition).getThumbnailUrl());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

                return convertView;
            }
        });
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.forums_14));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation hides the keyboard and finishes without setting a result, so the
            // caller receives RESULT_CANCELED and no video.
            case android.R.id.home:
                if (m_edtSearch != null) {
                    BaseUtility.hideKeyboard(this, m_edtSearch);
                }
                finish();
                return true;
        }

        // Any other menu item falls through to the base activity's handling.
        return super.onOptionsItemSelected(item);
    }
}
