/* Replacement for the S3 transfer manager's paused-upload state (AWS can't be had here). */
package com.amazonaws.mobileconnectors.s3.transfermanager;

import java.io.File;

public class PersistableUpload {
    final String m_szBucket;
    final String m_szKey;
    final File m_file;

    PersistableUpload(String szBucket, String szKey, File file) {
        m_szBucket = szBucket;
        m_szKey = szKey;
        m_file = file;
    }
}
