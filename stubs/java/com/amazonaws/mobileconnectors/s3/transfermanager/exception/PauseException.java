/* Replacement for the S3 transfer manager's pause failure (AWS can't be had here). */
package com.amazonaws.mobileconnectors.s3.transfermanager.exception;

public class PauseException extends Exception {
    public PauseException(String szMessage) {
        super(szMessage);
    }
}
