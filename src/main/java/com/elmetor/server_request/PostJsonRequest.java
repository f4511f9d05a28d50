/*
 * Mutable holder for the parts of a POST call: request string, token, user id, Android Context and
 * a JSONObject body. Accessors only store and return; unset fields read as null.
 */
package com.elmetor.server_request;

import android.content.Context;

import org.json.JSONObject;

public class PostJsonRequest {

    private String Request;
    private String Token;
    /**
     * The getter is spelled getjsonobj and the setter setJsonobj, so callers must use both
     * spellings.
     */
    private JSONObject jsonobj;
    private String UserId;
    private Context context;

    public String getRequest() {
        return Request;
    }
    public void setRequest(String _request) {
        Request = _request;
    }

    public JSONObject getjsonobj() {
        return jsonobj;
    }
    public void setJsonobj(JSONObject _jsonobj) {
        jsonobj = _jsonobj;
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
