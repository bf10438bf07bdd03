/*
 * Holds the context, content Uri and TransferManager for one transfer. Subclasses supply the
 * control actions (pause, resume, abort) and report the Status and the underlying Transfer.
 */
package ixvinex.com.imageuploader;

import android.content.Context;
import android.net.Uri;

import com.amazonaws.mobileconnectors.s3.transfermanager.Transfer;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;

/**
 * One transfer of a content Uri through a TransferManager.
 */
public abstract class TransferModel {
	/** 전송 상태 */
	public enum Status { IN_PROGRESS, PAUSED, CANCELED, COMPLETED }

	private final Context m_context;
	private final Uri m_uri;
	private final TransferManager m_transferManager;

	public TransferModel(Context context, Uri uri, TransferManager transferManager) {
		m_context = context;
		m_uri = uri;
		m_transferManager = transferManager;
	}

	public Context getContext() {
		return m_context;
	}

	public Uri getUri() {
		return m_uri;
	}

	public TransferManager getTransferManager() {
		return m_transferManager;
	}

	public abstract void abort();

	public abstract Status getStatus();

	public abstract Transfer getTransfer();

	public abstract void pause();

	/**
	 * Takes its own Context, separate from the one fixed at construction.
	 */
	public abstract void resume(Context context);
}
