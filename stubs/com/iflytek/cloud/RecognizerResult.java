// Stand-in for iFlytek's RecognizerResult: one JSON result of the cloud speech service.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
