/*
 * Lazily builds one process-wide Cognito credentials provider and one S3 client on top of it, and
 * adds a bucket check, a file-name helper and a JPEG writer for bitmaps. getS3Client and getPrefix
 * both go through getCredProvider, so the Context passed on first use is the one the provider is
 * built with.
 */
package ixvinex.com.utility;

import android.content.Context;
import android.graphics.Bitmap;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class ImageUploadUtility {
	public static final String BUCKET_NAME_KO = "example-bucket-ko";
	public static final String AWS_ACCOUNT_ID = "YOUR_AWS_ACCOUNT_ID";
	public static final String COGNITO_POOL_ID = "YOUR_COGNITO_POOL_ID";
	public static final String COGNITO_ROLE_UNAUTH = "YOUR_COGNITO_UNAUTH_ROLE_ARN";

	private static CognitoCachingCredentialsProvider sCredProvider;
	private static AmazonS3Client sS3Client;

	public static CognitoCachingCredentialsProvider getCredProvider(Context context) {
		if (sCredProvider == null) {
			sCredProvider = new CognitoCachingCredentialsProvider(context, AWS_ACCOUNT_ID, COGNITO_POOL_ID, COGNITO_ROLE_UNAUTH, null, Regions.US_EAST_1);
		}
		return sCredProvider;
	}
	
	public static String getPrefix(Context context) {
		return getCredProvider(context).getIdentityId() + "/";
	}

	public static AmazonS3Client getS3Client(Context context) {
		if (sS3Client == null) {
			sS3Client = new AmazonS3Client(getCredProvider(context));
		}
		return sS3Client;
	}
	
	public static boolean doesBucketExist(Context context) {
		// The name is lower-cased with Locale.US so the result does not depend on the device
		// locale.
		return getS3Client(context).doesBucketExist(BUCKET_NAME_KO.toLowerCase(Locale.US));
	}
	
	public static String getFileName(String szPath) {
		// Returns the text after the last "/"; a path with no slash comes back whole, since
		// lastIndexOf gives -1.
		return szPath.substring(szPath.lastIndexOf("/") + 1);
	}	
	
	public static File storeCropImage(Bitmap bm, String szFilePath) {
		File file = new File(szFilePath);
		
		try {
			file.createNewFile();
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
			// Writes at JPEG quality 50 of 100; any exception makes the method return null, so
			// callers must check the result.
			bm.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			file = null;
		}
		return file;
	}
}
