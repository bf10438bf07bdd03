/*
 * Makes the back key exit only when pressed twice within 2000 ms: the first press records the time
 * and shows a toast, and a second press in time sets BaseActivity's finish flag, finishes the
 * activity and cancels that toast.
 */
package ixvinex.com.handler;

import android.widget.Toast;

import ixvinex.com.royalemaster.BaseActivity;
import ixvinex.com.royalemaster.R;

/**
 * 백버튼 핸들러
 */
public class BackPressCloseHandler {
    private BaseActivity m_activity;
    private Toast m_toast;
    private long m_lBackKeyPressedTime = 0;

    public BackPressCloseHandler(BaseActivity activity) {
        this.m_activity = activity;
    }

    public void onBackPressed() {
        // The time starts at 0, so the first press always lands here; a press at t then another at
        // t+1500 finishes, while one at t+2500 shows the toast again.
        if ( System.currentTimeMillis() > m_lBackKeyPressedTime + 2000 ) {
            m_lBackKeyPressedTime = System.currentTimeMillis();
            showToast();
        } else if ( System.currentTimeMillis() <= m_lBackKeyPressedTime + 2000 ) {
            BaseActivity.m_isFinishApp = true;
            
            m_activity.finish();

            // The earlier press that fell in the first branch called showToast, so m_toast is set
            // here.
            m_toast.cancel();
        }
    }

    public void showToast() {
    	m_toast = Toast.makeText(m_activity, m_activity.getString(R.string.appFinish), Toast.LENGTH_SHORT );
    	m_toast.show();
    }
}
