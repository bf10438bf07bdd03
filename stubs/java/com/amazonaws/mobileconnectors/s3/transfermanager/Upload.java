/*
 * Replacement for an S3 upload (AWS can't be had here): the file is copied under its key in the
 * bucket folder on the main looper, then COMPLETED (or FAILED) goes to every progress listener; a
 * listener added after the copy (from another thread) gets that event when it is added.
 */
package com.amazonaws.mobileconnectors.s3.transfermanager;

import android.os.Handler;
import android.os.Looper;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.mobileconnectors.s3.transfermanager.exception.PauseException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class Upload implements Transfer {
    private final List<ProgressListener> m_arListener = new ArrayList<>();
    private final File m_bucket;
    private final String m_szKey;
    private final File m_file;
    private boolean m_isStopped = false;
    private int m_nDoneCode = 0;

    Upload(File bucket, String szKey, File file) {
        m_bucket = bucket;
        m_szKey = szKey;
        m_file = file;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                transfer();
            }
        });
    }

    private synchronized void transfer() {
        if (m_isStopped) {
            return;
        }
        int nEventCode = ProgressEvent.COMPLETED_EVENT_CODE;
        try {
            File target = new File(m_bucket, m_szKey);
            target.getParentFile().mkdirs();
            Files.copy(m_file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            nEventCode = ProgressEvent.FAILED_EVENT_CODE;
        }
        m_nDoneCode = nEventCode;
        for (ProgressListener listener : new ArrayList<>(m_arListener)) {
            listener.progressChanged(new ProgressEvent(nEventCode));
        }
    }

    @Override
    public synchronized void addProgressListener(ProgressListener listener) {
        m_arListener.add(listener);
        if (m_nDoneCode != 0) {
            listener.progressChanged(new ProgressEvent(m_nDoneCode));
        }
    }

    public PersistableUpload pause() throws PauseException {
        if (m_isStopped) {
            throw new PauseException("upload already stopped");
        }
        m_isStopped = true;
        return new PersistableUpload(m_bucket.getName(), m_szKey, m_file);
    }

    public void abort() {
        m_isStopped = true;
    }
}
