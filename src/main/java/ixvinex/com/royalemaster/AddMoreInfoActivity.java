/*
 * Screen that asks for a nickname, validates it and registers it for the id passed in the EDATA_ID
 * intent extra. Tapping confirm runs checkInfo. Only if that passes does joinMember show a loading
 * dialog and request member_join.jsp with the id and the URL-encoded nickname. On a good result it
 * logs out, saves the new member data and closes the screen.
 */
package ixvinex.com.royalemaster;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ixvinex.com.data.MemberData;
import ixvinex.com.data.ProjectData;
import ixvinex.com.parser.BaseParser;
import ixvinex.com.utility.BaseUtility;
import ixvinex.com.utility.ParserUtility;

public class AddMoreInfoActivity extends BaseActivity {

	public static final String EDATA_ID = "edata_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_more_info);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		initLayout();
	}

	private void initLayout() {

		final EditText edtNickname = (EditText) findViewById(R.id.edtNickname);
		TextView tvConfirm = (TextView) findViewById(R.id.tvConfirm);

		tvConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (checkInfo(edtNickname.getText().toString().trim())) {
					joinMember(edtNickname.getText().toString().trim());
				}
			}
		});
	}

	protected void joinMember(final String szNickname) {

		final String szId = BaseUtility.isNull(getIntent().getStringExtra(EDATA_ID));
		showLoadingDialog(this);

		BaseParser parser = ParserUtility.getParser();
		parser.requestData(
				ProjectData.getBaseUrl(
				this,
				"member_join.jsp",
				String.format("id=%s&nickname=%s", szId,
						ParserUtility.urlEncodeUTF8(szNickname))));
		parser.setOnParserListener(new BaseParser.onParserListener() {

			@Override
			public void onRequestDataComplete(int nErrCode, BaseParser parser) {
				hiddenLoadingDialog();
				if (ParserUtility.isResultOk(AddMoreInfoActivity.this, nErrCode,
						parser, true)) {
					
					MemberData.startLogout(AddMoreInfoActivity.this);
					MemberData.setMemberData(AddMoreInfoActivity.this, szId, szNickname, "N");
					finish();
				}
			}
		});

	}
	
	/**
	 * Returns true if the string holds at least one ASCII space; tabs and other whitespace are not
	 * counted. The click handler trims the input first, so only inner spaces are caught.
	 */
	public boolean spaceCheck(String szSpaceCheck)
	{
	    boolean b = false;
	    int i= 0;
	    while(i<szSpaceCheck.length()){   
	        if (szSpaceCheck.charAt(i)==' '){
	            b = true;
	            break;
	        }
	        i++;
	    }
	    return b;
	}

	protected boolean checkInfo(String szNickname) {

		boolean bResult = false;
		// The checks run in order and only the first failure shows its toast: empty, then a space,
		// then the name rule.
		if (BaseUtility.isEmpty(szNickname)) {
			BaseUtility.showToast(this, getString(R.string.login_04));
		} else if (spaceCheck(szNickname)) {
			BaseUtility.showToast(this, getString(R.string.login_05));
		} else if (BaseUtility.checkNickname(this, szNickname) || szNickname.length() > 8 || szNickname.length() < 2) {
			BaseUtility.showToast(this, getString(R.string.login_06));
		}else {
			bResult = true;
		}

		return bResult;
	}

}
