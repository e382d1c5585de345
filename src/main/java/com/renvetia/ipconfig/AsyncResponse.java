package com.renvetia.ipconfig;

/**
 * Receives the notifications server's reply on the main thread; "" means the server was not reached.
 */
public interface AsyncResponse {
    void processFinish(String output);
}
