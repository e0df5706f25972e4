package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app runtime's callback: what a module passes to invoke reaches the JS page.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
