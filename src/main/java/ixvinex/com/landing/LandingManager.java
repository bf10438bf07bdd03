/*
 * Turns an incoming landing message into a system notification and a history row, and later sends
 * a tap on a board message to the board screen. startLanding is the entry point: it filters on the
 * landing value, the notification setting and the logged-in user. sendNotification then builds a
 * notification whose tap opens LandingActivity with every field as extras, and stores the shown
 * text in the "history" table. startLandingActivity is the second step: it opens
 * BoardDetailActivity for the same two board titles that sendNotification recognises.
 */
package ixvinex.com.landing;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import ixvinex.com.data.MemberData;
import ixvinex.com.data.ProjectData;
import ixvinex.com.royalemaster.BoardDetailActivity;
import ixvinex.com.royalemaster.LandingActivity;
import ixvinex.com.royalemaster.R;
import ixvinex.com.sqlite.HistoryDB;
import ixvinex.com.utility.BaseUtility;

public class LandingManager {
	
	/**
	 * Nothing happens when szLanding is empty. Otherwise a notification is sent only if
	 * notifications are enabled, a user is logged in and szUserId equals that user's id, so a
	 * message addressed to another account is dropped. The bitmap passed on is null here, so no
	 * large icon is set.
	 */
	public static final void startLanding(Context context, String szUserId, String szKey1, String szKey2, String szKey3, String szTitle, String szDesc, String szSubDesc, String szContents, String szLanding, String szUrl)
	{
		if (BaseUtility.isEmpty(szLanding))
		{
			return;
		}
		
		if (ProjectData.getNotificationYn(context) && MemberData.isLogin(context) && !BaseUtility.isEmpty(szUserId) && szUserId.equals(MemberData.getId(context)))
		{
			sendNotification(context, szUserId, szKey1, szKey2, szKey3, szTitle, szDesc, szSubDesc, szContents, szLanding, szUrl, null);
		}
	}
	
	private static void sendNotification(Context context, String szUserId, String szKey1, String szKey2, String szKey3, String szTitle, String szDesc, String szSubDesc, String szContents, String szLanding, String szUrl, Bitmap bm) 
	{

		// Set when the top activity of any of up to 100 running tasks belongs to this package. It
		// is sent as edata_landing_mode so the tapped notification can tell whether the app was
		// already running. A failure reading one task is ignored and leaves the flag as it was.
		boolean isMyAppState = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
		String szPackageName = context.getPackageName();
		

		
		for (int nIdx = 0; nIdx < am.getRunningTasks(100).size(); nIdx++)
		{
			try
			{
				if (am.getRunningTasks(100).get(nIdx).topActivity.getPackageName().equals(szPackageName))
				{
					isMyAppState = true;
				}
			}
			catch (Exception ex) {}
		}
		
		NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context);
		
        notiBuilder.setSmallIcon(R.drawable.noti_ic);

        if (bm != null)
        {
        	notiBuilder.setLargeIcon(bm);
        }

        notiBuilder.setContentTitle(context.getString(R.string.app_name));
        
        // Stays empty for any title other than the two board kinds; then no content text is set
        // and an empty string is stored in history.
        String szText = "";
        
        if (!BaseUtility.isEmpty(szTitle) && szTitle.equals("BOARD_COMMENT"))
        {
        	// For a comment message szDesc is formatted into the notification_02 string resource;
        	// a nickname tag uses notification_03 below.
        	szText = String.format(context.getString(R.string.notification_02), szDesc);
        	notiBuilder.setContentText(szText);
        }
        else if (!BaseUtility.isEmpty(szTitle) && szTitle.equals("BOARD_NICKNAME_TAG"))
        {
        	szText = String.format(context.getString(R.string.notification_03), szDesc);
        	notiBuilder.setContentText(szText);
        }
        
        // set detail contents.
        
        Intent intent = new Intent(context, LandingActivity.class);
        
        intent.putExtra("edata_landing_mode", isMyAppState);
        
        intent.putExtra("edata_lading_user_id", szUserId);
        intent.putExtra("edata_lading_key1", szKey1);
        intent.putExtra("edata_lading_key2", szKey2);
        intent.putExtra("edata_lading_key3", szKey3);
        intent.putExtra("edata_lading_title", szTitle);
        intent.putExtra("edata_lading_desc", szDesc);
        intent.putExtra("edata_lading_sub_desc", szSubDesc);
        intent.putExtra("edata_lading_contents", szContents);
        intent.putExtra("edata_lading_landing", szLanding);
        intent.putExtra("edata_lading_url", szUrl);
        
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so each new
        // notification replaces the extras that a still-shown older one would deliver.
        PendingIntent intentPending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notiBuilder.setContentIntent(intentPending);
        
        Notification notification = notiBuilder.build();
        
        // This assignment replaces the flags the builder set with auto-cancel alone, so a tap
        // dismisses the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.icon = R.drawable.noti_ic;
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        
        NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);        
        // Every notification uses id 0, so a new one replaces the one still shown instead of
        // stacking.
        notiManager.notify(0, notification);
        
        // szKey1 and szKey2 are stored as idx and category, the same two keys startLandingActivity
        // uses as board index and category. An insert failure is ignored, and the database is
        // closed in every case.
        SQLiteDatabase dbWritable = new HistoryDB(context).getWritableDatabase();
		
        try
        {        	
			ContentValues values = new ContentValues();			
			values.put("idx", szKey1);
			values.put("category", szKey2);
			values.put("contents", szText);
			dbWritable.insert("history", null, values);
        }
		catch (Exception e)
		{
			;
		}
		finally
		{
			dbWritable.close();
		}
		        
	}
	
	/**
	 * Opens the board detail for a comment or nickname-tag message, passing szKey1 as the board
	 * index and szKey2 as the category; any other title does nothing. NEW_TASK with CLEAR_TOP
	 * reuses a BoardDetailActivity already in the task and closes the activities above it.
	 */
	public static void startLandingActivity(Activity act, String szUserId, String szKey1, String szKey2, String szKey3, String szTitle, String szDesc, String szSubDesc, String szContents, String szLanding, String szUrl)
	{

		if (!BaseUtility.isEmpty(szTitle) && (szTitle.equals("BOARD_COMMENT") || szTitle.equals("BOARD_NICKNAME_TAG")))
		{
	        Intent intent = new Intent(act, BoardDetailActivity.class);

	        intent.putExtra("edata_board_idx", szKey1);
	        intent.putExtra("edata_board_category", szKey2);
	        
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        
	        act.startActivity(intent);
		}
		
	}
}
