/*
 * Builds the forum post editor screen, used both to write a new post and, when the launching
 * intent's mode is "update", to edit an existing one. onCreate reads the post fields from intent
 * extras, loads the temp-saved body for new posts, then initLayout wires the title, category,
 * rich-text body, link, image and video strips and the submit button. Picked images are uploaded
 * through UploadModel and picked videos come back through onActivityResult; both land in
 * counter-keyed lists that the strip layouts redraw from. Submitting validates the inputs, posts a
 * JSON body plus query parameters to board_write.jsp and opens the detail screen on success.
 */
package ixvinex.com.royalemaster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import yuku.ambilwarna.AmbilWarnaDialog;
import ixvinex.com.control.ImageTagEditText;
import ixvinex.com.data.MemberData;
import ixvinex.com.data.ProjectData;
import ixvinex.com.imageuploader.UploadModel;
import ixvinex.com.parser.BaseParser;
import ixvinex.com.tools.HLog;
import ixvinex.com.utility.BaseUtility;
import ixvinex.com.utility.ConvertUtility;
import ixvinex.com.utility.ImageUploadUtility;
import ixvinex.com.utility.ParserUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the whole draft in fields: the intent-derived strings, two attachment lists, and the
 * deck-card string built in initLayout. All of them are read back when the submit button is
 * pressed.
 */
public class BoardWriteActivity extends BaseActivity {

    /**
     * Only the exact value "update" switches the screen to edit mode; anything else, including
     * empty, is treated as a new post.
     */
    private String m_szMode = null;
    private String m_szBoardIdx = null;
    private String m_szTitle = null;
    private String m_szCategory = null;
    private String m_szSubCategory = null;
    private String m_szContents = null;
    private String m_szLink = null;
    /**
     * In edit mode this holds the post's image URLs joined by ":~:", which initImage splits back
     * into ImageData entries.
     */
    private String m_szImgUrl = null;
    private String m_szVideoId = null;
    private String m_szVideoThumbnailUrl = null;

    /**
     * Created empty by initVideo and initImage; the strip layouts and the submit handler are
     * skipped while they are null.
     */
    private ArrayList<SearchVideoData> m_arVideoData = null;
    private ArrayList<ImageData> m_arImageData = null;
    /**
     * Counters only ever grow, so each attachment gets a distinct id that its close button stores
     * as a tag. For example, adding three images gives ids 1, 2, 3; removing id 2 and adding
     * another gives id 4, not 3.
     */
    private int m_nVideoCurrentIdx = 0;
    private int m_nImageCurrentIdx = 0;

    private ImageTagEditText m_edtContents;
    /**
     * Deck cards encoded as "idx!!level" pairs joined by ":~:", e.g. "12!!9:~:7!!11" for two
     * cards; empty for non-deck posts, and sent as the cards query parameter.
     */
    private String m_szDeckCards = "";
    /**
     * Arena value from the deck intent, sent as the arena query parameter; stays 0 for non-deck
     * posts.
     */
    private int m_nArena = 0;

