/*
 * Copies an image chosen by content Uri into a cache file, shrinks non-GIF images to JPEG near 720
 * px and uploads the result to S3 through TransferManager under a dated key. The progress listener
 * made in the constructor marks completion, deletes the temp file and passes the public URL to
 * OnUploadListener on the UI thread. pause, resume and abort move the status between IN_PROGRESS,
 * PAUSED, CANCELED and COMPLETED. The context is cast to Activity, so it must be one; upload is
 * meant to run through getUploadRunnable on a background thread.
 */
package ixvinex.com.imageuploader;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.mobileconnectors.s3.transfermanager.PersistableUpload;
import com.amazonaws.mobileconnectors.s3.transfermanager.Transfer;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.mobileconnectors.s3.transfermanager.exception.PauseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import ixvinex.com.royalemaster.R;
import ixvinex.com.tools.HLog;
import ixvinex.com.utility.BaseUtility;

public class UploadModel extends TransferModel {

    /**
     * Public URL prefix; the object key is appended to it when the upload completes.
     */
    public static final String	UPLOAD_URL_KO	= "https://storage.example/sample-bucket/";

    private File				m_file;
    private UploadMode			m_mode			= UploadMode.BOARD;
    private OnUploadListener	m_uploadListener= null;
    /**
     * Object key of the current upload; set to null whenever a failure is reported.
     */
    private String				m_szFileName	= null;
    private Status				m_status;
    private String				m_szExtension;
    private Upload				m_upload;
    private ProgressListener	m_listener;
    /**
     * Set by pause and used up by resume to continue the same transfer.
     */
    private PersistableUpload	m_persistableUpload;

