/*
 * Times each message on the main Looper from its dispatch log lines and groups the timings into
 * records, which go into a static list and a ten-entry queue. start() installs a Printer: the
 * start marker stamps the open record, and the end marker passes the timings to handleMessageInfo.
 * That method turns a gap over IDLE_TIME between messages into an IDLE record. It flushes a record
 * once one message, or the open record's total, reaches TIMEOUT_TIME, and attaches the latest
 * StackManager sample when it was taken during the message. The open record and the previous end
 * time persist in instance fields between printer callbacks.
 */
package com.netease.androidcrashhandler.anr.messageQueue;

import android.os.Looper;
import android.util.Printer;

import com.netease.androidcrashhandler.util.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LooperMessageLoggingManager {

	
	private static final String TAG = "HookMessage";
	/**
	 * Lazily created single instance; creating it also starts StackManager sampling.
	 */
	private static LooperMessageLoggingManager sLooperMessageLoggingManager;
	private static final String START = ">>>>> Dispatching";
	private static final String END = "<<<<< Finished";
    /**
     * Every flushed record is appended here, and nothing in this class removes entries.
     */
    public static ArrayList<HandleMessage> mList = new ArrayList<HandleMessage>();
    /**
     * Times come from System.currentTimeMillis, so all durations and thresholds here are in
     * milliseconds.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;
    private long mDuration = 0;
    private String mStartInfo = null;
    private String mEndInfo = null;
    /**
     * End time of the last finished message; zero means none yet, which suppresses the idle check
     * for the first message.
     */
    private long mPreEndTime = 0;
    /**
     * Set on the first logged line and not read in this class.
     */
    private boolean mIsStart=false;
    
    //处理队列情况
    public static BlockingQueue<HandleMessage> mHandleQueue=new LinkedBlockingQueue<>(10);
    
    /**
     * Open record that collects messages until a flush replaces it with a new instance; flushed
     * instances stay referenced by mList and the queue.
     */
    private  HandleMessage mHandleMessage=new HandleMessage();
    
    /**
     * Gap between one message's end and the next one's start above which an IDLE record is made.
     */
    public static final long IDLE_TIME=300;
    
    /**
     * Duration at which a single message, or the running total of the open record, is flushed.
     */
    public static final long TIMEOUT_TIME=4000;
    
    public static final long STACK_TIMEOUT_TIME=3500;
	
	private LooperMessageLoggingManager() {
	}

	public static LooperMessageLoggingManager getInstance() {
		// The first call creates the instance and starts the sampler; later calls return the same
		// object.
		if (sLooperMessageLoggingManager == null) {
			sLooperMessageLoggingManager = new LooperMessageLoggingManager();
			//打开堆栈采样线程
			StackManager.getInstance().start();
		}
		return sLooperMessageLoggingManager;
	}
	
	
	private void add2Queue(HandleMessage mMessage){
		if(mMessage==null ||null==mHandleQueue ){
			return ;
		}
		// 队列最多保留10条，满了先移除最早的一条
		if(mHandleQueue.size()>=10){
			// Dropping the head before adding keeps at most ten entries and stops add() from
			// throwing IllegalStateException on the full capacity-10 queue.
			mHandleQueue.remove();
		}
		mHandleQueue.add(mMessage);
	}
	
	
	//可用来主动打印anr信息
	public void getAnrMeessage(){
		// Reuses the open record: its times are overwritten with now and its count is incremented
		// on top of what it already holds. It is then queued but not added to mList, and replaced.
		LogUtils.i("trace", "LooperMessageLoggingManager [printAnrMeessage] start");
		mHandleMessage.setStartTime(System.currentTimeMillis());
		mHandleMessage.setStartInfo("NULL");
		mHandleMessage.setEndTime(System.currentTimeMillis());
		mHandleMessage.calculateDuration();
		mHandleMessage.setEndInfo("NULL");
		mHandleMessage.addMessageCount();
		mHandleMessage.setType("ANR");
		mHandleMessage.setStackInfo(StackManager.getInstance().getStackInfo());
		add2Queue(mHandleMessage);
		mHandleMessage=new HandleMessage();
	}

	
	/**
	 * Setting the printer replaces any printer already on the main Looper, which calls println on
	 * its own thread before and after each dispatched message.
	 */
	public void start(){
		LogUtils.i("trace", "LooperMessageLoggingManager [start] start");
		Looper.getMainLooper().setMessageLogging(new Printer() {
			@Override
			public void println(String x) {

				LogUtils.i("trace", "LooperMessageLoggingManager [println] start");
				if(!mIsStart){
					mIsStart=true;
				}
				// x的值为形如“>>>>> Dispatching to Handler (android.os.Handler)
				// {41046a70} xxxxxx”的一个String
				if (x.startsWith(START)) {
					
					// Only the start time goes into the open record here; its other fields are set
					// when the end marker arrives.
					mStartTime =  System.currentTimeMillis();
				    mStartInfo = x;	
				    
				    mHandleMessage.setStartTime(mStartTime);
				}

				// x的值为形如“<<<<< Finished to Handler (android.os.Handler)
				// {41046a70} xxxxxx” 的 一个String
				if (x.startsWith(END)) {
					
					mEndTime = System.currentTimeMillis();
					// Wall-clock time between the two markers, e.g. start 1000 and finish 1250
					// give 250.
					mDuration = mEndTime - mStartTime;
					mEndInfo = x;
					// Passes mHandleMessage itself, so handleMessageInfo edits the same object
					// that it may later replace.
					handleMessageInfo(mStartTime,mEndTime, mDuration, mStartInfo,mEndInfo, mHandleMessage);					
				}
			}
		});
	}
	
	
	//积累相关的task
	public void handleMessageInfo(long startTime,long endTime,long durtion,String startInfo,String endInfo,HandleMessage handleMessage)
	{
		LogUtils.i("trace", "LooperMessageLoggingManager [handleMessageInfo] start------一个Meesage的处理");
		LogUtils.i("trace", "LooperMessageLoggingManager [handleMessageInfo] startTime="+startTime+", endTime="+endTime+", durtion="+durtion+
				", startInfo="+startInfo+", endInfo="+endInfo);
		// For the first message mPreEndTime is 0, so the gap equals startTime and only the
		// non-zero check below keeps it from counting as idle.
		long durationFormCurStart2PreEnd=startTime-mPreEndTime;
		LogUtils.i("trace", "LooperMessageLoggingManager [handleMessageInfo] startTime="+startTime+
				", mPreEndTime="+mPreEndTime+", durationFormCurStart2PreEnd="+durationFormCurStart2PreEnd
				+", IDLE_TIME="+IDLE_TIME);
		
		// A gap over 300 is recorded as IDLE. For example, previous end 1000 and start 1500 give
		// 500, recorded as an IDLE span from 1000 to 1500. The message that just finished is then
		// handled below in a new record.
		if(durationFormCurStart2PreEnd>IDLE_TIME && 0!=mPreEndTime){
			//上一次不为超时，记录来上一次时间到当前的时间的 HandleMessage
			HandleMessage mIdleMessage=null;
			// A zero-duration open record is turned into the IDLE record instead of allocating
			// another.
			if(0==handleMessage.getDuration()){
				mIdleMessage=handleMessage;
				mIdleMessage.setStartTime(mPreEndTime);
				mIdleMessage.setStartInfo(startInfo);
				mIdleMessage.setEndTime(startTime);
				mIdleMessage.calculateDuration();//距离计算duration
				mIdleMessage.setEndInfo(endInfo);
				mIdleMessage.addMessageCount();//HandleMessage的Message个数计数
				mIdleMessage.setType("IDLE");
				LogUtils.i("trace", "LooperMessageLoggingManager [handleMessageInfo] 收集到MessageQueue messageInfo11 ="+mIdleMessage.toString());
				mList.add(mIdleMessage);
				add2Queue(mIdleMessage);
				mHandleMessage=new HandleMessage();
				
			}else{
				//之前有处理，新建一个空闲相关
				LogUtils.i("trace", "LooperMessageLoggingManager [handleMessageInfo] 收集到MessageQueue messageInfo22="+handleMessage.toString());
				// The open record already holds messages, so it is flushed first and a separate
				// IDLE record covering the gap follows it.
				mList.add(handleMessage);
				add2Queue(handleMessage);
                mHandleMessage=new HandleMessage();
				mHandleMessage.setStartTime(mPreEndTime);
				mHandleMessage.setStartInfo(startInfo);
				mHandleMessage.setEndTime(startTime);
				mHandleMessage.calculateDuration();//距离计算duration
				mHandleMessage.setEndInfo(endInfo);
				mHandleMessage.addMessageCount();
				mHandleMessage.setType("IDLE");
				LogUtils.i("trace", "LooperMessageLoggingManager [handleMessageInfo] 收集到MessageQueue messageInfo33="+mHandleMessage.toString());
				mList.add(mHandleMessage);
				add2Queue(mHandleMessage);
				//上报一个消息的处理情况
				mHandleMessage=new HandleMessage();
			}
			// From here handleMessage is a fresh record, so the timeout branches below treat the
			// finished message as starting a new group.
			handleMessage=mHandleMessage;
		}
		// Updated before the timeout checks so the next gap is measured from this message's end.
		mPreEndTime=endTime;
		LogUtils.i("trace", "LooperMessageLoggingManager [handleMessageInfo] mPreEndTime="+mPreEndTime);
		LogUtils.i("trace", "LooperMessageLoggingManager [handleMessageInfo] durtion="+durtion+
				", handleMessage.getDuration()="+handleMessage.getDuration()+", all duration="+(handleMessage.getDuration()+durtion)+
				", TIMEOUT_TIME="+TIMEOUT_TIME);
		// A single message of 4000 or more, e.g. 4500, is flushed as its own record in both
		// branches; they differ only in whether the open record is flushed first.
		if(durtion>=TIMEOUT_TIME){
			if(0==handleMessage.getDuration()){
				//这种是独占的情况，上次没耗时操作。记录耗时，并记录一次堆栈
				handleMessage.setStartTime(startTime);
				handleMessage.setStartInfo(startInfo);
				handleMessage.setEndTime(endTime);
				handleMessage.calculateDuration();//距离计算duration
				handleMessage.setEndInfo(endInfo);
				handleMessage.addMessageCount();
				LogUtils.i("trace", "LooperMessageLoggingManager [handleMessageInfo] " +
						"startTime="+startTime+", endTime="+endTime+
						", stackInfoUpdateTime="+StackManager.getInstance().getStackInfoUpdateTime());
				// The sample is attached only if it was taken strictly inside the message: with
				// start 1000 and end 5500, a sample at 3000 is attached and one at 900 is not.
				if(startTime<StackManager.getInstance().getStackInfoUpdateTime() && StackManager.getInstance().getStackInfoUpdateTime()<endTime){
					mHandleMessage.setStackInfo(StackManager.getInstance().getStackInfo());
				}
				LogUtils.i("trace", "LooperMessageLoggingManager [handleMessageInfo] 收集到MessageQueue messageInfo44="+handleMessage.toString());
				mList.add(handleMessage);
				add2Queue(handleMessage);
				//上报一个消息的处理情况
				mHandleMessage=new HandleMessage();
			}else{
				//上一次耗时的是队列节点，上报上次指定，新建本次耗时消息处理
				LogUtils.i("trace", "LooperMessageLoggingManager [handleMessageInfo] 收集到MessageQueue messageInfo55="+handleMessage.toString());
				// The earlier group is flushed without a stack check, then the long message gets
				// its own record with the check.
				mList.add(handleMessage);
				add2Queue(handleMessage);
				mHandleMessage=new HandleMessage();
				mHandleMessage.setStartTime(startTime);
				mHandleMessage.setStartInfo(startInfo);
				mHandleMessage.setEndTime(endTime);
				mHandleMessage.calculateDuration();//距离计算duration
				mHandleMessage.setEndInfo(endInfo);
				mHandleMessage.addMessageCount();
				LogUtils.i("trace", "LooperMessageLoggingManager [handleMessageInfo] " +
						"startTime="+startTime+", endTime="+endTime+
						", stackInfoUpdateTime="+StackManager.getInstance().getStackInfoUpdateTime());
				if(startTime<StackManager.getInstance().getStackInfoUpdateTime() && StackManager.getInstance().getStackInfoUpdateTime()<endTime){
					mHandleMessage.setStackInfo(StackManager.getInstance().getStackInfo());
				}
				LogUtils.i("trace", "LooperMessageLoggingManager [handleMessageInfo] 收集到MessageQueue messageInfo66="+mHandleMessage.toString());
				mList.add(mHandleMessage);
				add2Queue(mHandleMessage);
				//上报一个消息的处理情况
				mHandleMessage=new HandleMessage();
                
			}
            
		}else{
			// Running-total check: an open record at 3000 plus a 1200 message gives 4200, so the
			// record takes this message's times and is flushed.
			if(durtion+handleMessage.getDuration()>=TIMEOUT_TIME ){
				
			//如果累计耗时达到阀值TIMEOUT，则直接处理上报相关
				handleMessage.setStartTime(startTime);
				handleMessage.setStartInfo(startInfo);
				handleMessage.setEndTime(endTime);
				handleMessage.calculateDuration();//距离计算duration
				handleMessage.setEndInfo(endInfo);
				
				handleMessage.addMessageCount();
			LogUtils.i("trace", "LooperMessageLoggingManager [handleMessageInfo] " +
					"startTime="+startTime+", endTime="+endTime+
					", stackInfoUpdateTime="+StackManager.getInstance().getStackInfoUpdateTime());
			if(startTime<StackManager.getInstance().getStackInfoUpdateTime() && StackManager.getInstance().getStackInfoUpdateTime()<endTime){
				handleMessage.setStackInfo(StackManager.getInstance().getStackInfo());
			}
			LogUtils.i("trace", "LooperMessageLoggingManager [handleMessageInfo] 收集到MessageQueue messageInfo77="+handleMessage.toString());
			mList.add(handleMessage);
			add2Queue(handleMessage);
			//上报一个消息的处理情况
			mHandleMessage=new HandleMessage();
			}else {
           //未超时,累计Mesage 
				handleMessage.setStartTime(startTime);
				// Below the threshold nothing is flushed; the open record takes this message's
				// times and count and stays open for the next message.
				handleMessage.setStartInfo(startInfo);
				handleMessage.setEndTime(endTime);
				handleMessage.calculateDuration();//距离计算duration
				handleMessage.setEndInfo(endInfo);
				handleMessage.addMessageCount();
				LogUtils.i("trace", "LooperMessageLoggingManager [handleMessageInfo] " +
						"不用收集到MessageQueue startTime="+startTime+", endTime="+endTime+
						", stackInfoUpdateTime="+StackManager.getInstance().getStackInfoUpdateTime());
			
			// A sample can be attached here too, so an open record may already carry a stack
			// before it is flushed.
			if(startTime<StackManager.getInstance().getStackInfoUpdateTime() && StackManager.getInstance().getStackInfoUpdateTime()<endTime){
			   handleMessage.setStackInfo(StackManager.getInstance().getStackInfo());
		    }
			}
			
		}
		
	}
	
	
	
}
