/*
 * Performs one blocking HTTP request for a Task on its own thread and hands back a Code value plus
 * the body bytes through the task's callback. run asks the task for the method, URL and headers.
 * connect opens and configures the connection, reads the whole body into the response field and
 * classifies the outcome. The callback is then invoked on this same background thread, not on the
 * thread that called start.
 */
package com.netease.funtap.info.tasks;

import android.util.Log;

import com.netease.funtap.info.Const;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownServiceException;
import java.util.HashMap;
import java.util.Map;

class NetWorkExecutor extends Thread{

    private Task task;

    /**
     * Stays null when no stream could be read, such as after an I/O failure, so callbacks can
     * receive a null body.
     */
    private byte[] response;

    public NetWorkExecutor(Task task){
        this.task = task;
    }

    @Override
    public void run() {
        int result = connect(task.getMethod(),task.getUrl(),task.getHeaders());
        // onFinish runs on this worker thread, so any UI work in the task's hooks must be moved to
        // the right thread by the hook itself.
        if(task.getCallback() != null){
            task.getCallback().onFinish(result,response);
        }
    }


    public static final String POST_METHOD = "POST";
    public static final String GET_METHOD = "GET";

    private int connect(String method, String urlStr, Map<String,String> headers) {
        HttpURLConnection connection = null;
        ByteArrayOutputStream byteResponse = null;
        InputStream inStream = null;

        // Starts as FAILED; only a successful getInputStream raises it to SUCCESS, and any
        // IOException caught in the outer block sets it to ERROR.
        int result = Code.FAILED;
        try {
            connection = getHttpURLConnection(urlStr);
            connection.setRequestMethod(method);
            // Headers must be set before getResponseCode, which sends the request and commits it.
            setHeaders(headers,connection);
            // Blocks until headers arrive or the Const timeouts expire; -1 means the reply was not
            // valid HTTP.
            int code = connection.getResponseCode();
            if (code != -1){
                try {
                    // HttpURLConnection throws here for status 400 and above, so 200 yields
                    // SUCCESS while 404 drops to the catch and yields FAILED.
                    inStream = connection.getInputStream();
                    result = Code.SUCCESS;
                }catch (IOException e){
                    // non-success responses deliver their body on the error stream
                    result = Code.FAILED;
                    inStream = connection.getErrorStream();
                }
                // getErrorStream can return null when the server sent no body, which leaves
                // response unset.
                if(inStream != null){
                    byteResponse = new ByteArrayOutputStream();
                    byte[] byteBuffer = new byte[64];
                    // code is reused as the byte count of each read; with the 64-byte buffer a
                    // 1000-byte body takes 16 data reads before read returns -1.
                    while ((code = inStream.read(byteBuffer)) != -1) {
                        byteResponse.write(byteBuffer, 0, code);
                    }
                    byteResponse.flush();

                    response = byteResponse.toByteArray();

                    // Logging is wrapped so that a failure there cannot change the result already
                    // decided.
                    try{
                        Log.d(Const.TAG,String.format("fetch url:%s\n%s",urlStr,new String(response)));
                    }catch (Exception e){

                    }
                }

            } else {
                // Caught by the IOException handler below, which gives ERROR.
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
        } catch (UnknownServiceException e) {

            result = Code.ERROR;

        } catch (IOException e) {

            result = Code.ERROR;

        } finally {
            // Both streams are closed on every path, including after an exception.
            if (inStream != null) {
                try {
                     inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (byteResponse != null) {
                try {
                    byteResponse.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Timeouts come from Const; setUseCaches(true) lets responses come from an installed
     * ResponseCache.
     */
    private HttpURLConnection getHttpURLConnection(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setConnectTimeout(Const.CONNECT_TIME_OUT);
        connection.setReadTimeout(Const.READ_TIME_OUT);
        connection.setDoInput(true);
        connection.setUseCaches(true);
        return connection;
    }

    /**
     * Builds the same Accept and bearer Authorization pair that CheckUserInfoTask.getHeaders
     * produces.
     */
    private Map<String,String> convertToHeader(String token){
        Map<String,String> headers = new HashMap<>();
        headers.put("Accept","application/json");
        headers.put("Authorization","Bearer " + token);
        return headers;
    }

    private void setHeaders(Map<String,String> headers,HttpURLConnection connection){
        for(String key : headers.keySet()){
            connection.setRequestProperty(key,headers.get(key));
        }
    }
}