    /**
     * Request codes that onActivityResult uses to tell apart the gallery pick, the video pick and
     * the card-tag pick.
     */
    private static final int REQUSET_CODE_ALBUM = 60034;
    public static final int REQUEST_CODE_VIDEO = 60033;
    public static final int REQUEST_CODE_CARD_TAG = 3745;
    /**
     * Created lazily on the first image upload and then reused for every later upload from this
     * screen.
     */
    private TransferManager m_transferManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContainer().addView(LayoutInflater.from(this).inflate(R.layout.activity_board_write, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Runs ImageUploadUtility.doesBucketExist on a background thread as soon as the screen
        // opens, before any image can be picked.
        new CheckBucketExists().execute();

        // Every extra goes through BaseUtility.isNull before use; in edit mode these carry the
        // existing post, while in create mode most are usually absent.
        m_szMode = BaseUtility.isNull(getIntent().getStringExtra("edata_board_mode"));
        m_szBoardIdx = BaseUtility.isNull(getIntent().getStringExtra("edata_board_idx"));
        m_szTitle = BaseUtility.isNull(getIntent().getStringExtra("edata_board_title"));
        m_szCategory = BaseUtility.isNull(getIntent().getStringExtra("edata_board_category"));
        m_szSubCategory = BaseUtility.isNull(getIntent().getStringExtra("edata_board_sub_category"));
        m_szContents = BaseUtility.isNull(getIntent().getStringExtra("edata_board_contents"));
        m_szLink = BaseUtility.isNull(getIntent().getStringExtra("edata_board_url_link"));
        m_szImgUrl = BaseUtility.isNull(getIntent().getStringExtra("edata_board_img_url"));
        m_szVideoId = BaseUtility.isNull(getIntent().getStringExtra("edata_board_video_id"));
        m_szVideoThumbnailUrl = BaseUtility.isNull(getIntent().getStringExtra("edata_board_video_thumbnail_url"));

        // 글수정을 요청한 경우가 아닐때 임시저장글을 불러온다
        if (!BaseUtility.isEmpty(m_szMode) && m_szMode.equals("update")) {
            // 수정요청이면 받은 값을 넣어준다.
        } else {
            // 임시저장글 불러오기
            m_szContents = ProjectData.getTempSave(this);
        }

        initActionBar();
        // Must run after the temp-save branch above, because initLayout copies m_szContents into
        // the body editor.
        initLayout();
    }


    /**
     * AsyncTask wrapper that keeps the bucket check off the main thread; it defines no
     * onPostExecute, so nothing here reads the returned Boolean.
     */
    private class CheckBucketExists extends AsyncTask<Object, Void, Boolean> {
        protected Boolean doInBackground(Object... objs) {
            return ImageUploadUtility.doesBucketExist(BoardWriteActivity.this);
        }
    }

    /**
     * Uploads one picked image and, on success, appends its URL to m_arImageData and redraws the
     * image strip. The loading dialog is hidden by both the success and failure callbacks.
     */
    private void processImage(Uri uri) {
        showLoadingDialog(this);

        if (m_transferManager == null) {
            m_transferManager = new TransferManager(ImageUploadUtility.getCredProvider(this));
        }
        // UploadModel gets BOARD mode, the content Uri and the shared TransferManager; the
        // listener below is the only way the result gets back to this screen.
        UploadModel uploadModel = new UploadModel(this, UploadModel.UploadMode.BOARD, uri, m_transferManager);
        uploadModel.setOnUploadListener(new UploadModel.OnUploadListener() {
            @Override
            public void onUploadComplete(String url) {
                hiddenLoadingDialog();
                HLog.info("imgUrl : " + url);
                // The new image gets the next counter value as its id, which its close button
                // later uses to find and remove it.
                if (m_arImageData != null) {
                    m_nImageCurrentIdx++;
                    ImageData vo = new ImageData(m_nImageCurrentIdx, url);
                    m_arImageData.add(vo);

                    changeImageLayout();
                }
            }

            @Override
            public void onUploadFailure() {
                hiddenLoadingDialog();
            }
        });
        // The upload runnable runs on a plain new thread so the picker result handler returns at
        // once.
        Thread thread = new Thread(uploadModel.getUploadRunnable(this));
        thread.start();
    }

    /**
     * Dispatches the three picker results. A video result appends a SearchVideoData built from the
     * returned id and thumbnail, a gallery result starts an upload, and a card-tag result inserts
     * a "card" image tag into the body. Cancelled results and null data are ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_VIDEO && resultCode == RESULT_OK && data != null) {
            // 글쓰기 영상 추가 요청
            if (m_arVideoData != null) {
                // Pre-increment so ids start at 1 and never repeat for the life of the screen.
                m_nVideoCurrentIdx++;
                SearchVideoData vo = new SearchVideoData(m_nVideoCurrentIdx, data.getStringExtra("edata_board_video_id"), data.getStringExtra("edata_board_video_thumbnail_url"));
                m_arVideoData.add(vo);
                changeVideoLayout();
            }
        } else if (requestCode == REQUSET_CODE_ALBUM && resultCode == RESULT_OK && data != null) {
            // 글쓰기 이미지 추가 요청
            // 업로드를 실시한다.
            Uri uri = data.getData();
            if (uri != null) {
                // 업로드 해준다.
                processImage(uri);
            }
        } else if (requestCode == REQUEST_CODE_CARD_TAG
                && m_edtContents != null
                && resultCode == RESULT_OK
                && data != null) {
            // 카드태그
            m_edtContents.addImageTag(BaseUtility.isNull(data.getStringExtra("edata_name")),
                    BaseUtility.isNull(data.getStringExtra("edata_idx")),
                    "card",
                    BaseUtility.isNull(data.getStringExtra("edata_img_url")),
                    "board");
        }
    }

    /**
     * Rebuilds the image strip from scratch: one thumbnail cell per ImageData, then an empty "add"
     * cell while fewer than five images are attached. With five images the add cell is left out,
     * so the UI cannot attach a sixth.
     */
    private void changeImageLayout() {
        LinearLayout llAddImage = (LinearLayout) findViewById(R.id.llAddBoardImage);
        llAddImage.removeAllViews();

        if (m_arImageData != null) {
            for (int nIdx = 0; nIdx < m_arImageData.size(); nIdx++) {
                addImageLayout(m_arImageData.get(nIdx));
            }
            if (m_arImageData.size() < 5) {
                addEmptyImageLayout();
            }
        }
    }

    /**
     * Adds the placeholder cell that opens the gallery; it reuses the thumbnail layout with its
     * close button and thumbnail left in their default state.
     */
    private void addEmptyImageLayout() {
        LinearLayout llAddBoardImage = (LinearLayout) findViewById(R.id.llAddBoardImage);
        final LinearLayout llImage = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_board_image, null);
        llAddBoardImage.addView(llImage);
        llImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUSET_CODE_ALBUM);
                } catch (Exception e) {
                    BaseUtility.showToast(BoardWriteActivity.this, getString(R.string.forums_43));
                }
            }
        });
    }

    /**
     * Adds one filled image cell: hides the background icon, shows a close button tagged with the
     * entry's id, and loads the thumbnail with Glide when the URL is non-empty.
     */
    private void addImageLayout(ImageData vo) {
        LinearLayout llAddBoardImage = (LinearLayout) findViewById(R.id.llAddBoardImage);
        LinearLayout llImage = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_board_image, null);
        llAddBoardImage.addView(llImage);

        // 배경 아이콘 제거
        ImageView ivBackImageIcon = (ImageView) llImage.findViewById(R.id.ivBackImageIcon);
        ivBackImageIcon.setVisibility(View.GONE);

        ImageView ivBoardImageClose = (ImageView) llImage.findViewById(R.id.ivBoardImageClose);
        ivBoardImageClose.setVisibility(View.VISIBLE);
        // The tag is the entry's counter id, not its list position, so removing an earlier item
        // does not shift which entry this button deletes.
        ivBoardImageClose.setTag(vo.getIdx());
        ivBoardImageClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Removes only the first entry whose id matches, then redraws; the redraw brings
                // back the empty add cell if the count drops below five.
                int nSelectIdx = (int) v.getTag();
                if (m_arImageData != null) {
                    if (m_arImageData.size() > 0) {
                        for (int nIdx = 0; nIdx < m_arImageData.size(); nIdx++) {
                            if (m_arImageData.get(nIdx).getIdx() == nSelectIdx) {
                                m_arImageData.remove(nIdx);
                                break;
                            }
                        }
                        changeImageLayout();
                    }
                }
            }
        });

        ImageView ivBoardImageThumbnail = (ImageView) llImage.findViewById(R.id.ivBoardImageThumbnail);
        if (!BaseUtility.isEmpty(vo.getImageUrl())) {
            Glide.with(this)
                    .load(vo.getImageUrl())
                    .diskCacheStrategy(ProjectData.CASHE)
                    .into(ivBoardImageThumbnail);
        }
    }

    /**
     * Same rebuild as the image strip: one cell per attached video, plus an empty add cell while
     * fewer than five are attached.
     */
    private void changeVideoLayout() {
        LinearLayout llAddVideo = (LinearLayout) findViewById(R.id.llAddVideo);
        llAddVideo.removeAllViews();

        if (m_arVideoData != null) {
            for (int nIdx = 0; nIdx < m_arVideoData.size(); nIdx++) {
                addVideoLayout(m_arVideoData.get(nIdx));
            }
            if (m_arVideoData.size() < 5) {
                addEmptyVideoLayout();
            }
        }
    }

    // 선택한 카드 추가하기
    private void addSelectedCardsLayout(final String szIdx, String szElixir, final String szImg, String szlevel, String szRarity, final String szName) {
        // Builds one read-only deck card cell for the deck-post header. The arena label is hidden,
        // the frame is forced to 60 x 75 dp, the name label shows "LEVEL n" with a background
        // chosen by rarity, and the elixir badge is chosen by cost.
        LinearLayout llCard = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_cell_card, null);
        llCard.setTag(szIdx);

        final RelativeLayout rlBoader = (RelativeLayout) llCard.findViewById(R.id.rlBoader);
        TextView tvArena = (TextView) llCard.findViewById(R.id.tvArena);

        tvArena.setVisibility(View.GONE);

        // The size is only applied when the inflated frame already has layout params; otherwise it
        // keeps the layout's own size.
        if (rlBoader.getLayoutParams() != null) {
            rlBoader.getLayoutParams().width = ConvertUtility.convertDpToPixcel(this, 60);
            rlBoader.getLayoutParams().height = ConvertUtility.convertDpToPixcel(this, 75);
        }

        TextView tvName = (TextView) llCard.findViewById(R.id.tvName);
        // A rarity string that matches none of the four cases leaves the label's default
        // background.
        tvName.setText("LEVEL " + szlevel);
        // "전설 : card_list_name_d"
        // "영웅 : card_list_name_c"
        // "희귀 : card_list_name_b"
        // "일반 : card_list_name_a"
        switch (szRarity) {
            case "일반":
                tvName.setBackgroundResource(R.drawable.card_list_name_a);
                break;
            case "희귀":
                tvName.setBackgroundResource(R.drawable.card_list_name_b);
                break;
            case "영웅":
                tvName.setBackgroundResource(R.drawable.card_list_name_c);
                break;
            case "전설":
                tvName.setBackgroundResource(R.drawable.card_list_name_d);
                break;
        }

        ImageView ivElixir = (ImageView) llCard.findViewById(R.id.ivElixir);
        // Costs "1" to "10" map to elix01 to elix10 and "?" maps to elix00; any other value leaves
        // the layout's default image.
        switch (szElixir) {
            case "1":
                ivElixir.setImageResource(R.drawable.elix01);
                break;
            case "2":
                ivElixir.setImageResource(R.drawable.elix02);
                break;
            case "3":
                ivElixir.setImageResource(R.drawable.elix03);
                break;
            case "4":
                ivElixir.setImageResource(R.drawable.elix04);
                break;
            case "5":
                ivElixir.setImageResource(R.drawable.elix05);
                break;
            case "6":
                ivElixir.setImageResource(R.drawable.elix06);
                break;
            case "7":
                ivElixir.setImageResource(R.drawable.elix07);
                break;
            case "8":
                ivElixir.setImageResource(R.drawable.elix08);
                break;
            case "9":
                ivElixir.setImageResource(R.drawable.elix09);
                break;
            case "10":
                ivElixir.setImageResource(R.drawable.elix10);
                break;
            case "?":
                ivElixir.setImageResource(R.drawable.elix00);
                break;
        }

        ImageView ivCard = (ImageView) llCard.findViewById(R.id.ivCard);
        // The image name is resolved through getCardImage before Glide loads it.
        Glide.with(this)
                .load(getCardImage(this, szImg))
                .diskCacheStrategy(ProjectData.CASHE)
                .into(ivCard);

        // Tapping a deck card inserts the same "card" image tag into the body that the card-tag
        // picker result inserts, using this card's name, idx and image.
        llCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 카드태그
                m_edtContents.addImageTag(BaseUtility.isNull(szName),
                        BaseUtility.isNull(szIdx),
                        "card",
                        BaseUtility.isNull(szImg),
                        "board");
            }
        });

        // Cells are appended in the order initLayout passes them, so the header matches the order
        // of the selectedCards extra.
        LinearLayout llSelectCards = (LinearLayout) findViewById(R.id.llSelectCards);
        llSelectCards.addView(llCard);
    }

    /**
     * Sets up every input and handler. The deck branch replaces the category spinner with the
     * passed card list, and any other category shows the spinner. The contents editor, formatting
     * buttons, link field and attachment strips are set up in both cases, and the submit button is
     * wired last.
     */
    private void initLayout() {
        if (!BaseUtility.isEmpty(m_szMode) && m_szMode.equals("update")) {
            // 글수정인 경우에는 완료 텍스트 변경
            TextView tvConfirm = (TextView) findViewById(R.id.tvConfirm);
            tvConfirm.setText(BaseUtility.isNull(getString(R.string.forums_37)));
        }

        final EditText edtTitle = (EditText) findViewById(R.id.edtTitle);
        // Caps the title at 100 characters.
        edtTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        if (!BaseUtility.isEmpty(m_szTitle)) {
            edtTitle.setText(m_szTitle);
        }

        // A "deck" category comes from the deck screen; the spinner is hidden and never wired, so
        // m_szCategory stays "deck" until submit.
        if (!BaseUtility.isEmpty(m_szCategory) && m_szCategory.equals("deck")) {
            // 덱 게시물 작성에서 온 경우 처리해준다.
            TextView tvDeckCards = (TextView) findViewById(R.id.tvDeckCards);
            tvDeckCards.setVisibility(View.VISIBLE);

            LinearLayout llCategoryBoader = (LinearLayout) findViewById(R.id.llCategoryBoader);
            llCategoryBoader.setVisibility(View.GONE);

            // Each entry is a map with idx, elixir, img, level, rarity and name keys; each value
            // is read with toString, so every key must be present.
            ArrayList<HashMap> arSelectedCards = (ArrayList) getIntent().getSerializableExtra("selectedCards");
            if (arSelectedCards != null && arSelectedCards.size() > 0) {
                m_nArena = getIntent().getIntExtra("arena", 0);
                RelativeLayout rlDeckCards = (RelativeLayout) findViewById(R.id.rlDeckCards);
                rlDeckCards.setVisibility(View.VISIBLE);

                for (int nIdx = 0; nIdx < arSelectedCards.size(); nIdx++) {
                    String szIdx = arSelectedCards.get(nIdx).get("idx").toString();
                    String szElixir = arSelectedCards.get(nIdx).get("elixir").toString();
                    String szImg = arSelectedCards.get(nIdx).get("img").toString();
                    String szLevel = arSelectedCards.get(nIdx).get("level").toString();
                    String szRarity = arSelectedCards.get(nIdx).get("rarity").toString();
                    String szName = arSelectedCards.get(nIdx).get("name").toString();

                    addSelectedCardsLayout(szIdx, szElixir, szImg, szLevel, szRarity, szName);

                    // The ":~:" separator is added only between entries: for three cards it is
                    // appended after the first and second, not after the third.
                    m_szDeckCards += szIdx + "!!" + szLevel;
                    HLog.info("카드명 : " + szName + " // 카드번호 : " + szIdx + " // 레벨" + szLevel);

                    if (arSelectedCards.size() - 1 > nIdx) {
                        m_szDeckCards += ":~:";
                    }

                    HLog.info(m_szDeckCards);
                }
            } else {
                // A deck post with no cards cannot be written, so the screen shows a toast and
                // closes right away.
                BaseUtility.showToast(this, getString(R.string.deck_detail_19));
                finish();
            }
        } else {

            final TextView tvNewsMsg = (TextView) findViewById(R.id.tvNewsMsg);

            Spinner spnCategory = (Spinner) findViewById(R.id.spnCategory);
            // Spinner items come from R.array.category_array; the listener below maps positions 0
            // to 6 to server category names.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.category_array, R.layout.layout_spn_category);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnCategory.setAdapter(adapter);
            spnCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Positions map to free, tip, video, clan, image, question and notice in that
                    // order; only notice shows the extra news message. A position past 6 leaves
                    // the category unchanged.
                    if (position == 0) {
                        tvNewsMsg.setVisibility(View.GONE);
                        m_szCategory = "free";
                    } else if (position == 1) {
                        tvNewsMsg.setVisibility(View.GONE);
                        m_szCategory = "tip";
                    } else if (position == 2) {
                        tvNewsMsg.setVisibility(View.GONE);
                        m_szCategory = "video";
                    } else if (position == 3) {
                        tvNewsMsg.setVisibility(View.GONE);
                        m_szCategory = "clan";
                    } else if (position == 4) {
                        tvNewsMsg.setVisibility(View.GONE);
                        m_szCategory = "image";
                    } else if (position == 5) {
                        tvNewsMsg.setVisibility(View.GONE);
                        m_szCategory = "question";
                    } else if (position == 6) {
                        tvNewsMsg.setVisibility(View.VISIBLE);
                        m_szCategory = "notice";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            // 카테고리 정보
            if (!BaseUtility.isEmpty(m_szCategory)) {
                // Reverse of the listener mapping, used to preselect the passed category; an
                // unknown name falls back to position 0.
                int nSelection = 0;
                switch (m_szCategory) {
                    case "free":
                        tvNewsMsg.setVisibility(View.GONE);
                        nSelection = 0;
                        break;
                    case "tip":
                        tvNewsMsg.setVisibility(View.GONE);
                        nSelection = 1;
                        break;
                    case "video":
                        tvNewsMsg.setVisibility(View.GONE);
                        nSelection = 2;
                        break;
                    case "clan":
                        tvNewsMsg.setVisibility(View.GONE);
                        nSelection = 3;
                        break;
                    case "image":
                        tvNewsMsg.setVisibility(View.GONE);
                        nSelection = 4;
                        break;
                    case "question":
                        tvNewsMsg.setVisibility(View.GONE);
                        nSelection = 5;
                        break;
                    case "notice":
                        tvNewsMsg.setVisibility(View.VISIBLE);
                        nSelection = 6;
                        break;
                }
                // Selecting the item also fires the listener above, which sets m_szCategory again
                // to the same value.
                try {
                    spnCategory.setSelection(nSelection);
                } catch (Exception e) {
                }
            }

        }

        m_edtContents = (ImageTagEditText) findViewById(R.id.edtContents);
        if (!BaseUtility.isEmpty(m_szContents)) {
            m_edtContents.setText(m_szContents);
            // initImageTag is given the plain text just set, so tags stored in a saved or edited
            // body are turned back into their tagged form.
            m_edtContents.initImageTag(m_edtContents.getText().toString());
        }

        LinearLayout llBigFont = (LinearLayout) findViewById(R.id.llBigFont);
        llBigFont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 글씨 크게 태그를 달아준다.
                if (m_edtContents != null) {
                    m_edtContents.addBigTag();
                }
            }
        });

        LinearLayout llSmallFont = (LinearLayout) findViewById(R.id.llSmallFont);
        llSmallFont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 글씨 작게 태그를 달아준다.
                if (m_edtContents != null) {
                    m_edtContents.addSmallTag();
                }
            }
        });


        LinearLayout llColorFont = (LinearLayout) findViewById(R.id.llColorFont);
        llColorFont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(BoardWriteActivity.this, Color.WHITE, false, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        if (m_edtContents != null) {
                            // Masking with 0xFFFFFF drops the alpha byte before formatting, e.g.
                            // color 0xFF3366CC gives "#3366CC".
                            String hexColor = String.format("#%06X", (0xFFFFFF & color));
                            m_edtContents.addColorTag(hexColor);
                        }
                    }
                });
                dialog.show();
            }
        });

        LinearLayout llLinkTag = (LinearLayout) findViewById(R.id.llLinkTag);
        llLinkTag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens CardInfoActivity in select mode; the chosen card comes back through
                // REQUEST_CODE_CARD_TAG in onActivityResult.
                Intent intent = new Intent(BoardWriteActivity.this, CardInfoActivity.class);
                intent.putExtra("edata_mode", "mode_select");
                startActivityForResult(intent, REQUEST_CODE_CARD_TAG);
            }
        });

        final EditText edtLink = (EditText) findViewById(R.id.edtLink);
        if (!BaseUtility.isEmpty(m_szLink)) {
            edtLink.setText(m_szLink);
        }

        // Both strips are created here, so the lists are non-null from this point on.
        initImage();
        initVideo();

        LinearLayout llConfirm = (LinearLayout) findViewById(R.id.llConfirm);
        llConfirm.setOnClickListener(new View.OnClickListener() {
            // Checks run in a fixed order and stop at the first failure with a toast: title, body,
            // at least one video for "video", at least one image for "image", and 200 or more
            // trimmed characters for "deck". Then come the write-permission check, which edit mode
            // skips, and the login check.
            public void onClick(View v) {

                // 제목 입력 체크
                if (edtTitle.getText().toString().trim().length() == 0) {
                    BaseUtility.showToast(BoardWriteActivity.this, getString(R.string.forums_05));
                    return;
                }

                // 내용 입력 체크
                if (m_edtContents.getText().toString().trim().length() == 0) {
                    BaseUtility.showToast(BoardWriteActivity.this, getString(R.string.forums_06));
                    return;
                }

                // 영상 추가인 경우 영상이 있는지 검사한다.
                if (!BaseUtility.isEmpty(m_szCategory) && m_szCategory.equals("video")) {
                    // Only the video category needs an attachment here; other categories may still
                    // send videos that were attached.
                    if (m_arVideoData == null || (m_arVideoData != null && m_arVideoData.size() == 0)) {
                        BaseUtility.showToast(BoardWriteActivity.this, getString(R.string.forums_39));
                        return;
                    }
                }

                // 이미지 추가인 경우 이미지가 있는지 검사한다.
                if (!BaseUtility.isEmpty(m_szCategory) && m_szCategory.equals("image")) {
                    if (m_arImageData == null || (m_arImageData != null && m_arImageData.size() == 0)) {
                        BaseUtility.showToast(BoardWriteActivity.this, getString(R.string.forums_64));
                        return;
                    }
                }

                // 덱게시물 작성시에 200글자를 채워야한다.
                if (!BaseUtility.isEmpty(m_szCategory) && m_szCategory.equals("deck")) {
                    // Length is counted on the trimmed body text, tags included, as held by the
                    // editor.
                    if (m_edtContents.getText().toString().trim().length() < 200) {
                        BaseUtility.showToast(BoardWriteActivity.this, getString(R.string.forums_49));
                        return;
                    }
                }

                // 등록 조건이 되는지 검사한다.
                if (!BaseUtility.isBoardWriteStats(BoardWriteActivity.this) && !m_szMode.equals("update")) {
                    BaseUtility.showToast(BoardWriteActivity.this, getString(R.string.forums_50));
                } else {
                    // A logged-out user is sent to login instead of posting; the draft stays on
                    // screen.
                    if (MemberData.isLogin(BoardWriteActivity.this)) {
                        showLoadingDialog(BoardWriteActivity.this);
                        // Title, body and link are trimmed and URL-encoded as UTF-8 before being
                        // put in the JSON body; a JSONException here is swallowed and the request
                        // is still sent.
                        JSONObject joItem = new JSONObject();
                        try {
                            joItem.put("title", ParserUtility.urlEncodeUTF8(BaseUtility.isNull(edtTitle.getText().toString().trim())));
                            joItem.put("contents", ParserUtility.urlEncodeUTF8(BaseUtility.isNull(m_edtContents.getText().toString().trim())));
                            joItem.put("link", ParserUtility.urlEncodeUTF8(BaseUtility.isNull(edtLink.getText().toString().trim())));
                            // imgUrl is added only when at least one image is attached, as URLs
                            // joined by ":~:", e.g. "a.jpg:~:b.jpg" before encoding; the same
                            // ":~:" format is what initImage splits in edit mode.
                            if (m_arImageData != null) {
                                if (m_arImageData.size() > 0) {
                                    String szImageUrl = "";
                                    for (int nIdx = 0; nIdx < m_arImageData.size(); nIdx++) {
                                        szImageUrl += m_arImageData.get(nIdx).getImageUrl();
                                        if (nIdx != m_arImageData.size() - 1) {
                                            szImageUrl += ":~:";
                                        }
                                    }
                                    joItem.put("imgUrl", ParserUtility.urlEncodeUTF8(szImageUrl));
                                }
                            }
                            if (m_arVideoData != null) {
                                if (m_arVideoData.size() > 0) {
                                    String szVideoId = "";
                                    String szVideoThumbnailUrl = "";
                                    // Ids and thumbnails are joined in the same order, so the nth
                                    // id pairs with the nth thumbnail when initVideo splits them
                                    // again.
                                    for (int nIdx = 0; nIdx < m_arVideoData.size(); nIdx++) {
                                        szVideoId += m_arVideoData.get(nIdx).getVideoId();
                                        szVideoThumbnailUrl += m_arVideoData.get(nIdx).getThumbnailUrl();
                                        if (nIdx != m_arVideoData.size() - 1) {
                                            szVideoId += ":~:";
                                            szVideoThumbnailUrl += ":~:";
                                        }

                                    }
                                    joItem.put("videoId", ParserUtility.urlEncodeUTF8(szVideoId));
                                    joItem.put("videoThumbnailUrl", ParserUtility.urlEncodeUTF8(szVideoThumbnailUrl));
                                }
                            }
                        } catch (JSONException e) {
                        }

                        // Only category is URL-encoded among the query values; mode, idx,
                        // subCategory and the deck cards string go in as they are.
                        String szUrl = ProjectData.getBaseUrl(
                                BoardWriteActivity.this,
                                "board_write.jsp",
                                String.format("mode=%s&idx=%s&category=%s&subCategory=%s&version=%s&cards=%s&arena=%s",
                                        m_szMode,
                                        m_szBoardIdx,
                                        ParserUtility.urlEncodeUTF8(BaseUtility.isNull(m_szCategory)),
                                        BaseUtility.isNull(m_szSubCategory),
                                        String.valueOf(ProjectData.getVersion(BoardWriteActivity.this)),
                                        BaseUtility.isNull(m_szDeckCards),
                                        String.valueOf(m_nArena)));
                        // The POST parser gets the URL and the JSON body, and its listener is
                        // attached right after the request call.
                        BaseParser parser = ParserUtility.getPostParser();
                        parser.requestData(szUrl, joItem);
                        parser.setOnParserListener(new BaseParser.onParserListener() {

                            @Override
                            public void onRequestDataComplete(int nErrCode, BaseParser parser) {
                                hiddenLoadingDialog();
                                // On a failed result only the loading dialog is hidden and the
                                // screen stays open with the draft intact.
                                if (ParserUtility.isResultOk(BoardWriteActivity.this, nErrCode, parser, true)) {
                                    // 임시저장 비우기
                                    ProjectData.setTempSave(BoardWriteActivity.this, "");

                                    Intent intent = new Intent(BoardWriteActivity.this, BoardDetailActivity.class);

                                    if (!BaseUtility.isEmpty(m_szMode) && m_szMode.equals("update")) {
                                        intent.putExtra("edata_board_idx", BaseUtility.isNull(m_szBoardIdx));
                                    } else {
                                        // 게시물 작성 도배방지를 위해 작성 시간을 저장한다.
                                        ProjectData.setRepeatBoard(BoardWriteActivity.this, System.currentTimeMillis());
                                        // A new post takes its index from the response's boardIdx,
                                        // while an edit reuses the index it was opened with. Only
                                        // new posts record the time through setRepeatBoard.
                                        intent.putExtra("edata_board_idx", BaseUtility.isNull(parser.getItemValue("boardIdx")));
                                    }

                                    intent.putExtra("edata_board_category", m_szCategory);
                                    // CLEAR_TOP with NEW_TASK brings an existing detail screen to
                                    // the top and clears activities above it, and this editor then
                                    // finishes itself.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    finish();
                                }
                            }
                        });
                    } else {
                        MemberData.startLogin(BoardWriteActivity.this, true);
                    }
                }
            }
        });
    }

    /**
     * In create mode the list stays empty and only the add cell is drawn. In edit mode the ":~:"
     * list is split into entries first, then the strip is rebuilt.
     */
    private void initImage() {
        if (m_arImageData == null) {
            m_arImageData = new ArrayList<ImageData>();
        }

        if (!BaseUtility.isEmpty(m_szMode) && m_szMode.equals("update")) {
            // 글수정인 경우에는 정보를 추가해준다.
            if (!BaseUtility.isEmpty(m_szImgUrl)) {
                try {
                    // Any exception while splitting is swallowed, leaving whatever entries were
                    // already added.
                    String[] szImgUrl = m_szImgUrl.split(":~:");
                    for(String url:szImgUrl) {
                        m_nImageCurrentIdx++;
                        ImageData vo = new ImageData(m_nImageCurrentIdx, url);
                        m_arImageData.add(vo);
                    }
                } catch (Exception e) {
                }
            }

            changeImageLayout();
        } else {
            addEmptyImageLayout();
        }
    }

    /**
     * Mirrors initImage for videos, pairing the split id and thumbnail lists by position.
     */
    private void initVideo() {
        if (m_arVideoData == null) {
            m_arVideoData = new ArrayList<SearchVideoData>();
        }

        if (!BaseUtility.isEmpty(m_szMode) && m_szMode.equals("update")) {
            // 글수정인 경우에는 영상을 추가해준다.
            if (!BaseUtility.isEmpty(m_szVideoId)) {
                try {
                    String[] szVideoId = m_szVideoId.split(":~:");
                    // If the thumbnail list has fewer parts than the id list, the out-of-range
                    // read throws, is caught below, and pairs added before it remain.
                    String[] szVideoThumbnailUrl = m_szVideoThumbnailUrl.split(":~:");

                    for (int nIdx = 0; nIdx < szVideoId.length; nIdx++) {
                        m_nVideoCurrentIdx++;
                        SearchVideoData vo = new SearchVideoData(m_nVideoCurrentIdx, szVideoId[nIdx], szVideoThumbnailUrl[nIdx]);
                        m_arVideoData.add(vo);
                    }
                } catch (Exception e) {
                }
            }

            changeVideoLayout();
        } else {
            addEmptyVideoLayout();
        }
    }

    /**
     * Adds one filled video cell: hides the background icon, shows a close button tagged with the
     * entry id and the play overlay, and loads the thumbnail with Glide when it is non-empty.
     */
    private void addVideoLayout(SearchVideoData vo) {
        LinearLayout llAddVideo = (LinearLayout) findViewById(R.id.llAddVideo);
        LinearLayout llVideo = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_video, null);
        llAddVideo.addView(llVideo);

        // 배경 아이콘 제거
        ImageView ivBackIcon = (ImageView) llVideo.findViewById(R.id.ivBackIcon);
        ivBackIcon.setVisibility(View.GONE);

        ImageView ivVideoClose = (ImageView) llVideo.findViewById(R.id.ivVideoClose);
        ivVideoClose.setVisibility(View.VISIBLE);
        // As with images, removal goes by the stored counter id, so earlier removals do not change
        // which entry this button deletes.
        ivVideoClose.setTag(vo.getIdx());
        ivVideoClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int nSelectIdx = (int) v.getTag();
                if (m_arVideoData != null) {
                    if (m_arVideoData.size() > 0) {
                        for (int nIdx = 0; nIdx < m_arVideoData.size(); nIdx++) {
                            if (m_arVideoData.get(nIdx).getIdx() == nSelectIdx) {
                                m_arVideoData.remove(nIdx);
                                break;
                            }
                        }
                        changeVideoLayout();
                    }
                }
            }
        });

        ImageView ivVideoThumbnail = (ImageView) llVideo.findViewById(R.id.ivVideoThumbnail);
        if (!BaseUtility.isEmpty(vo.getThumbnailUrl())) {
            Glide.with(this)
                    .load(vo.getThumbnailUrl())
                    .diskCacheStrategy(ProjectData.CASHE)
                    .into(ivVideoThumbnail);
        }

        ImageView ivVideoPlay = (ImageView) llVideo.findViewById(R.id.ivVideoPlay);
        ivVideoPlay.setVisibility(View.VISIBLE);
    }

    /**
     * The empty add cell opens BoardVideoListActivity, whose result is handled under
     * REQUEST_CODE_VIDEO.
     */
    private void addEmptyVideoLayout() {
        LinearLayout llAddVideo = (LinearLayout) findViewById(R.id.llAddVideo);
        final LinearLayout llVideo = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_video, null);
        llAddVideo.addView(llVideo);

        llVideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(BoardWriteActivity.this, BoardVideoListActivity.class);
                startActivityForResult(intent, REQUEST_CODE_VIDEO);
            }
        });
    }

    /**
     * Back goes through the same confirm dialog as the action bar home button instead of closing
     * at once.
     */
    @Override
    public void onBackPressed() {
        writeFinish();
    }

    /**
     * The title text depends on edit or create mode; the up arrow is handled in
     * onOptionsItemSelected.
     */
    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (!BaseUtility.isEmpty(m_szMode) && m_szMode.equals("update")) {
            getSupportActionBar().setTitle(getString(R.string.forums_42));
        } else {
            getSupportActionBar().setTitle(getString(R.string.forums_04));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bResult = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                writeFinish();
                bResult = true;
                break;
            default:
                bResult = super.onOptionsItemSelected(item);
                break;
        }
        return bResult;
    }

    /**
     * Asks before leaving. The "yes" choice sits on the negative button and closes the screen,
     * clearing the temp save in create mode. The "no" choice sits on the positive button and only
     * dismisses.
     */
    private void writeFinish() {
        AlertDialog.Builder adb = new AlertDialog.Builder(BoardWriteActivity.this);
        adb.setTitle(getString(R.string.alert));

        if (!BaseUtility.isEmpty(m_szMode) && m_szMode.equals("update")) {
            adb.setMessage(getString(R.string.forums_02));
        } else {
            adb.setMessage(getString(R.string.forums_68));
        }

        // Edit mode never touches the temp save, so a draft saved from an earlier new post
        // survives editing another post.
        adb.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 수정요청이 아닌경우에 임시저장이므로 임시저장을 초기화 해준다.
                if (BaseUtility.isEmpty(m_szMode) || !m_szMode.equals("update")) {
                    ProjectData.setTempSave(BoardWriteActivity.this, "");
                }

                EditText edtTitle = (EditText) findViewById(R.id.edtTitle);
                BaseUtility.hideKeyboard(BoardWriteActivity.this, edtTitle);
                finish();
            }
        });
        adb.setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The temp-save button exists only in create mode, matching onCreate, which loads the temp
        // save only in that mode.
        if (BaseUtility.isEmpty(m_szMode) || !m_szMode.equals("update")) {
            // 게시물 수정이 아닐때만 임시저장이 가능하다.
            adb.setNeutralButton(getString(R.string.tempsave), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 임시저장해준다.
                    if (m_edtContents != null) {
                        // Only the body text is saved; the title, link, category and attachments
                        // are not kept, so onCreate restores just the body.
                        ProjectData.setTempSave(BoardWriteActivity.this, m_edtContents.getText().toString());
                    }

                    EditText edtTitle = (EditText) findViewById(R.id.edtTitle);
                    BaseUtility.hideKeyboard(BoardWriteActivity.this, edtTitle);
                    finish();
                }
            });
        }
        adb.show();
    }


    // 리스트 이미지 클레스
    public static class ImageData {
        /**
         * Id comes from m_nImageCurrentIdx and is unique per screen; the URL is what the upload
         * returned or what the edited post supplied.
         */
        private int m_nIdx = 0;
        private String m_szImageUrl;

        public ImageData(int nIdx, String szImageUrl) {
            m_nIdx = nIdx;
            m_szImageUrl = szImageUrl;
        }

        public int getIdx() {
            return m_nIdx;
        }

        public String getImageUrl() {
            return m_szImageUrl;
        }
    }


    // 리스트 영상 클레스
    public static class SearchVideoData {
        /**
         * Id comes from m_nVideoCurrentIdx; the video id and thumbnail URL are kept as strings
         * from the picker result or the edited post.
         */
        private int m_nIdx = 0;
        private String m_szVideoId;
        private String m_szThumbnailUrl;

        public SearchVideoData(int nIdx, String szVideoId, String szThumbnailUrl) {
            m_nIdx = nIdx;
            m_szVideoId = szVideoId;
            m_szThumbnailUrl = szThumbnailUrl;
        }

        public int getIdx() {
            return m_nIdx;
        }

        public String getVideoId() {
            return m_szVideoId;
        }

        public String getThumbnailUrl() {
            return m_szThumbnailUrl;
        }
    }
}
