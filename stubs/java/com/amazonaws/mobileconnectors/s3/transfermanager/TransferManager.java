/* Replacement for the S3 transfer manager (AWS can't be had here): uploads go to the bucket folders. */
package com.amazonaws.mobileconnectors.s3.transfermanager;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;

public class TransferManager {
    private final CognitoCachingCredentialsProvider m_provider;

    public TransferManager(CognitoCachingCredentialsProvider provider) {
        m_provider = provider;
    }

    public Upload upload(String szBucket, String szKey, File file) {
        return new Upload(AmazonS3Client.getBucket(m_provider, szBucket), szKey, file);
    }

    public Upload resumeUpload(PersistableUpload persistableUpload) {
        return upload(persistableUpload.m_szBucket, persistableUpload.m_szKey, persistableUpload.m_file);
    }
}
