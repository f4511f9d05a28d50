/*
 * Mutable holder for the parts of a GET call: request string, token, user id, an Android Context
 * and a string in scrip. The setters store values without checks, so any field not set stays null.
 */
package com.elmetor.server_request;

import android.content.Context;

public class GetJsonRequest {

    private String Request;
    private String Token;
    private String scrip;
    private String UserId;
    /**
     * Keeps a reference to the caller's Context for as long as this object is reachable.
     */
    private Context context;

    public String getRequest() {
        return Request;
    }
    public void setRequest(String _request) {
        Request = _request;
    }

    public String getscrip() {
        return scrip;
    }
    public void setscrip(String _scrip) {
        scrip = _scrip;
    }

    public String getToken() {
        return Token;
    }
    public void setToken(String _Token) {
        Token = _Token;
    }

    public String getUserId() {
        return UserId;
    }
    public void setUserId(String _UserId) {
        UserId = _UserId;
    }

    public Context getContext() {
        return context;
    }
    public void setContext(Context _Context) {
        context = _Context;
    }
}
