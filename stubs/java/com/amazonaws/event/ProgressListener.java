/* Replacement for AWS's transfer progress listener (AWS can't be had here). */
package com.amazonaws.event;

public interface ProgressListener {
    void progressChanged(ProgressEvent progressEvent);
}
