package com.qx.wz.dj.rtcm;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Facade that forwards every call as a numbered message onto one private handler thread, so
 * service state is only changed from that thread.
 */
public final class QxRtcmManger {
    //单例类，私有构造函数
    private QxRtcmManger() {
        // The thread is started and never quit here; after close its looper keeps running, so
        // later init calls can create a fresh service on it.
        HandlerThread thread = new HandlerThread("qx-rtcm");
        thread.start();
        mLooper = thread.getLooper();
        mHandler = new Handler(mLooper, mCallback);
        BLog.d(TAG, "structure");
    }

    private static QxRtcmManger sManager;
    /**
     * Double-checked creation without a volatile field; the lock only stops two threads from both
     * constructing.
     */
    public static QxRtcmManger getIntance() {
        if (sManager == null) {
            synchronized (QxRtcmManger.class) {
                if (sManager == null) sManager = new QxRtcmManger();
            }
        }

        return sManager;
    }

    private final String TAG = "QxRtcmManger";
    private Looper mLooper;
    private Handler mHandler;
    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 is the only one that creates the service, so every other message before
            // init finds no service and is dropped with a printed error.
            if (msg.what == 1) {
                synchronized (mLock) {
                    if (mServiceManager == null) {
                        mServiceManager = new RtcmServiceManager(mLooper);
                    }
                }
            }

            // The same message id is passed to the service unchanged; the two switch tables must
            // stay in step.
            sendMessageToService(msg.what, msg.obj);

            // After close the service reference is dropped and queued work is discarded unless an
            // init is already queued, so anything sent after close but before the next init is lost.
            if (msg.what == 4) {
                synchronized (mLock) {
                    mServiceManager = null;
                }
                // Runs after the close message was already queued to the service, which has its
                // own handler on this looper, so that message still runs.
                if (!mHandler.hasMessages(1)) {
                    mHandler.removeCallbacksAndMessages(null);
                }
            }

