/* Replacement for AWS's transfer progress event (AWS can't be had here). */
package com.amazonaws.event;

public class ProgressEvent {
    public static final int COMPLETED_EVENT_CODE = 4;
    public static final int FAILED_EVENT_CODE = 8;

    private final int m_nEventCode;

    public ProgressEvent(int nEventCode) {
        m_nEventCode = nEventCode;
    }

    public int getEventCode() {
        return m_nEventCode;
    }
}
