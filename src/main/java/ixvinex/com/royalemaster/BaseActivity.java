package ixvinex.com.royalemaster;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.ViewDragHelper;
import android.view.View;
import android.widget.LinearLayout;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;

import ixvinex.com.application.GlobalApplication;
import ixvinex.com.data.MemberData;
import ixvinex.com.data.ProjectData;
import ixvinex.com.gcm.GcmManager;
import ixvinex.com.loading.LoadingDialog;
import ixvinex.com.swipebacklayout.SwipeBackActivity;
import ixvinex.com.tools.HLog;
import ixvinex.com.utility.BaseUtility;
import ixvinex.com.utility.ConvertUtility;
import ixvinex.com.utility.RecycleUtility;

/**
 * 
 * 모든 액티비티의 기본 설정
 * 
 */
public class BaseActivity extends SwipeBackActivity {

	/**
	 * Shared by every screen. appFinish sets it, and each screen finishes itself in onResume while
	 * it is true, so the whole back stack unwinds. onCreate clears it again.
	 */
	public static boolean m_isFinishApp = false;
	
	private BannerAdView m_adfitView;
	private AdView m_admobView;
	private CaulyAdView m_caulyView;
	// 로딩용 다이얼로그
	private LoadingDialog m_dialog = null;
	
	//EXTRA_DATA 키값 
	public static final String EDATA_LADING_USER_ID = "edata_lading_user_id";
	public static final String EDATA_LADING_KEY1 = "edata_lading_key1";
	public static final String EDATA_LADING_KEY2 = "edata_lading_key2";
	public static final String EDATA_LADING_KEY3 = "edata_lading_key3";
	public static final String EDATA_LADING_TITLE = "edata_lading_title";
	public static final String EDATA_LADING_DESC = "edata_lading_desc";
	public static final String EDATA_LADING_SUB_DESC = "edata_lading_sub_desc";
	public static final String EDATA_LADING_CONTENTS = "edata_lading_contents";
	public static final String EDATA_LADING_LANDING = "edata_lading_landing";
	public static final String EDATA_LADING_URL = "edata_lading_url";

	
	/**
	 * GCM전송 등의 기본 데이터를 intent변환 해주는 함수 
	 * @param act 기준이 되는 액티비티 객체 
	 * @param toClass 넘겨줄 액티비티 객체 
	 * @return 데이터가 채워진 인텐트 객체
	 */
	public static Intent getStandardData(BaseActivity act, Class<?> toClass){
		// Copies the ten landing extras from the current screen's intent to the next screen. An
		// extra that is absent is passed on as null, so the receiver sees the same keys either
		// way.
		Intent data = new Intent(act, toClass);
		data.putExtra(BaseActivity.EDATA_LADING_USER_ID, act.getIntent().getStringExtra(BaseActivity.EDATA_LADING_USER_ID));
		data.putExtra(BaseActivity.EDATA_LADING_KEY1, act.getIntent().getStringExtra(BaseActivity.EDATA_LADING_KEY1));
		data.putExtra(BaseActivity.EDATA_LADING_KEY2, act.getIntent().getStringExtra(BaseActivity.EDATA_LADING_KEY2));
		data.putExtra(BaseActivity.EDATA_LADING_KEY3, act.getIntent().getStringExtra(BaseActivity.EDATA_LADING_KEY3));
		data.putExtra(BaseActivity.EDATA_LADING_TITLE, act.getIntent().getStringExtra(BaseActivity.EDATA_LADING_TITLE));
		data.putExtra(BaseActivity.EDATA_LADING_DESC, act.getIntent().getStringExtra(BaseActivity.EDATA_LADING_DESC));
		data.putExtra(BaseActivity.EDATA_LADING_SUB_DESC, act.getIntent().getStringExtra(BaseActivity.EDATA_LADING_SUB_DESC));
		data.putExtra(BaseActivity.EDATA_LADING_CONTENTS, act.getIntent().getStringExtra(BaseActivity.EDATA_LADING_CONTENTS));
		data.putExtra(BaseActivity.EDATA_LADING_LANDING, act.getIntent().getStringExtra(BaseActivity.EDATA_LADING_LANDING));
		data.putExtra(BaseActivity.EDATA_LADING_URL, act.getIntent().getStringExtra(BaseActivity.EDATA_LADING_URL));
		
		return data;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 5.0어떤 위치에 있어도 밑에 그림자 없애기
		if (getSupportActionBar() != null) {
			getSupportActionBar().setElevation(0);
		}
		
		setContentView(R.layout.activity_base);
		
		// 5.0어떤 위치에 있어도 밑에 그림자 없애기
		if (getSupportActionBar() != null) {
			getSupportActionBar().setElevation(0);
		}		

		
		// 좌측 가장자리에서 스와이프하여 뒤로 넘어갈 수 있는 기능
		getSwipeBackLayout().setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);

