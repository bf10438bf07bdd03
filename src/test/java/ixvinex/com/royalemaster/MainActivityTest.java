package ixvinex.com.royalemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {
    @Test
    public void homeShowsSeededSections() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = start(MainActivity.class, launch);
        waitFor(() -> activity.getContainer().getVisibility() == View.VISIBLE);

        LinearLayout llRecentBoard = activity.findViewById(R.id.llRecentBoard);
        String szRecent = texts(llRecentBoard).toString();
        assertTrue(szRecent, szRecent.contains("[T] 엘릭서 관리 팁"));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.llStandardDeck)).getChildCount());
    }
}