            // Returning false lets the handler fall through to its default handling, which does
            // nothing extra here.
            return false;
        }
    };

    //同步
    private Object mLock = new Object();
    /**
     * Guarded by mLock because getter methods read it from caller threads while the handler thread
     * writes it.
     */
    RtcmServiceManager mServiceManager;

    /**
     * 必须调用此函数后再进行{@link #requestUpdates}操作
     *
     * @param options 期望值
     */
    public void init(Options options) {
        // A null argument is only reported by printing a stack trace; nothing is thrown to the
        // caller.
        if (options == null) {
            new NullPointerException("option is null").printStackTrace();
            return;
        }

        BLog.d(TAG, "init option:" + options.toString());
        sendMessage(1, options);
    }

    /**
     * 请求RTCM解码数据，回调函数在主线程中执行
     * <p>
     * 另见 {@link #requestUpdates(QxRtcmListener, android.os.Looper)}
     *
     * @param rtcmListener 回调接口
     */
    public void requestUpdates(QxRtcmListener rtcmListener) {
        requestUpdates(rtcmListener, null);
    }

    /**
     * 请求RTCM解码数据
     * <p>
     * onRtcmChanged和onStatusChanged的返回值将在线程{@code looper}中执行，{@code looper}为空时使用主线程。
     *
     * @param rtcmListener 回调接口
     * @param looper       回调线程的looper
     */
    public void requestUpdates(QxRtcmListener rtcmListener, Looper looper) {
        BLog.d(TAG, "requestUpdates");

        // A null listener still sends message 2, which starts updates without adding a listener.
        RtcmListenerWrapper wrapper = null;
        if (rtcmListener != null) {
            wrapper = new RtcmListenerWrapper(rtcmListener, Utils.getCurLooperOrMain(looper));
        }
        sendMessage(2, wrapper);
    }


    /**
     * 根据注册时的{@link QxRtcmListener} 取消监听RTCM解码数据,可重复执行
     * @param rtcmListener 注册时的回调接口
     */
    public void removeUpdates (QxRtcmListener rtcmListener){
        BLog.d("QxRtcmManger", "removeUpdates");
        // The raw listener is sent, not a wrapper; the service finds the wrapper through its map
        // keyed by listener.
        sendMessage(3, rtcmListener);
    }

    /**
     * 释放所有资源，关闭SDK服务。使用完毕必须调用
     */
    public void close() {
        BLog.d(TAG, "close");

        sendMessage(4, null);
    }

    /**
     * 发送GGA数据。
     */
    public void sendGga(String gga) {
        if (gga == null) {
            new NullPointerException("gga is null").printStackTrace();
            return;
        }
        sendMessage(5, gga);
    }

    /**
     * 获取坐标系列表{@link QxCoordSysRsp}。
     */
    public QxCoordSysRsp getCoordinateSystem(){
        QxCoordSysRsp rsp = null;
        // Synchronous read on the caller thread; returns null before init or after close.
        RtcmServiceManager service = getServiceManager();
        if (service != null) {
            rsp = service.getCoordList();
        }

        BLog.d(TAG, "getCoordinateSystem");

        return rsp;
    }



    /**
     * 设置当前坐标系。
     * @param coordinateSystem 坐标系编号
     */
    public void setCoordinateSystem(int coordinateSystem){
        BLog.d(TAG, "setCoordinateSystem:" + coordinateSystem);
        // Boxed because the message carries the value in obj, which the service unboxes.
        sendMessage(10, Integer.valueOf(coordinateSystem));
    }

    /**
     * 获取账号，此为同步操作。
     * @return
     * 账号 {@link QxAccount}。null表明没有账号信息。
     * 请注意不要修改返回的内容。
     */
    public QxAccount getQxAccount(){
        QxAccount account = null;

        RtcmServiceManager manager = getServiceManager();
        if (manager != null) {
            account = manager.getAccount();
        }

        BLog.d(TAG, "getQxAccount:" + (account == null ? "" : account.toString()));

        return account;
    }




    /**
     * 重新设置dsk等配置信息
     * @param options 期望值
     */
    public void resetDsk (Options options){
        if (options == null){
            new NullPointerException("option is null").printStackTrace();
            return;
        }
        BLog.d(TAG, "resetDsk option:" + options.toString());
        sendMessage(12, options);
    }

    /**
     * 查询RTCM服务方案
     * <p>
     * 另见 {@link #queryPlan(QxRtcmPlanQueryListener, android.os.Looper)}
     *
     * @param listener 回调接口
     */
    public void queryPlan(QxRtcmPlanQueryListener listener) {
        queryPlan(listener, null);
    }

    /**
     * 查询RTCM服务方案
     * <p>
     * onRtcmPlanQueryChanged的返回值将在线程{@code looper}中执行，{@code looper}为空时使用主线程。
     *
     * @param listener 回调接口
     * @param looper   回调线程的looper
     */
    public void queryPlan(QxRtcmPlanQueryListener listener, android.os.Looper looper) {
        if (listener == null) {
            new NullPointerException("listener is null").printStackTrace();
            return;
        }

        PlanQueryListenerWrapper wrapper;
        wrapper = new PlanQueryListenerWrapper(listener, Utils.getCurLooperOrMain(looper));
        BLog.d(TAG, "queryPlan:" + wrapper.toString());
        sendMessage(13, wrapper);
    }

    /**
     * 恢复获取rtcm。
     */
    public void rtcmResume() {
        BLog.d(TAG, "rtcmResume");
        sendMessage(14, null);
    }

    /**
     * 设置获取rtcm鉴权失败的重试策略
     *
     * @param count    重试次数
     * @param interval 重试间隔
     */
    public void setAuthRetryPolicy(int count, int interval) {
        BLog.d(TAG, "setAuthRetryPolicy, count:" + count + ", interval:" + interval);

        QxRtcmAuthRetryPolicy policy = new QxRtcmAuthRetryPolicy();
        policy.count = count;
        policy.interval = interval;
        sendMessage(16, policy);
    }

    /**
     * 清除用户设置的鉴权重试策略，包括{@link #setAuthRetryPolicy(int, int)}
     */
    public void clearAuthRetryPolicy() {
        BLog.d(TAG, "clearAuthRetryPolicy");
        sendMessage(17, null);
    }

    /**
     * Removing pending messages with the same id first means only the newest request of each kind
     * survives, except listener add and remove requests and plan queries (each with its own
     * listener), e.g. two quick sendGga calls may deliver only the second.
     */
    private void sendMessage(int msgId, Object obj) {
        if (msgId != 2 && msgId != 3 && msgId != 13) {
            mHandler.removeMessages(msgId);
        }
        Message.obtain(mHandler, msgId, obj).sendToTarget();
    }

    /**
     * Called on the handler thread for every message; the service then re-posts it to its own
     * handler on the same looper.
     */
    private void sendMessageToService(int msgId, Object obj) {
        RtcmServiceManager service = getServiceManager();
        if (service != null) {
            service.recieveMessage(msgId, obj);
        } else {
            new RuntimeException("must call init function first").printStackTrace();
        }
    }

    private RtcmServiceManager getServiceManager() {
        synchronized (mLock) {
            return mServiceManager;
        }
    }

}
