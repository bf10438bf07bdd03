/*
 * Builds a plain-text ACTION_SEND intent and shows the system chooser so the user picks which app
 * receives the shared subject, title and text.
 */
package ixvinex.com.utility;

import android.content.Context;
import android.content.Intent;

public class ShareUtility {
    public static void share(Context   ctxt,
                             String  szShareTitle,
                             String  szSubject,
                             String  szTitle,
                             String  szText){
            Intent intent = new Intent(Intent.ACTION_SEND);
        // Each extra is passed through BaseUtility.isNull before being set.
        intent.putExtra(Intent.EXTRA_SUBJECT, BaseUtility.isNull(szSubject));
        intent.putExtra(Intent.EXTRA_TITLE, BaseUtility.isNull(szTitle));
        intent.putExtra(Intent.EXTRA_TEXT, BaseUtility.isNull(szText));
        intent.setType("text/plain");
        // szShareTitle becomes the chooser's title.
        ctxt.startActivity(Intent.createChooser(intent, szShareTitle));
    }

}
