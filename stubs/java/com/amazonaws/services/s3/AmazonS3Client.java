/* Replacement for the S3 client (AWS can't be had here): buckets are folders under the app's files. */
package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

import java.io.File;

public class AmazonS3Client {
    private final CognitoCachingCredentialsProvider m_provider;

    public AmazonS3Client(CognitoCachingCredentialsProvider provider) {
        m_provider = provider;
    }

    public static File getBucket(CognitoCachingCredentialsProvider provider, String szBucket) {
        return new File(new File(provider.getContext().getFilesDir(), "s3"), szBucket);
    }

    public boolean doesBucketExist(String szBucket) {
        return getBucket(m_provider, szBucket).isDirectory();
    }
}
