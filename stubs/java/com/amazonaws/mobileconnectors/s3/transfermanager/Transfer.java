/* Replacement for the S3 transfer manager's Transfer (AWS can't be had here). */
package com.amazonaws.mobileconnectors.s3.transfermanager;

import com.amazonaws.event.ProgressListener;

public interface Transfer {
    void addProgressListener(ProgressListener listener);
}
