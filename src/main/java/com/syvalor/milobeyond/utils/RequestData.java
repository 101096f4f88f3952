/*
 * Plain holder of one request: the constructor sets three public fields, which the sender and the
 * completion callback read back.
 */
package com.syvalor.milobeyond.utils;

/**
 * One request to the server: where it goes, the JSON body and the action code (see
 * RequestDataFactory). It is also the key that DataDownloader hands back to onCompleted.
 */
public class RequestData {
    public String url;
    public String params;
    public int type;

    public RequestData(String url, String params, int type) {
        this.url = url;
        this.params = params;
        this.type = type;
    }
}
