/*
 * Connects a task to the executor: start launches a new NetWorkExecutor thread on every call. The
 * adapter from getCallback sends Code.SUCCESS to onSuccess and FAILED or ERROR to onFailed.
 */
package com.netease.funtap.info.tasks;

public abstract class TaskImpl implements Task{

    private NetWorkExecutor executor;

    @Override
    public TaskCallback getCallback() {
        return new TaskCallback() {
            @Override
            public void onFinish(int code,byte[] message) {
                if(Code.SUCCESS == code){
                    onSuccess(message);
                }else {
                    onFailed(code);
                }
            }
        };
    }

    public void start(){
        // A fresh thread per call means calling start twice sends the request twice.
        NetWorkExecutor executor = new NetWorkExecutor(this);
        executor.start();
    }

}
