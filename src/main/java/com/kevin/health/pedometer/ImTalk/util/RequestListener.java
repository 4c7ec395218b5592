package com.kevin.health.pedometer.ImTalk.util;

/**
 * Callback for request results. 
 */
public interface RequestListener {

    /**
     * Receives a request's result code and an untyped payload object.
     */
    public void onResult(int resultCode,Object data);
}
