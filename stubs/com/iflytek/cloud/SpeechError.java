// Stand-in for iFlytek's SpeechError: an error code and message of the cloud speech service.
package com.iflytek.cloud;

public class SpeechError {
    private final int code;
    private final String message;

    public SpeechError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
