/*
 * Frees view trees and bitmaps when a screen is torn down. recursiveRecycle walks the tree
 * depth-first, clearing backgrounds and image drawables and detaching children, while the
 * recycleBitmap overloads free a bitmap directly, so it must not be drawn again afterwards.
 */
package ixvinex.com.utility;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

public class RecycleUtility {
    public static void recursiveRecycle(View vRoot) {
        if(vRoot != null) {
            // A NullPointerException anywhere in the walk silently ends the rest of this subtree.
            try {
                vRoot.setBackgroundDrawable(null);
                if (vRoot instanceof ViewGroup) {
                    ViewGroup vGroup = ((ViewGroup) vRoot);
                    int nCount = vGroup.getChildCount();
                    // Children are recycled before removeAllViews, because afterwards getChildAt
                    // would no longer reach them.
                    for (int nIdx = 0; nIdx < nCount; nIdx++) {
                        recursiveRecycle(vGroup.getChildAt(nIdx));
                    }

                    // Its children are cleared but stay attached.
                    if (vRoot instanceof AdapterView) {
                        // AdapterView does not support removeAllViews
                    } else {
                        vGroup.removeAllViews();
                    }
                }

                if (vRoot instanceof ImageView) {
                    ((ImageView) vRoot).setImageDrawable(null);
                }
            }catch(NullPointerException ex){
                // ignored
            }
        }
    }

    public static void recycleBitmap(Bitmap bm){
        if(bm != null) {
            bm.recycle();
        }
    }

    public static void recycleBitmap(ImageView iv){
        Drawable draw = iv.getDrawable();
        if(draw instanceof BitmapDrawable){
            Bitmap bm = ((BitmapDrawable) draw).getBitmap();
            // The drawable's bitmap is recycled before its callback is dropped.
            bm.recycle();
        }
        if(draw != null) {
            // Unhooks the drawable so it stops referring back to its view.
            draw.setCallback(null);
        }
    }

    public static void recycleBitmap(View view){
        // Only the background is checked; foreground and image drawables are left alone.
        Drawable draw = view.getBackground();
        if(draw instanceof BitmapDrawable){
            Bitmap bm = ((BitmapDrawable) draw).getBitmap();
            bm.recycle();
        }
    }
}