    public UploadModel(Context context, final UploadMode mode, Uri uri, TransferManager transferManager) {
        super(context, uri, transferManager);

        this.m_mode = mode;
        this.m_status = Status.IN_PROGRESS;

        final ContentResolver	cr		= context.getContentResolver();
        final String			mimeType= cr.getType(uri);
        // Extension comes from the Uri's MIME type; an unknown type falls back to "jpeg".
        this.m_szExtension				=	MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

        if ( BaseUtility.isEmpty(m_szExtension) ) {
        	m_szExtension = "jpeg";
        }

        // One listener serves both the first upload and any resumed upload, so completion handling
        // is identical for each.
        this.m_listener = new ProgressListener() {
            @Override
            public void progressChanged(ProgressEvent progressEvent) {
				if ( progressEvent.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE ) {
                    // Upload is complete
					m_status = Status.COMPLETED;

                    if ( m_file != null ) {
                    	m_file.delete();
                    }

                    if ( m_uploadListener != null ) {
                        // The new thread only posts to the UI thread, where the listener gets the
                        // full URL, prefix plus key.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ((Activity) getContext()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
										m_uploadListener.onUploadComplete(UPLOAD_URL_KO + BaseUtility.isNull(m_szFileName));
                                    }
                                });
                            }
                        }).start();
                    }
                } else if (progressEvent.getEventCode() == ProgressEvent.FAILED_EVENT_CODE) {
                	// Unlike completion, failure is reported directly, without posting to the UI
                	// thread.
                	if ( m_uploadListener != null ) {
                		m_szFileName = null;
                		m_uploadListener.onUploadFailure();
                	}
                }
            }
        };
    }

    public void setOnUploadListener(final OnUploadListener listener) {
    	this.m_uploadListener = listener;
    }

    public Runnable getUploadRunnable(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                upload(context);
            }
        };
    }

    @Override
    public void abort() {
        // Does nothing before an upload has started; otherwise it marks CANCELED, stops the
        // transfer and deletes the temp file.
        if (m_upload != null) {

            m_status = Status.CANCELED;
            m_upload.abort();
            if (m_file != null) {
                m_file.delete();
            }
        }
    }

    @Override
    public Status getStatus() {
        return m_status;
    }

    @Override
    public Transfer getTransfer() {
        return m_upload;
    }

    @Override
    public void pause() {

        // Pausing is only possible while IN_PROGRESS with a started upload.
        if (m_status == Status.IN_PROGRESS && m_upload != null) {

            m_status = Status.PAUSED;

            try {
                // A PersistableUpload lets resume continue the transfer; if pausing throws, the
                // transfer goes on, and so does its status.
                m_persistableUpload = m_upload.pause();
            } catch (PauseException e) {
            	m_status = Status.IN_PROGRESS;
            }
        }
    }

    @Override
    public void resume(Context context) {

        if (m_status == Status.PAUSED) {

            m_status = Status.IN_PROGRESS;

            // A saved PersistableUpload continues the same transfer and needs the listener
            // re-attached; without one, the whole upload starts again with a new temp file and
            // key.
            if (m_persistableUpload != null) {
                m_upload = getTransferManager().resumeUpload(m_persistableUpload);
                m_upload.addProgressListener(m_listener);
                m_persistableUpload = null;
            } else {
                upload(context);
            }
        }
    }

    public void upload(final Context context) {
        // saveTempFile returns true on every path, so the m_file null check is what stops an
        // upload after a failed copy.
        if ( saveTempFile() && m_file != null ) {

	    	HLog.info("byte : " + String.valueOf(m_file.length()));

	    	// 업로드 용량 제한 - 3MB
	    	if ( (3 * 1024 * 1024) < m_file.length() ) {
	    		// The 3 MB (3,145,728 bytes) limit is checked after resizing, so it mostly rejects
	    		// GIFs, which are sent as copied. This runs on the upload thread, so the toast is
	    		// shown on the UI thread.
	    		((Activity) context).runOnUiThread(new Runnable() {
	    			@Override
	    			public void run() {
	    				BaseUtility.showToast(context, context.getString(R.string.upload_fail));
	    			}
	    		});

	    		if ( m_uploadListener != null ) {
	        		m_szFileName = null;
	        		m_uploadListener.onUploadFailure();
	        	}
	    	} else {
	    		try {
	    			Random				oRandom		= new Random();
                    Calendar			oCalendar	= Calendar.getInstance();
                    
                    // Key shape: royalemaster/board/<year>-<month>/ixvinex_<millis>_<0-999>.<ext>,
                    // or signature/ instead of board/. The month is 1-based and not zero-padded.
                    m_szFileName = "royalemaster/";
                    
                    if ( m_mode == UploadMode.SIGNATURE ) {
                    	m_szFileName += "signature/";
                    } else {
                    	m_szFileName += "board/";
                    }
                    
                    // In March 2024 this adds "2024-3/".
                    m_szFileName += String.valueOf(oCalendar.get(Calendar.YEAR)) + "-" + String.valueOf((oCalendar.get(Calendar.MONTH)+1)) + "/";
	    			// 파일명 = ixvinex_현재 밀리세컨드 타임 + "_" + 난수(1000) + "." + 확장자
                    m_szFileName += "ixvinex_" + System.currentTimeMillis() + "_" + oRandom.nextInt(1000) + "." + m_szExtension;

		        	HLog.info("extension : " + m_szExtension);

		            // The transfer runs asynchronously; the listener is attached to the returned
		            // Upload to receive its completion or failure.
		            m_upload = getTransferManager().upload("sample-bucket".toLowerCase(Locale.US), m_szFileName, m_file);
		            m_upload.addProgressListener(m_listener);
	    	    } catch(Exception e) {
	    	    	if ( m_uploadListener != null ) {
	            		m_szFileName = null;
	            		m_uploadListener.onUploadFailure();
	            	}
	    	    }
	    	}
        }
    }

    /**
     * Copies the Uri's content in 1 KB chunks into a cache temp file whose suffix is the extension
     * without a dot, then, unless it is a GIF, rewrites that file as a downsampled JPEG.
     */
    private boolean saveTempFile() {

        ContentResolver resolver = getContext().getContentResolver();
        InputStream in = null;
        FileOutputStream out = null;

        try {
    		Random				oRandom	= new Random();
			in = resolver.openInputStream(getUri());

			// 파일명 = ixvinex_현재 밀리세컨드 타임 + "_" + 난수(1000)
            File cacheFile = File.createTempFile("ixvinex_" + System.currentTimeMillis() + "_" + oRandom.nextInt(1000), m_szExtension, getContext().getCacheDir());
            out = new FileOutputStream(cacheFile, false);

            final byte buffer[] = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();

            // GIF bytes are kept exactly as copied; other images are decoded and re-encoded.
            if ( !BaseUtility.isEmpty(m_szExtension) && m_szExtension.toLowerCase().equals("gif") ) {
            	m_file = cacheFile;
            } else {
            	// 이미지 용량 축소
    	        BitmapFactory.Options opts = new BitmapFactory.Options();

    	        // A bounds-only decode fills outWidth and outHeight without loading pixels.
    	        opts.inJustDecodeBounds = true;
    	        opts.inSampleSize = 1;
    	        BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), opts);

    	        // 720 pixel 에 대한 비율 구하기
    	        int rate = 720;
    	        int widthTargetSize = rate;
    	        int heightTargetSize = rate;

    	        // Scales by the side further from 720: for 3000x4000, |4000-720| >= |3000-720|
    	        // picks height, 4000/720 = 5 by integer division, floor(log2 5) = 2, so
    	        // inSampleSize is 4 and the bitmap decodes at 750x1000; a side under 720 gives
    	        // log(0), a sample size of 0, which BitmapFactory treats as 1.
    	        boolean scaleByHeight = Math.abs(opts.outHeight - heightTargetSize) >= Math.abs(opts.outWidth - widthTargetSize);

    	        // 이미지 사이즈 조절
    	        opts.inSampleSize = (int) Math.pow(2d, Math.floor(Math.log(scaleByHeight ? (double) (opts.outHeight / heightTargetSize) : (double) (opts.outWidth / widthTargetSize)) / Math.log(2d)));

    	        // 실제 이미지를 로드한다.
    	        opts.inJustDecodeBounds = false;
    	        // A null bitmap means the data could not be decoded; the IOException sends it to
    	        // the failure report below.
    	        Bitmap finalBitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), opts);
    	        if (finalBitmap == null) {
    	        	throw new IOException("not a readable image");
    	        }
    	        // Overwrites the same cache file with the JPEG at quality 80.
    	        m_file = new File(cacheFile.getAbsolutePath());
    	        FileOutputStream stream = new FileOutputStream(m_file);
    	        finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
    	        stream.close();
            }

        } catch (IOException e) {
        	// If the copy fails before m_file is assigned, it stays null and upload stops after
        	// this report.
        	if ( m_uploadListener != null ) {
        		m_szFileName = null;
        		m_uploadListener.onUploadFailure();
        	}
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
					if ( m_uploadListener != null ) {
	            		m_szFileName = null;
	            		m_uploadListener.onUploadFailure();
	            	}
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
					if ( m_uploadListener != null ) {
	            		m_szFileName = null;
	            		m_uploadListener.onUploadFailure();
	            	}
                }
            }
        }

        return true;
    }

    /**
     * 업로드 모드
     */
    public enum UploadMode { SIGNATURE, BOARD }
    
    /**
     * onUploadComplete receives the full public URL, not just the object key.
     */
    public interface OnUploadListener {
    	public void onUploadComplete(final String szFileName);
    	public void onUploadFailure();
    }
}
