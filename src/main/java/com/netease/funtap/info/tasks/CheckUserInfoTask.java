/*
 * Fetches the profile-check resource for one uid with a bearer token and reports the integer
 * data.is_complete field, together with the raw body, through a FuntapInfoCallback. Calling
 * start(), inherited from TaskImpl, runs the GET on a background NetWorkExecutor thread. That
 * thread routes a Code.SUCCESS transfer to onSuccess and any other outcome to onFailed.
 */
package com.netease.funtap.info.tasks;

import com.netease.funtap.info.Const;
import com.netease.funtap.info.FuntapInfoCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckUserInfoTask extends TaskImpl{

    private String token ;
    private String uid;
    private FuntapInfoCallback callback;

    public CheckUserInfoTask(String uid, String token, FuntapInfoCallback callback){
        this.token = token;
        this.uid = uid;
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        // The uid is inserted exactly as given, with no encoding; uid "42" gives a path ending in
        // /api/v1/user/profile/42/check.
        return String.format("%s/api/v1/user/profile/%s/check",Const.domain ,uid);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String,String> map = new HashMap<>();
        map.put("Accept","application/json");
        map.put("Authorization","Bearer " + token);
        return map;
    }

    @Override
    public String getMethod() {
        return NetWorkExecutor.GET_METHOD;
    }

    @Override
    public void onSuccess(byte[] message) {
        // Defaults to 0, so a body that is not JSON, has no data object or has no is_complete
        // reports 0 and still passes the raw body on; {"data":{"is_complete":1}} reports 1.
        int result  = 0;
        try{
            JSONObject json = new JSONObject(new String(message));
            JSONObject data = json.optJSONObject("data");
            if(data != null) result = data.optInt("is_complete");
        }catch (Exception e){

        }
        callback.onFinish(result,new String(message));
    }

    @Override
    public void onFailed(int code) {
        // Reached for both Code.FAILED (HTTP error status) and Code.ERROR (I/O failure), so both
        // become STATUS_REGISTER_FAILED with an empty body.
        callback.onFinish(FuntapInfoCallback.STATUS_REGISTER_FAILED,"");
    }

    @Override
    public int[] getData() {
        return new int[0];
    }
}
