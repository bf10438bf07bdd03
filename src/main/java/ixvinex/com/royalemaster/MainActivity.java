/*
 * Builds the app's home screen. onCreate inflates the main layout into the base container and
 * hides it, then sets up the navigation drawer, the ads and the fixed click targets. initData then
 * requests main.jsp and fills the deck, board, news, video and image sections from a single parser
 * response before making the container visible. That response stores its array items in
 * consecutive index ranges sized by its tot* counts, so each section's start index is the sum of
 * the counts before it. The same response also decides service shutdown, forced update, the report
 * shortcuts, ad removal, and whether a back press shows a close ad or a confirmation popup.
 */
package ixvinex.com.royalemaster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyCloseAd;
import com.fsn.cauly.CaulyCloseAdListener;

import ixvinex.com.control.ImageTagEditText;
import ixvinex.com.data.MemberData;
import ixvinex.com.data.ProjectData;
import ixvinex.com.gcm.GcmManager;
import ixvinex.com.handler.BackPressCloseHandler;
import ixvinex.com.landing.LandingManager;
import ixvinex.com.network.NetworkReachability;
import ixvinex.com.parser.BaseParser;
import ixvinex.com.tools.DebugMode;
import ixvinex.com.tools.HLog;
import ixvinex.com.utility.BaseUtility;
import ixvinex.com.utility.ConvertUtility;
import ixvinex.com.utility.ParserUtility;

/**
 * Implements CaulyCloseAdListener so the close ad created in initApp reports back to this
 * activity. Of those callbacks, only onRightClicked acts, and it finishes the activity.
 */
public class MainActivity extends BaseActivity implements CaulyCloseAdListener {
    /**
     * Width in pixels of every video and image thumbnail tile. It is zero until initLayout derives
     * it from the screen width, and it is read later by the initData callback when the tiles are
     * built.
     */
    private int m_nVideoThumbnailWidth = 0;
    /**
     * Thumbnail tile height, set to three quarters of the tile width in initLayout, so the tiles
     * keep a 4:3 shape.
     */
    private int m_nVideoThumbnailHeight = 0;
    /**
     * Screen width minus 20dp, computed in initLayout alongside the other sizes.
     */
    private int m_nCenterBannerWidth = 0;
    /**
     * Full screen width in pixels. It is the target width when the bundled top banner drawable is
     * scaled because the server sends no banner image.
     */
    private int m_nMainBannerWidth = 0;
    /**
     * Copy of the server's "endPopup" value. It stays "N" until the main response arrives, so a
     * back press before then goes to m_backPressCloseHandler instead of the close ad or popup.
     */
    private String m_szEndPopup = "N";
    /**
     * Copy of the server's "min" value. The report-list shortcuts are shown only when it equals
     * "Y" and the member is logged in.
     */
    private String m_szMin = "N";
    /**
     * Checkbox state inside the permission dialog. Only when it is true does the confirm tap
     * persist the acknowledgement, which stops the dialog from appearing again.
     */
    private boolean m_isPermiRetry = false;

    /**
     * Drawer holding the navigation items. onBackPressed checks it for null before asking whether
     * it is open.
     */
    private DrawerLayout m_drawerLayout;
    /**
     * Links the drawer to the action bar home button. It must exist before onPostCreate,
     * onConfigurationChanged or onOptionsItemSelected call into it, which holds because onCreate
     * builds it first.
     */
    private ActionBarDrawerToggle m_drawerToggle;
    /**
     * Fallback back-press behaviour, used whenever the server's endPopup flag is not "Y".
     */
    private BackPressCloseHandler m_backPressCloseHandler;