		// Cleared here so that a screen created after appFinish is not finished straight away in
		// its own onResume.
		m_isFinishApp = false;
		
		// Login state is read once, at creation. Later logins or logouts are seen only through
		// setActivityLoginState.
		if(MemberData.isLogin(this)){
			m_isActivityLoginState = true;
		}
		
		// Analytics errors are swallowed so that a tracker failure never stops the screen from
		// being built.
		try{
			// Google Analytics에서 사용할 기본 이름 설정
			Tracker tracker = ((GlobalApplication) getApplication()).getTracker();
			tracker.setScreenName(this.getClass().getSimpleName());
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}catch (Exception e) {
		}

		HLog.info("ACTIVITY", "Current Activity : " + this.getClass().getName());
	}
	
	/**
	 * admob디스플레이
	 */
	private void initAdmob(){
		try{
			if(m_admobView != null){
				AdRequest adRequest = new AdRequest.Builder().build();
				m_admobView.setVisibility(View.VISIBLE);
				m_admobView.loadAd(adRequest);
				
			}
		}catch (Exception e) {
		}
	}
	
	/**
	 * 애드핏 디스플레이 
	 * 광고 요청이 실패하면 다음 순위의 광고를 요청
	 */
	private void initAdam(){
		if(m_adfitView != null){
			m_adfitView.setVisibility(View.VISIBLE);
			m_adfitView.setAdListener(new AdListener() {
				/**
				 * 광고가 성공적으로 초기화 시 호출
				 */
				@Override
				public void onAdLoaded() {}

				/**
				 * 광고요청이 실패 시 호출
				 * @param errorCode 에러 코드
				 */
				@Override
				public void onAdFailed(int errorCode) {
					try{
						if(m_adfitView != null){
							m_adfitView.setVisibility(View.GONE);
						}
					}catch (Exception e) {}
					
					// 순위에 따라서 다음 광고 실행
					rankAd();
				}

				/**
				 * 광고가 클릭 되었을 때 호출
				 */
				@Override
				public void onAdClicked() {}
			});
		}
	}
	
	/**
	 * 카울리 디스플레이
	 * 디스플레이가 되니 오류가 나면 admob으로 
	 */
	private void initCauly(){
		if(m_caulyView != null){
			try{
				m_caulyView.setVisibility(View.VISIBLE);
				//카울리 광고를 로딩하였을 때 콜백을 처리하기 위한 리스너 등록
				m_caulyView.setAdViewListener(new CaulyAdViewListener() {

					@Override
					public void onShowLandingScreen(CaulyAdView adview) {}

					//광고 수신 실패시 호출
					@Override
					public void onFailedToReceiveAd(CaulyAdView adview, int errCode, String errMsg) {
						// Cauly failure goes straight to admob rather than through rankAd, so the
						// rank index is not used here.
						if(m_caulyView != null){
							m_caulyView.setVisibility(View.GONE);
						}
						
						//admob 처리로
						initAdmob();
					}

					//광고 랜딩 화면이 닫힐 때 호출
					@Override
					public void onCloseLandingScreen(CaulyAdView adview) {	}

					//광고 수신 성공시 호출
					@Override
					public void onReceiveAd(CaulyAdView adview, boolean isChargeableAd) {
						// An ad that is received but not chargeable is treated like a failure: it
						// is hidden and admob is shown instead.
						if(!isChargeableAd){
							if(m_caulyView != null){
								m_caulyView.setVisibility(View.GONE);
							}
							
							//admob 처리로
							initAdmob();
						}
					}
				});
			}catch (Exception e) {
			}
		}
	}
	
	private String[] m_szAdrank = null;
	private int m_nAdRank = 0;
	
	/**
	 * onActivityCreate안에서 여기를 콜해주세요
	 * 화면마다 사용할 광고 설정
	 * 
	 * 순위에 따라서 광고 제제 요청 
	 */
	public void showAd(){
		// 광고 초기화
		initAd();
		
		// 순위에 따라서 광고 제제 요청 
		rankAd();
	}
	
	/**
	 * 순위에 따라서 광고 제제 요청 
	 */
	private void rankAd(){
		HLog.info("광고 미디에이션 시작");
		try{
			// The rank list is walked one entry per call. Calls stop once the index passes the end
			// or the list is null. For example, "adfit/cauly/admob" tries adfit first, and each
			// failure moves on to the next entry.
			if(m_szAdrank == null || m_szAdrank.length <= m_nAdRank){
				return ;
			}
			
			// An unrecognised name does not advance the index, so every later call stops at that
			// same entry.
			if(m_szAdrank[m_nAdRank].equals("adfit")){
				HLog.info("애드핏 호출");
				initAdam();
				// The index is advanced before the ad answers, so the failure callback's rankAd
				// call picks the next entry.
				++m_nAdRank;
			}else if(m_szAdrank[m_nAdRank].equals("cauly")){
				HLog.info("카울리 호출");
				initCauly();
				++m_nAdRank;
			}else if(m_szAdrank[m_nAdRank].equals("admob")){
				HLog.info("애드몹 호출");
				initAdmob();
				++m_nAdRank;
			}
		}catch (Exception e) {}
	}
	
	
	/**
	 * 광고초기화 -- 
	 * 뷰를 세팅하고, 뷰들을 가지고 있는 컨테이너를 초기화 
	 */
	public void initAd(){
		// This sits outside the try block. The layout must contain llAdBoader, or this throws.
		LinearLayout llAdBoader = (LinearLayout) findViewById(R.id.llAdBoader);
		llAdBoader.setVisibility(View.VISIBLE);
		
		// If reading or splitting the rank fails, the old rank list and index are kept.
		try{
			// 각 광고별 순위 배열
			m_szAdrank = ProjectData.getAdrank(this).split("/");
			m_nAdRank = 0;
		}catch (Exception e) {}

		try{
			/**
			 * 카카오 광고 화면 초기화 
			 */
			m_adfitView = new BannerAdView(this);
			// All three views are added hidden. Only the one picked by rankAd is made visible, so
			// the banner slot shows one ad at a time.
			m_adfitView.setVisibility(View.GONE); 
			m_adfitView.setClientId(getString(R.string.adam_ad_id));
			m_adfitView.setRequestInterval(30); //광고 호출 간격 설정
			m_adfitView.setAdUnitSize("320x50");
			llAdBoader.addView(m_adfitView);
			
			/**
			 * 카울리 광고 화면 초기화 
			 */
			CaulyAdInfo caulyAdInfo = new CaulyAdInfoBuilder(getString(R.string.cauly_ad_id))
			.bannerHeight("Fixed_50").effect("TopSlide").build();
			m_caulyView = new CaulyAdView(this);
			m_caulyView.setAdInfo(caulyAdInfo);
			m_caulyView.setVisibility(View.GONE); 
			llAdBoader.addView(m_caulyView);
			
			/**
			 * admob광고 화면 초기화
			 */
			m_admobView = new AdView(this);
			m_admobView.setVisibility(View.GONE); 
			m_admobView.setAdUnitId(getString(R.string.admob_ad_unit_id));
			m_admobView.setAdSize(AdSize.BANNER);
			llAdBoader.addView(m_admobView);
		}catch (Exception e) {}
	}
	
	/** 기본 컨테이너 뷰 */
	public LinearLayout getContainer() {
		return (LinearLayout) findViewById(R.id.llContainer);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Clears the notification with id 0 whenever any screen comes to the front.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
		
		if(m_isFinishApp){
			finish();
		}else{
			// GCM, GooglePlayService 체크
			if (GcmManager.checkPlayServices(this)) {
				// Registers in the background only when no registration id is stored and the user
				// is logged in.
				if (BaseUtility.isEmpty(GcmManager.getRegistrationId(this)) && MemberData.isLogin(this)) {
					GcmManager.registerInBackground(this);
				}
			} else {
				BaseUtility.showToast(this, getString(R.string.not_google_services));
				// Without Google Play services the whole app exits, not just this screen.
				appFinish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Ad views are released before the view tree is recycled and before super.onDestroy.
		if(m_admobView != null){
			m_admobView.destroy();
		}
		
		if(m_adfitView !=null ){
			m_adfitView.destroy();
			m_adfitView = null;
		}
		
		RecycleUtility.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		
		super.onDestroy();
	}
	
	/**
	 * 엡 종료
	 */
	public void appFinish(){
		m_isFinishApp = true;
		finish();
	}
	
	/**
	 * 로딩다이얼로그 보여주기
	 * 
	 * @param context
	 */
	public void showLoadingDialog(Context context) {
		try {
			// The dialog is created once, with the first context passed in, and reused on every
			// later call.
			if (m_dialog == null) {
				m_dialog = new LoadingDialog(context);
			}
			if (m_dialog.isShowing() == false) {
				m_dialog.show();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 로딩다이얼로그 감추기
	 */
	public void hiddenLoadingDialog() {
		if (m_dialog != null) {
			if (m_dialog.isShowing() == true) {
				m_dialog.dismiss();
			}
		}
	}
	
	
	/**
	 * 해당 유저의 현재 로그인 상태
	 * false이면 로그아웃상태 true이면 로그인 상태
	 */
	private boolean m_isActivityLoginState = false;
	
	/**
	 * 해당 유저의 현재 로그인 상태
	 * @return
	 * false이면 로그아웃상태 true이면 로그인 상태
	 */
	public boolean isActivityLoginState() {
		return m_isActivityLoginState;
	}

	public void setActivityLoginState(boolean isLoginState) {
		this.m_isActivityLoginState = isLoginState;
	}
	
	/**
	 * 카드 이미지 가지고 오기
	 * @param context
	 * @param szImgUrl
	 * @return
	 */
	public static int getCardImage( Context context, String szImgUrl ) {
		// The image name is "c_" plus the given value. For example, "0123" looks up drawable
		// c_0123. An empty value, or a name with no drawable (getIdentifier returns 0), falls back
		// to c_0000.
		int nImageRes = R.drawable.c_0000;
		
		if( ! BaseUtility.isEmpty( szImgUrl ) ) {
			String szImageFileName = "c_" + szImgUrl;
			nImageRes = context.getResources().getIdentifier( szImageFileName, "drawable", context.getPackageName() );
			
			if( nImageRes == 0 ) {
				nImageRes = R.drawable.c_0000;
			}
		}
		
		return nImageRes;
	}
	
	
	/**
	 * 경험치에 따라서 색상을 보내줌
	 * @param szExperience
	 * @return
	 */
	public static String getExperienceColor( String szExperience ) {
		// Bands include their upper bound. For example, 10 gives "#5b9d11", 25 gives "#008b90",
		// and anything above 50 gives "#9ea401".
		int nExperience = ConvertUtility.parseInt( szExperience );
		String szColor = "";
		
		if( nExperience <= 10 ) {
			szColor = "#5b9d11";
		}
		else if( nExperience <= 20 ){
			szColor = "#00a651";
		}
		else if( nExperience <= 30 ){
			szColor = "#008b90";
		}
		else if( nExperience <= 40 ){
			szColor = "#004d95";
		}
		else if( nExperience <= 50 ){
			szColor = "#662d91";
		}
		else {
			szColor = "#9ea401";
		}
		
		return szColor;
	}
	
	
}