    /**
     * Close ad built in initApp before the network check, so it exists even when the activity
     * finishes for lack of a connection. It is resumed in onResume and shown on back press once
     * its module is loaded.
     */
    private CaulyCloseAd mCloseAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the base class container rather than through setContentView. The
        // container stays invisible until the success path of the initData callback reaches its
        // end, so half-filled sections are never shown.
        getContainer().addView(LayoutInflater.from(this).inflate(R.layout.activity_main, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getContainer().setVisibility(View.INVISIBLE);

        // Created before initApp, which may finish the activity, so onBackPressed can always rely
        // on it.
        m_backPressCloseHandler = new BackPressCloseHandler(this);

        // The drawer toggle must be built here because onPostCreate calls syncState on it right
        // after onCreate returns.
        initNavigationDrawer();

        /* disable swipe to close feature */
        getSwipeBackLayout().setEnableGesture(false);

        // First ad setup from the base class. The initData callback calls showAd again right after
        // it stores a newly granted removeAd flag.
        showAd();

        // initApp may call finish() and return early when there is no connection. The permission
        // notice below is still requested after it.
        initApp();
        showPermission();
    }

    /**
     * Sets up the close ad, shows the debug toasts, and checks connectivity. With no internet it
     * shows a toast and finishes, so the layout, the server request and the landing redirect are
     * all skipped.
     */
    private void initApp() {
        // 종료 광고
        CaulyAdInfo closeAdInfo = new CaulyAdInfoBuilder(getString(R.string.cauly_ad_id)).build();
        // The ad id comes from the cauly_ad_id string resource. Registering this activity as the
        // listener routes the close ad's button taps to the callbacks at the end of the class.
        mCloseAd = new CaulyCloseAd();
        mCloseAd.setAdInfo(closeAdInfo);
        mCloseAd.setCloseAdListener(this);

        // Runs before the network check, so the DEBUG and LOG toasts appear even when the activity
        // then finishes.
        checkAppState();

        /***
         * 네트워크 연결확인
         */
        if (!NetworkReachability.isInternetConnect(this)) {
            // The toast is shown before finish(), and the return keeps the remaining setup from
            // touching a closing activity.
            BaseUtility.showToast(this, getString(R.string.not_network_services));
            finish();
            return;
        }

        // Order matters here. initLayout computes the thumbnail and banner sizes and wires the
        // static links before initData starts the request whose callback uses those sizes.
        // initLanding runs last, once the home screen is set up underneath it.
        initLayout();
        initData();
        initLanding();
    }
    /**
     * Shows the permission notice dialog unless ProjectData reports it was already acknowledged.
     * The stored flag changes only when the user ticks the retry checkbox before tapping confirm.
     * Otherwise the dialog comes back on the next onCreate.
     */
    private void showPermission() {
        if (!ProjectData.getPermissionYn(this)) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            final LinearLayout llPermission = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_permission, null);
            adb.setView(llPermission);
            // The dialog returned by show() is kept so the confirm handler can dismiss it. The
            // builder gets no buttons, so the inflated layout's own views are the only controls.
            final AlertDialog ad = adb.show();

            TextView tvPremiConfirm = llPermission.findViewById(R.id.tvPremiConfirm);
            tvPremiConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirming without the checkbox ticked only closes the dialog. Because
                    // nothing is stored, getPermissionYn stays false and the notice is shown again
                    // next time.
                    if (m_isPermiRetry) {
                        ProjectData.setPermissionYn(MainActivity.this, true);
                    }

                    ad.dismiss();
                }
            });

            final ImageView ivPremiRetry = llPermission.findViewById(R.id.ivPremiRetry);
            LinearLayout llPremiRetry = llPermission.findViewById(R.id.llPremiRetry);
            llPremiRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row works as a toggle: each tap flips m_isPermiRetry and swaps the check
                    // image between its on and off drawables.
                    if (!m_isPermiRetry) {
                        ivPremiRetry.setImageResource(R.drawable.chack_on_authority);
                        m_isPermiRetry = true;
                    } else {
                        ivPremiRetry.setImageResource(R.drawable.chack_off_authority);
                        m_isPermiRetry = false;
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // Forwards every resume to the close ad before the base class resume runs.
        if (mCloseAd != null) {
            mCloseAd.resume(this);
        }

        super.onResume();
    }
    /**
     * Requests the main feed and builds the dynamic part of the screen inside the parser callback.
     * The success path checks, in order, the report shortcuts, content hiding, ad removal, service
     * shutdown and the minimum version. Only then does it build the banners and the six lists.
     * Each list reads its own slice of the parser's array, starting where the previous slice
     * ended.
     */
    private void initData() {
        // The loading dialog stays up until the success path finishes or a failure result other
        // than "2" arrives.
        showLoadingDialog(this);

        // The device's push registration id is sent as the registrationId query parameter of
        // main.jsp.
        String szUrl = ProjectData.getBaseUrl(this, "main.jsp", String.format("registrationId=%s", GcmManager.getRegistrationId(this)));

        // 기본정보 설정
        BaseParser parser = ParserUtility.getParser();
        // The listener is attached right after the request is issued, and all screen building
        // happens inside its callback.
        parser.requestData(szUrl);
        parser.setOnParserListener(new BaseParser.onParserListener() {
            @Override
            public void onRequestDataComplete(int nErrCode, BaseParser parser) {
                // Every click handler created below reads values from this parser when it is
                // tapped, not when it is built. They therefore depend on the parser still holding
                // this response.
                if (ParserUtility.isResultOk(nErrCode, parser)) {


                    // 로그인 구분값
                    m_szMin = BaseUtility.isNull(parser.getItemValue("min"));
                    // 종료 팝업 사용 여부
                    m_szEndPopup = parser.getItemValue("endPopup");
                    // 최신 버전
                    ProjectData.setVersion(MainActivity.this, ConvertUtility.parseFloat(parser.getItemValue("version")));
                    // 권한 승급 점수
                    ProjectData.setAdrank(MainActivity.this, BaseUtility.isNull(parser.getItemValue("adrank")));

                    // 권한 승급
                    LinearLayout llAdnBoader01 = findViewById(R.id.llAdnBoader01);
                    // When the member is not logged in, llAdnBoader01 keeps whatever visibility
                    // the layout gives it. Neither branch below runs.
                    if (MemberData.isLogin(MainActivity.this)) {
                        // The isEmpty check runs before equals, so a missing "min" value takes the
                        // GONE branch instead of being compared.
                        if (!BaseUtility.isEmpty(m_szMin) && m_szMin.equals("Y")) {
                            // 권한 승급 보여줌
                            llAdnBoader01.setVisibility(View.VISIBLE);

                            LinearLayout llAdn01 = findViewById(R.id.llAdn01);
                            llAdn01.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(MainActivity.this, BoardReportListActivity.class);
                                    startActivity(intent);
                                }
                            });

                            LinearLayout llAdn02 = findViewById(R.id.llAdn02);
                            llAdn02.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(MainActivity.this, BoardCommentReportListActivty.class);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            llAdnBoader01.setVisibility(View.GONE);
                        }
                    }

                    // 커뮤니티 가져오기
                    if (!BaseUtility.isEmpty(parser.getItemValue("showContentsYn")) && parser.getItemValue("showContentsYn").equals("N")) {
                        // 다른프로젝트 OFF시 모든컨텐츠 OFF
                        LinearLayout llTopContents = findViewById(R.id.llTopContents);
                        // Hides the top contents block only when the server explicitly sends "N".
                        // Any other value, or no value, leaves it as the layout defines it.
                        llTopContents.setVisibility(View.GONE);
                    }

                    // 광고 제거 구매
                    if (!BaseUtility.isEmpty(parser.getItemValue("removeAd")) && parser.getItemValue("removeAd").equals("Y")) {
                        // Stores the flag and refreshes the ads only on the first response that
                        // grants removal. Later responses find the flag already stored and skip
                        // showAd.
                        if (!ProjectData.getRemoveAd(MainActivity.this)) {
                            ProjectData.setRemoveAd(MainActivity.this, true);
                            showAd();
                        }
                    }

                    // 서비스 OFF
                    String szStopApp = BaseUtility.isNull(parser.getItemValue("stopApp"));
                    // A stop order shows a non-cancelable dialog whose only button calls
                    // appFinish. None of the banners or lists are built in this case, so the
                    // container stays invisible and the loading dialog is not hidden here.
                    if (szStopApp.equals("Y")) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
                        adb.setCancelable(false);
                        adb.setMessage(BaseUtility.isNull(parser.getItemValue("alertMsg")));
                        adb.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                                appFinish();
                            }
                        });
                        adb.show();
                    } else {
                        // 버전 업데이트 알림
                        PackageManager pm = getPackageManager();
                        // Everything in this try block leads to appFinish on any exception. That
                        // includes a package lookup failure and a missing or non-numeric
                        // "minVersionCode".
                        PackageInfo packageInfo = null;
                        try {
                            // 현재 버젼 정보
                            packageInfo = pm.getPackageInfo(getPackageName(), 0);
                            int nCurrentVersionCode = packageInfo.versionCode;

                            // 최소 버젼 정보
                            int nMinVersionCode = Integer.parseInt(parser.getItemValue("minVersionCode"));
                            // Compares the installed versionCode with the server minimum. For
                            // example, installed 12 with minVersionCode "15" gives 12 < 15 and
                            // shows the update dialog, while "12" or lower lets the screen build.
                            if (nCurrentVersionCode < nMinVersionCode) {
                                AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
                                adb.setCancelable(false);
                                adb.setMessage(BaseUtility.isNull(parser.getItemValue("alertMsg")));
                                adb.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        // The "yes" button opens the server-supplied marketUrl.
                                        // Both buttons then finish the activity, so an outdated
                                        // install never reaches the home screen.
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(BaseUtility.isNull(parser.getItemValue("marketUrl"))));
                                        startActivity(intent);

                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                                adb.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        BaseUtility.showToast(MainActivity.this, getString(R.string.not_update_app_services));
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                                adb.show();
                                // Returning here skips every banner and list below. The container
                                // stays invisible behind the update dialog.
                                return;
                            }
                        } catch (Exception e) {
                            appFinish();
                            return;
                        }

                        // 덱마스터 배너
                        ImageView ivMainUseBanner = findViewById(R.id.ivMainUseBanner);
                        // The listener is attached even when the banner ends up hidden below. Any
                        // exception from parsing the link or starting the activity is swallowed,
                        // so a bad bannerUseLink does nothing.
                        ivMainUseBanner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(parser.getItemValue("bannerUseLink")));
                                    startActivity(intent);
                                } catch (Exception e) {}
                            }
                        });
                        String szUseBannerImgUrl = BaseUtility.isNull(parser.getItemValue("bannerUseImgUrl"));
                        // An empty image URL hides the banner completely. Otherwise Glide loads it
                        // using the project's cache strategy.
                        if (BaseUtility.isEmpty(szUseBannerImgUrl)) {
                            ivMainUseBanner.setVisibility(View.GONE);
                        } else {
                            Glide.with(MainActivity.this)
                                    .load(szUseBannerImgUrl)
                                    .diskCacheStrategy(ProjectData.CASHE)
                                    .into(ivMainUseBanner);
                        }

                        // 메인 크로스 베너
                        ImageView ivMainBanner = findViewById(R.id.ivMainBanner);
                        String szMainBannerImgUrl = BaseUtility.isNull(parser.getItemValue("bannerMainImgUrl"));
                        // With no server image, the bundled main_bn_top drawable is shown instead.
                        // It is stretched to the full screen width and its height is scaled by the
                        // same factor to keep its proportions.
                        if (BaseUtility.isEmpty(szMainBannerImgUrl)) {
                            ivMainBanner.setImageResource(R.drawable.main_bn_top);
                            // The float cast keeps the ratio fractional. For example, a 1080px
                            // screen and a 720px-wide drawable give fScale 1.5, so a 200px-tall
                            // drawable becomes 300px tall.
                            float fScale = ((float)m_nMainBannerWidth / ivMainBanner.getDrawable().getIntrinsicWidth());
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(m_nMainBannerWidth, (int) (ivMainBanner.getDrawable().getIntrinsicHeight() * fScale));
                            // Existing layout params are edited in place so the parent's params
                            // type is kept. New LinearLayout params are set only when the view has
                            // none.
                            if (ivMainBanner.getLayoutParams() != null) {
                                ivMainBanner.getLayoutParams().width = m_nMainBannerWidth;
                                ivMainBanner.getLayoutParams().height = (int) (ivMainBanner.getDrawable().getIntrinsicHeight() * fScale);
                            } else {
                                ivMainBanner.setLayoutParams(params);
                            }

                            // FIT_XY fills exactly the computed width and height, which already
                            // match the drawable's aspect ratio.
                            ivMainBanner.setScaleType(ImageView.ScaleType.FIT_XY);
                        } else {
                            // Only a server-provided banner gets a click handler. The bundled
                            // fallback image is not clickable.
                            ivMainBanner.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(parser.getItemValue("bannerMainLink")));
                                        startActivity(intent);
                                    } catch (Exception e) {}
                                }
                            });

                            Glide.with(MainActivity.this)
                                    .load(szMainBannerImgUrl)
                                    .diskCacheStrategy(ProjectData.CASHE)
                                    .into(ivMainBanner);
                        }

                        // 센타 베너
                        ImageView ivMainCenterBanner = findViewById(R.id.ivMainCenterBanner);
                        // As with the top banner, the handler is set before the visibility
                        // decision, and any failure to open bannerCenterLink is ignored.
                        ivMainCenterBanner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(parser.getItemValue("bannerCenterLink")));
                                    startActivity(intent);
                                } catch (Exception e) {}
                            }
                        });
                        String szCenterBannerImgUrl = BaseUtility.isNull(parser.getItemValue("bannerCenterImgUrl"));
                        if (BaseUtility.isEmpty(szCenterBannerImgUrl)) {
                            ivMainCenterBanner.setVisibility(View.GONE);
                        } else {
                            Glide.with(MainActivity.this)
                                    .load(szCenterBannerImgUrl)
                                    .diskCacheStrategy(ProjectData.CASHE)
                                    .into(ivMainCenterBanner);
                        }

                        // 탑10 덱
                        int nDeckCount = ConvertUtility.parseInt(parser.getItemValue("totDeck"));
                        // 탑10 재미있는 덱
                        int nFunnyDeckCount = ConvertUtility.parseInt(parser.getItemValue("totFunnyDeck"));
                        // 최근 게시물
                        int nBoardCount = ConvertUtility.parseInt(parser.getItemValue("totBoard"));
                        // 공지, 뉴스
                        int nNewsCount = ConvertUtility.parseInt(parser.getItemValue("totNews"));
                        // 동영상
                        int nVideoCount = ConvertUtility.parseInt(parser.getItemValue("totVideo"));
                        // 이미지
                        int nImageCount = ConvertUtility.parseInt(parser.getItemValue("totImage"));

                        // 탑10 덱
                        final LinearLayout llStandardDeck = findViewById(R.id.llStandardDeck);
                        // Decks occupy array indices 0 to nDeckCount-1. A count of zero or less,
                        // including a missing total parsed by ConvertUtility.parseInt, hides the
                        // section instead.
                        if (nDeckCount > 0) {
                            for (int nIdx = 0; nIdx < nDeckCount; nIdx++) {
                                // The last argument is the deck-type offset. addDeckData reads its
                                // item from nIdx itself.
                                addDeckData(parser, llStandardDeck, nIdx, 0);
                            }
                        } else {
                            llStandardDeck.setVisibility(View.GONE);
                        }

                        // 탑10 재미있는 덱
                        final LinearLayout llFunnyDeck = findViewById(R.id.llFunnyDeck);
                        if (nFunnyDeckCount > 0) {
                            // Funny decks follow the standard decks in the same array. For
                            // example, totDeck 10 and totFunnyDeck 5 read indices 10 through 14.
                            for (int nIdx = nDeckCount; nIdx < nDeckCount + nFunnyDeckCount; nIdx++) {
                                addDeckData(parser, llFunnyDeck, nIdx, nDeckCount);
                            }
                        } else {
                            llFunnyDeck.setVisibility(View.GONE);
                        }

                        // The two titles act as tabs. Each tap shows one deck list, hides the
                        // other, and colours the active title blue and the inactive one grey. A
                        // tap can show a list that was hidden above for having no items.
                        final TextView tvStandardDeck = findViewById(R.id.tvStandardDeck);
                        final TextView tvFunnyDeck = findViewById(R.id.tvFunnyDeck);
                        tvStandardDeck.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                llStandardDeck.setVisibility(View.VISIBLE);
                                llFunnyDeck.setVisibility(View.GONE);
                                tvStandardDeck.setTextColor(Color.parseColor("#1687ac"));
                                tvFunnyDeck.setTextColor(Color.parseColor("#6e6d6d"));
                            }
                        });
                        tvFunnyDeck.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                llStandardDeck.setVisibility(View.GONE);
                                llFunnyDeck.setVisibility(View.VISIBLE);
                                tvStandardDeck.setTextColor(Color.parseColor("#6e6d6d"));
                                tvFunnyDeck.setTextColor(Color.parseColor("#1687ac"));
                            }
                        });

                        // 최신 게시물
                        final LinearLayout llRecentBoard = findViewById(R.id.llRecentBoard);
                        if (nBoardCount > 0) {
                            // Boards start after both deck slices. For example, with 10 standard
                            // decks, 5 funny decks and 4 boards, the loop reads indices 15 through
                            // 18.
                            for (int nIdx = nDeckCount + nFunnyDeckCount; nIdx < nDeckCount + nFunnyDeckCount + nBoardCount; nIdx++) {
                                // Copies the loop counter into a final local because the anonymous
                                // click handler cannot capture nIdx, which changes on every pass.
                                final int _nIdx = nIdx;

                                LinearLayout llBoardItem = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.list_cell_main_board, null);
                                TextView tvContents = llBoardItem.findViewById(R.id.tvContents);

                                // 보드 태그
                                final String szCategory = BaseUtility.isNull(parser.getArrayItemValue(_nIdx, "category"));

                                // An item counts as video or image when its video_id or img_url
                                // field is non-empty. Both flags are passed on so
                                // setBoardImageTagFeature can tag the row.
                                boolean isVideo = !BaseUtility.isEmpty(parser.getArrayItemValue(_nIdx, "video_id"));
                                boolean isImage = !BaseUtility.isEmpty(parser.getArrayItemValue(_nIdx, "img_url"));

                                String szLongText = "N";
                                String szTitle = BaseUtility.isNull(parser.getArrayItemValue(_nIdx, "title"));
                                String szContents = parser.getArrayItemValue(_nIdx, "contents");
                                // Classifies content length into "N" under 200 characters, "L"
                                // from 200 to 399, and "H" from 400 up. For example, 250
                                // characters gives "L" and exactly 400 gives "H".
                                int nTextSize = szContents.length();
                                if (nTextSize >= 400) {
                                    szLongText = "H";
                                } else if (nTextSize >= 200) {
                                    szLongText = "L";
                                }

                                // free, tip and question posts get a coloured letter prefix in
                                // font markup before the title. Any other category keeps its plain
                                // title.
                                switch (szCategory) {
                                    case "free":
                                        szTitle = "<font color='#008bc0'>[F]</font> " + szTitle;
                                        break;
                                    case "tip":
                                        szTitle = "<font color='#f7751d'>[T]</font> " + szTitle;
                                        break;
                                    case "question":
                                        szTitle = "<font color='#452E80'>[Q]</font> " + szTitle;
                                        break;
                                    default:
                                        break;
                                }
                                ImageTagEditText.setBoardImageTagFeature(MainActivity.this, tvContents, szTitle, isImage, isVideo, szLongText);


                                LinearLayout llBoard = llBoardItem.findViewById(R.id.llBoard);
                                llBoard.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(MainActivity.this, BoardDetailActivity.class);
                                        // The post idx is read from the parser at tap time, and
                                        // the category is the one captured for this row.
                                        intent.putExtra("edata_board_idx", BaseUtility.isNull(parser.getArrayItemValue(_nIdx, "idx")));
                                        intent.putExtra("edata_board_category", szCategory);
                                        startActivity(intent);
                                    }
                                });

                                // Each row is its own inflated list_cell_main_board, appended to
                                // the section in array order.
                                llRecentBoard.addView(llBoardItem);
                            }
                        } else {
                            llRecentBoard.setVisibility(View.GONE);
                        }

                        // 공지, 뉴스
                        final LinearLayout llNews = findViewById(R.id.llNews);
                        if (nNewsCount > 0) {
                            // News follows the boards. For example, with counts 10, 5 and 4 before
                            // it and totNews 3, the loop reads indices 19 through 21.
                            for (int nIdx = nDeckCount + nFunnyDeckCount + nBoardCount; nIdx < nDeckCount + nFunnyDeckCount + nBoardCount + nNewsCount; nIdx++) {
                                final int _nIdx = nIdx;

                                LinearLayout llBoardItem = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.list_cell_main_board, null);
                                TextView tvContents = llBoardItem.findViewById(R.id.tvContents);

                                boolean isVideo = !BaseUtility.isEmpty(parser.getArrayItemValue(_nIdx, "video_id"));
                                boolean isImage = !BaseUtility.isEmpty(parser.getArrayItemValue(_nIdx, "img_url"));

                                String szLongText = "N";
                                String szContents = parser.getArrayItemValue(_nIdx, "contents");
                                int nTextSize = szContents.length();
                                if (nTextSize >= 400) {
                                    szLongText = "H";
                                } else if (nTextSize >= 200) {
                                    szLongText = "L";
                                }
                                // News titles get no category prefix, unlike board titles, but use
                                // the same length and media tagging.
                                ImageTagEditText.setBoardImageTagFeature(MainActivity.this, tvContents, BaseUtility.isNull(parser.getArrayItemValue(_nIdx, "title")), isImage, isVideo, szLongText);

                                LinearLayout llBoard = llBoardItem.findViewById(R.id.llBoard);
                                llBoard.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(MainActivity.this, BoardDetailActivity.class);
                                        intent.putExtra("edata_board_idx", BaseUtility.isNull(parser.getArrayItemValue(_nIdx, "idx")));
                                        // Every news row opens its detail with the fixed category
                                        // "notice", whatever category the item carries.
                                        intent.putExtra("edata_board_category", "notice");
                                        startActivity(intent);
                                    }
                                });

                                llNews.addView(llBoardItem);
                            }
                        } else {
                            llNews.setVisibility(View.GONE);
                        }

                        // 최신 동영상
                        LinearLayout llRecentVideo = findViewById(R.id.llRecentVideo);
                        if (nVideoCount > 0) {
                            // All video items go into one new LinearLayout, which is horizontal by
                            // default, so they sit side by side in a single row. It is added below
                            // with MATCH_PARENT width and WRAP_CONTENT height.
                            LinearLayout llVideoBoader = new LinearLayout(MainActivity.this);
                            // Videos come after decks, boards and news, so their start index is
                            // the sum of the four earlier counts.
                            for (int nIdx = nDeckCount + nFunnyDeckCount + nBoardCount + nNewsCount; nIdx < nDeckCount + nFunnyDeckCount + nBoardCount + nNewsCount + nVideoCount; nIdx++) {
                                final int _nIdx = nIdx;

                                LinearLayout llVideoItem = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_main_video_thumbnail, null);
                                RelativeLayout rlVideoThumbnail = llVideoItem.findViewById(R.id.rlVideoThumbnail);
                                // Tiles are sized only when the inflated view already has layout
                                // params. The params are edited in place, so the sizes from
                                // initLayout take effect when the row is laid out.
                                if (rlVideoThumbnail.getLayoutParams() != null) {
                                    rlVideoThumbnail.getLayoutParams().width = m_nVideoThumbnailWidth;
                                    rlVideoThumbnail.getLayoutParams().height = m_nVideoThumbnailHeight;
                                }

                                try {
                                    // Only the first entry of the ":~:"-separated thumbnail list
                                    // is loaded. Any exception, for example when the field is
                                    // absent, leaves the thumbnail empty without stopping the
                                    // loop.
                                    String[] szVideoThumbnailUrl = parser.getArrayItemValue(nIdx, "video_thumbnail_url").split(":~:");
                                    ImageView ivVideoThumbnail = llVideoItem.findViewById(R.id.ivVideoThumbnail);
                                    Glide.with(MainActivity.this)
                                            .load(szVideoThumbnailUrl[0])
                                            .diskCacheStrategy(ProjectData.CASHE)
                                            .into(ivVideoThumbnail);
                                } catch (Exception e) {}

                                TextView tvVideoTitle = llVideoItem.findViewById(R.id.tvVideoTitle);
                                // The title is capped to the tile width so each caption lines up
                                // under its own thumbnail.
                                if (tvVideoTitle.getLayoutParams() != null) {
                                    tvVideoTitle.getLayoutParams().width = m_nVideoThumbnailWidth;
                                }
                                tvVideoTitle.setText(BaseUtility.isNull(parser.getArrayItemValue(nIdx, "title")));

                                // The video category is read from the item at tap time, so the
                                // detail screen gets whatever category the server stored.
                                llVideoBoader.addView(llVideoItem);

                                llVideoItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(MainActivity.this, BoardDetailActivity.class);
                                        intent.putExtra("edata_board_idx", BaseUtility.isNull(parser.getArrayItemValue(_nIdx, "idx")));
                                        intent.putExtra("edata_board_category", BaseUtility.isNull(parser.getArrayItemValue(_nIdx, "category")));
                                        startActivity(intent);
                                    }
                                });
                            }
                            // The single row holding all the tiles is added once, after the loop,
                            // with the width filling the section.
                            llRecentVideo.addView(llVideoBoader, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            llRecentVideo.setVisibility(View.GONE);
                        }

                        // 최신 이미지
                        LinearLayout llPopularImage = findViewById(R.id.llPopularImage);
                        if (nImageCount > 0) {
                            // Image tiles reuse the video thumbnail layout, so they share the same
                            // sizing and the same one-row arrangement as the video section.
                            LinearLayout llImageBoader = new LinearLayout(MainActivity.this);
                            // Images are the last slice, starting after decks, boards, news and
                            // videos.
                            for (int nIdx = nDeckCount + nFunnyDeckCount + nBoardCount + nNewsCount + nVideoCount; nIdx < nDeckCount + nFunnyDeckCount + nBoardCount + nNewsCount + nVideoCount + nImageCount; nIdx++) {
                                final int _nIdx = nIdx;

                                LinearLayout llArtItem = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_main_video_thumbnail, null);

                                // 플레이버튼 제거
                                ImageView ivPlayIcon = llArtItem.findViewById(R.id.ivPlayIcon);
                                // The play overlay in the shared layout is hidden because these
                                // tiles are images.
                                ivPlayIcon.setVisibility(View.GONE);

                                RelativeLayout rlArtThumbnail = llArtItem.findViewById(R.id.rlVideoThumbnail);
                                if (rlArtThumbnail.getLayoutParams() != null) {
                                    rlArtThumbnail.getLayoutParams().width = m_nVideoThumbnailWidth;
                                    rlArtThumbnail.getLayoutParams().height = m_nVideoThumbnailHeight;
                                }

                                String szReportCount = parser.getArrayItemValue(nIdx, "report_count");
                                TextView tvArtTitle = llArtItem.findViewById(R.id.tvVideoTitle);
                                final ImageView ivVideoThumbnail = llArtItem.findViewById(R.id.ivVideoThumbnail);
                                // Items reported five or more times skip the image load and show
                                // the forums_21 string in grey instead of the title. parseIntEx
                                // falls back to 0, so "7" hides the item while "3", an empty count
                                // or a malformed count shows it normally.
                                if (ConvertUtility.parseIntEx(szReportCount, 0) >= 5) {
                                    if (tvArtTitle.getLayoutParams() != null) {
                                        tvArtTitle.getLayoutParams().width = m_nVideoThumbnailWidth;
                                    }
                                    tvArtTitle.setTextColor(Color.parseColor("#b2b2b2"));
                                    tvArtTitle.setText(getString(R.string.forums_21));
                                } else {
                                    try {
                                        String[] szArtThumbnailUrl = parser.getArrayItemValue(nIdx, "img_url").split(":~:");
                                        Glide.with(MainActivity.this)
                                                .load(szArtThumbnailUrl[0])
                                                .diskCacheStrategy(ProjectData.CASHE)
                                                .into(ivVideoThumbnail);
                                    } catch (Exception e) {}

                                    if (tvArtTitle.getLayoutParams() != null) {
                                        tvArtTitle.getLayoutParams().width = m_nVideoThumbnailWidth;
                                    }
                                    tvArtTitle.setText(BaseUtility.isNull(parser.getArrayItemValue(nIdx, "title")));
                                }

                                llImageBoader.addView(llArtItem);

                                // The tap still opens the detail screen for hidden items. Only the
                                // preview is suppressed.
                                llArtItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(MainActivity.this, BoardDetailActivity.class);
                                        intent.putExtra("edata_board_idx", BaseUtility.isNull(parser.getArrayItemValue(_nIdx, "idx")));
                                        intent.putExtra("edata_board_category", BaseUtility.isNull(parser.getArrayItemValue(_nIdx, "category")));
                                        startActivity(intent);
                                    }
                                });
                            }
                            llPopularImage.addView(llImageBoader, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            llPopularImage.setVisibility(View.GONE);
                        }

                        // The container is revealed only when the success path has built every
                        // section, and the loading dialog is removed after it.
                        getContainer().setVisibility(View.VISIBLE);

                        hiddenLoadingDialog();
                    }
                } else {
                    // When resultCode is "2", the dialog is neither hidden nor the activity
                    // finished here. Any other failure closes the dialog and ends the app.
                    if (!parser.getItemValue("resultCode").equals("2")) {
                        hiddenLoadingDialog();
                        appFinish();
                    }
                }
            }
        });
    }

    /**
     * Inflates one deck row at array index nIdx and appends it to llDeck. The content length is
     * classified with the same thresholds as the board rows, an arena badge is shown when the item
     * has an arena value, and a tap handler opens the detail screen. nDeckTypeIdx does not affect
     * which item is read.
     */
    private void addDeckData(final BaseParser parser, LinearLayout llDeck, int nIdx, int nDeckTypeIdx) {
        // A final copy of the index is needed for the click handler below.
        final int _nIdx = nIdx;

        LinearLayout llBoardItem = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.list_cell_main_board, null);
        TextView tvContents = llBoardItem.findViewById(R.id.tvContents);

        boolean isVideo = !BaseUtility.isEmpty(parser.getArrayItemValue(_nIdx, "video_id"));
        boolean isImage = !BaseUtility.isEmpty(parser.getArrayItemValue(_nIdx, "img_url"));

        String szLongText = "N";
        String szTitle = BaseUtility.isNull(parser.getArrayItemValue(_nIdx, "title"));
        String szContents = parser.getArrayItemValue(_nIdx, "contents");
        int nTextSize = szContents.length();
        // Same classification as the board rows: 400 or more characters gives "H", 200 to 399
        // gives "L", and anything shorter stays "N".
        if (nTextSize >= 400) {
            szLongText = "H";
        } else if (nTextSize >= 200) {
            szLongText = "L";
        }

        // 아레나
        final String szArena = BaseUtility.isNull(parser.getArrayItemValue(_nIdx, "arena"));
        ImageView ivArena = llBoardItem.findViewById(R.id.ivArena);
        // An empty arena hides the badge. A non-empty value makes it visible before the switch
        // picks an image.
        if (!BaseUtility.isEmpty(szArena)) {
            ivArena.setVisibility(View.VISIBLE);

            // Only the strings "0" through "15" select a drawable. Any other non-empty value
            // leaves the badge visible with the image the layout gives it.
            switch (szArena) {
                case "0":
                    ivArena.setImageResource(R.drawable.arena_00);
                    break;
                case "1":
                    ivArena.setImageResource(R.drawable.arena_01);
                    break;
                case "2":
                    ivArena.setImageResource(R.drawable.arena_02);
                    break;
                case "3":
                    ivArena.setImageResource(R.drawable.arena_03);
                    break;
                case "4":
                    ivArena.setImageResource(R.drawable.arena_04);
                    break;
                case "5":
                    ivArena.setImageResource(R.drawable.arena_05);
                    break;
                case "6":
                    ivArena.setImageResource(R.drawable.arena_06);
                    break;
                case "7":
                    ivArena.setImageResource(R.drawable.arena_07);
                    break;
                case "8":
                    ivArena.setImageResource(R.drawable.arena_08);
                    break;
                case "9":
                    ivArena.setImageResource(R.drawable.arena_09);
                    break;
                case "10":
                    ivArena.setImageResource(R.drawable.arena_10);
                    break;
                case "11":
                    ivArena.setImageResource(R.drawable.arena_11);
                    break;
                case "12":
                    ivArena.setImageResource(R.drawable.arena_12);
                    break;
                case "13":
                    ivArena.setImageResource(R.drawable.arena_13);
                    break;
                case "14":
                    ivArena.setImageResource(R.drawable.arena_14);
                    break;
                case "15":
                    ivArena.setImageResource(R.drawable.arena_15);
                    break;
                default:
                    break;
            }
        } else {
            ivArena.setVisibility(View.GONE);
        }

        ImageTagEditText.setBoardImageTagFeature(MainActivity.this, tvContents, szTitle, isImage, isVideo, szLongText);

        LinearLayout llBoard = llBoardItem.findViewById(R.id.llBoard);
        llBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, BoardDetailActivity.class);
                intent.putExtra("edata_board_idx", BaseUtility.isNull(parser.getArrayItemValue(_nIdx, "idx")));
                // The detail screen receives the arena value in the edata_board_category extra,
                // not a board category.
                intent.putExtra("edata_board_category", szArena);
                startActivity(intent);
            }
        });

        llDeck.addView(llBoardItem);
    }

    /**
     * When the launching intent carries a non-empty edata_lading_title, all the landing extras are
     * forwarded to LandingManager. Any exception it throws is ignored, so the home screen stays
     * open either way.
     */
    private void initLanding() {
        String szLandingTitle = BaseUtility.isNull(getIntent().getStringExtra("edata_lading_title"));
        if (!BaseUtility.isEmpty(szLandingTitle)) {
            try {
                LandingManager.startLandingActivity(MainActivity.this,
                        getIntent().getStringExtra("edata_lading_user_id"),
                        getIntent().getStringExtra("edata_lading_key1"),
                        getIntent().getStringExtra("edata_lading_key2"),
                        getIntent().getStringExtra("edata_lading_key3"),
                        getIntent().getStringExtra("edata_lading_title"),
                        getIntent().getStringExtra("edata_lading_desc"),
                        getIntent().getStringExtra("edata_lading_sub_desc"),
                        getIntent().getStringExtra("edata_lading_contents"),
                        getIntent().getStringExtra("edata_lading_landing"),
                        getIntent().getStringExtra("edata_lading_url"));
            } catch(Exception e) {}
        }
    }

    /**
     * Computes the screen-dependent sizes that the initData callback needs and wires every static
     * link on the home page and in the drawer. It must run before initData, otherwise the
     * thumbnail sizes would still be zero when the tiles are built.
     */
    private void initLayout() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // 탭10/신규이미지
        m_nVideoThumbnailWidth = (displayMetrics.widthPixels - (ConvertUtility.convertDpToPixcel(this, 15) * 4)) / 3;
        // Integer division runs left to right. For example, a 1080px screen with 15dp converting
        // to 45px gives (1080 - 180) / 3 = 300 for the width, and 300 / 4 * 3 = 225 for the
        // height.
        m_nVideoThumbnailHeight = m_nVideoThumbnailWidth / 4 * 3;

        // Leaves a 20dp margin off the full screen width.
        m_nCenterBannerWidth = displayMetrics.widthPixels - ConvertUtility.convertDpToPixcel(this, 20);

        m_nMainBannerWidth = displayMetrics.widthPixels;

        // 카드 정보
        TextView tvMainTop01 = findViewById(R.id.tvMainTop01);
        // The top shortcuts open card info in mode_info, the deck builder, and the deck-type
        // picker. The drawer items llBoard10, llBoard11 and llBoard12 repeat the same three
        // destinations.
        tvMainTop01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CardInfoActivity.class);
                intent.putExtra("edata_mode", "mode_info");
                startActivity(intent);
            }
        });

        // 덱 빌더
        TextView tvMainTop02 = findViewById(R.id.tvMainTop02);
        tvMainTop02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, DeckBuilderActivity.class);
                startActivity(intent);
            }
        });

        // 인기 덱
        TextView tvMainTop03 = findViewById(R.id.tvMainTop03);
        tvMainTop03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeckBoard();
            }
        });

        // 전체 게시판
        TextView tvMainBottom01 = findViewById(R.id.tvMainBottom01);
        // Each bottom shortcut opens BoardListActivity with one category and mode "normal". Only
        // the category string differs between them.
        tvMainBottom01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BoardListActivity.class);
                intent.putExtra("edata_board_category", "free");
                intent.putExtra("edata_mode", "normal");
                startActivity(intent);
            }
        });

        // 팁
        TextView tvMainBottom02 = findViewById(R.id.tvMainBottom02);
        tvMainBottom02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BoardListActivity.class);
                intent.putExtra("edata_board_category", "tip");
                intent.putExtra("edata_mode", "normal");
                startActivity(intent);
            }
        });

        // 질문과답변
        TextView tvMainBottom03 = findViewById(R.id.tvMainBottom03);
        tvMainBottom03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BoardListActivity.class);
                intent.putExtra("edata_board_category", "question");
                intent.putExtra("edata_mode", "normal");
                startActivity(intent);
            }
        });

        // 동영상
        TextView tvMainBottom04 = findViewById(R.id.tvMainBottom04);
        tvMainBottom04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BoardListActivity.class);
                intent.putExtra("edata_board_category", "video");
                intent.putExtra("edata_mode", "normal");
                startActivity(intent);
            }
        });

        // 이미지
        TextView tvMainBottom05 = findViewById(R.id.tvMainBottom05);
        tvMainBottom05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BoardListActivity.class);
                intent.putExtra("edata_board_category", "image");
                intent.putExtra("edata_mode", "normal");
                startActivity(intent);
            }
        });

        // 클랜 모집
        TextView tvMainBottom06 = findViewById(R.id.tvMainBottom06);
        tvMainBottom06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BoardListActivity.class);
                intent.putExtra("edata_board_category", "clan");
                intent.putExtra("edata_mode", "normal");
                startActivity(intent);
            }
        });

        // 네비게이션 : 내 게시물
        LinearLayout llMyBoard = findViewById(R.id.llMyBoard);
        // My posts and favourites both need a login. A logged-out tap starts the login flow
        // instead, and does not open the list afterwards.
        llMyBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MemberData.isLogin(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, BoardListActivity.class);
                    intent.putExtra("edata_mode", "my");
                    startActivity(intent);
                } else {
                    MemberData.startLogin(MainActivity.this, true);
                }
            }
        });

        // 네비게이션 : 즐겨찾기
        LinearLayout llFavorite = findViewById(R.id.llFavorite);
        llFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MemberData.isLogin(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, BoardListActivity.class);
                    intent.putExtra("edata_mode", "favorite");
                    startActivity(intent);
                } else {
                    MemberData.startLogin(MainActivity.this, true);
                }
            }
        });

        // 네비게이션 : 앱 평가하기
        LinearLayout llAppRating = findViewById(R.id.llAppRating);
        // A toast is shown first, then the store page for this app's package opens. Any failure to
        // start the store activity is ignored after the toast.
        llAppRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    BaseUtility.showToast(MainActivity.this, getString(R.string.main_06));

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=ixvinex.com.royalemaster"));
                    startActivity(intent);
                } catch (Exception e) {}
            }
        });

        // 네비게이션 : 설정
        LinearLayout llSetting = findViewById(R.id.llSetting);
        llSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        // The drawer board links mirror the bottom shortcuts. Each one passes a category and mode
        // "normal" to BoardListActivity.
        LinearLayout llBoard01 = findViewById(R.id.llBoard01);
        llBoard01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BoardListActivity.class);
                intent.putExtra("edata_board_category", "notice");
                intent.putExtra("edata_mode", "normal");
                startActivity(intent);
            }
        });

        LinearLayout llBoard02 = findViewById(R.id.llBoard02);
        llBoard02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BoardListActivity.class);
                intent.putExtra("edata_board_category", "free");
                intent.putExtra("edata_mode", "normal");
                startActivity(intent);
            }
        });


        LinearLayout llBoard03 = findViewById(R.id.llBoard03);
        llBoard03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BoardListActivity.class);
                intent.putExtra("edata_board_category", "tip");
                intent.putExtra("edata_mode", "normal");
                startActivity(intent);
            }
        });

        LinearLayout llBoard06 = findViewById(R.id.llBoard06);
        llBoard06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BoardListActivity.class);
                intent.putExtra("edata_board_category", "video");
                intent.putExtra("edata_mode", "normal");
                startActivity(intent);
            }
        });

        LinearLayout llBoard07 = findViewById(R.id.llBoard07);
        llBoard07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BoardListActivity.class);
                intent.putExtra("edata_board_category", "clan");
                intent.putExtra("edata_mode", "normal");
                startActivity(intent);
            }
        });

        LinearLayout llBoard09 = findViewById(R.id.llBoard09);
        llBoard09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BoardListActivity.class);
                intent.putExtra("edata_board_category", "image");
                intent.putExtra("edata_mode", "normal");
                startActivity(intent);
            }
        });

        LinearLayout llBoard10 = findViewById(R.id.llBoard10);
        llBoard10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CardInfoActivity.class);
                intent.putExtra("edata_mode", "mode_info");
                startActivity(intent);
            }
        });

        LinearLayout llBoard11 = findViewById(R.id.llBoard11);
        llBoard11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, DeckBuilderActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout llBoard12 = findViewById(R.id.llBoard12);
        llBoard12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeckBoard();
            }
        });

        LinearLayout llBoard13 = findViewById(R.id.llBoard13);
        llBoard13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BoardListActivity.class);
                intent.putExtra("edata_board_category", "question");
                intent.putExtra("edata_mode", "normal");
                startActivity(intent);
            }
        });

        // 최신 게시물 더 보기
        LinearLayout llMoreRecentBoard = findViewById(R.id.llMoreRecentBoard);
        // "More" for recent posts passes mode "all" with no category, unlike the other "more"
        // links, which each name a category.
        llMoreRecentBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BoardListActivity.class);
                intent.putExtra("edata_mode", "all");
                startActivity(intent);
            }
        });

        // 추천 덱 더 보기
        LinearLayout llMorePopularDeck = findViewById(R.id.llMorePopularDeck);
        // "More" for decks goes through the same standard/funny picker as the top deck shortcut.
        llMorePopularDeck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeckBoard();
            }
        });

        // 공지, 뉴스 더 보기
        LinearLayout llMoreNews = findViewById(R.id.llMoreNews);
        llMoreNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BoardListActivity.class);
                intent.putExtra("edata_board_category", "notice");
                intent.putExtra("edata_mode", "normal");
                startActivity(intent);
            }
        });

        // 최신 동영상 더 보기
        LinearLayout llMoreRecentVideo = findViewById(R.id.llMoreRecentVideo);
        llMoreRecentVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BoardListActivity.class);
                intent.putExtra("edata_board_category", "video");
                intent.putExtra("edata_mode", "normal");
                startActivity(intent);
            }
        });

        // 추천 이미지 더 보기
        LinearLayout llMoreRecentArt = findViewById(R.id.llMorePopularImage);
        llMoreRecentArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BoardListActivity.class);
                intent.putExtra("edata_board_category", "image");
                intent.putExtra("edata_mode", "normal");
                startActivity(intent);
            }
        });

        // 동료 어플 : 와치마스터
        RelativeLayout rvWatchmaster = findViewById(R.id.rvWatchmaster);
        // The two companion-app tiles open fixed store pages. A failure to start the activity is
        // silently ignored.
        rvWatchmaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.masterchief.warmaster"));
                    startActivity(intent);
                } catch(Exception e) {}
            }
        });

        // 동료 어플 : 덱마스터
        RelativeLayout rvDeckmaster = findViewById(R.id.rvDeckmaster);
        rvDeckmaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.yhteam.deckmaster"));
                    startActivity(intent);
                } catch(Exception e) {}
            }
        });
    }

    /**
     * Shows a dialog for picking the standard or the funny deck board. Both choices open
     * BoardListActivity with category "deck", mode "normal", and the chosen
     * edata_board_sub_category.
     */
    private void showDeckBoard() {
        AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
        LinearLayout llDeckModeBoader = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_deck_mode, null);

        TextView tvStandardDeck = llDeckModeBoader.findViewById(R.id.tvStandardDeck2);
        tvStandardDeck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BoardListActivity.class);
                intent.putExtra("edata_board_category", "deck");
                intent.putExtra("edata_mode", "normal");
                intent.putExtra("edata_board_sub_category", "standard");
                startActivity(intent);
            }
        });

        TextView tvFunnyDeck = llDeckModeBoader.findViewById(R.id.tvFunnyDeck2);
        tvFunnyDeck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BoardListActivity.class);
                intent.putExtra("edata_board_category", "deck");
                intent.putExtra("edata_mode", "normal");
                intent.putExtra("edata_board_sub_category", "funny");
                startActivity(intent);
            }
        });

        adb.setView(llDeckModeBoader);
        adb.show();
    }

    /**
     * Warns with a toast when the debug or log switches are enabled. Each enabled switch gets its
     * own toast.
     */
    private void checkAppState() {
        if (DebugMode.isEnable()) {
            BaseUtility.showToast(this, "DEBUG ON");
        }

        if (HLog.isEnable()) {
            BaseUtility.showToast(this, "LOG ON");
        }
    }

    /**
     * Turns the action bar home button into the drawer toggle. The toggle's open and close
     * callbacks refresh the options menu, and it is registered as the drawer's listener so it
     * tracks the drawer state.
     */
    private void initNavigationDrawer() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        m_drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);

        // app_name serves as both the open and the close accessibility description.
        m_drawerToggle = new ActionBarDrawerToggle(this, m_drawerLayout,
                R.string.app_name,
                R.string.app_name) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Invalidating forces onCreateOptionsMenu to run again each time the drawer
                // changes state.
                getSupportActionBar().invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().invalidateOptionsMenu();
            }
        };

        m_drawerLayout.setDrawerListener(m_drawerToggle);
    }

    /**
     * Action bar items are handled first: the alert icon opens AlertActivity and the action_main
     * item opens SettingActivity. Anything else goes to the drawer toggle, which handles the home
     * button, and then to the base class. The method returns true if any of these handled the
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        switch(item.getItemId()) {
            case R.id.action_alert:
                Intent intent = new Intent(MainActivity.this, AlertActivity.class);
                startActivity(intent);
                ret = true;
                break;
            case R.id.action_main:
                Intent intentSetting = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intentSetting);
                ret = true;
                break;
            default:
                if (m_drawerToggle.onOptionsItemSelected(item)) {
                    ret = true;
                } else if (super.onOptionsItemSelected(item)) {
                    ret = true;
                }
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the main_actions menu each time the menu is created or invalidated, including
        // when the drawer opens or closes.
        getMenuInflater().inflate(R.menu.main_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after any saved state is restored, so the drawer indicator matches whether the
        // drawer is open.
        m_drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration on so the toggle can update its indicator.
        m_drawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * A back press closes an open drawer first. Otherwise, if the server set endPopup to "Y", it
     * shows the close ad once loaded or the plain confirmation popup as a fallback. Without that
     * flag it goes to the double-press handler.
     */
    @Override
    public void onBackPressed() {
        if (m_drawerLayout != null && m_drawerLayout.isDrawerOpen(GravityCompat.START)) {
            m_drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (!BaseUtility.isEmpty(m_szEndPopup) && m_szEndPopup.equals("Y")) {
                // 광고 표시
                if(mCloseAd != null && mCloseAd.isModuleLoaded() == true) {
                    mCloseAd.show(MainActivity.this);
                } else {
                    showDefaultClosePopup();
                }
            } else {
                m_backPressCloseHandler.onBackPressed();
            }
        }
    }

    /**
     * A plain exit confirmation. The button labelled with R.string.yes is set as the negative
     * button and finishes the activity. The R.string.no button has a null listener, so it only
     * closes the dialog.
     */
    private void showDefaultClosePopup() {
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getString(R.string.appFinish))
                .setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton(getString(R.string.no), null)
                .show();
    }

    @Override
    public void onReceiveCloseAd(CaulyCloseAd caulyCloseAd, boolean isSuccess) {
    }

    @Override
    public void onShowedCloseAd(CaulyCloseAd caulyCloseAd, boolean isSuccess) {
    }

    @Override
    public void onFailedToReceiveCloseAd(CaulyCloseAd caulyCloseAd, int errorCode, String errorMesage) {
    }

    @Override
    public void onLeftClicked(CaulyCloseAd caulyCloseAd) {
    }

    /**
     * Tapping the close ad's right button finishes the activity. The other close ad callbacks
     * leave the activity running.
     */
    @Override
    public void onRightClicked(CaulyCloseAd caulyCloseAd) {
        finish();
    }

    @Override
    public void onLeaveCloseAd(CaulyCloseAd caulyCloseAd) {
    }
}
