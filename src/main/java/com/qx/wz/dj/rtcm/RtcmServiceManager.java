/*
 * Runs the RTCM session on one Handler, created on the looper passed in. Requests arrive as
 * numbered messages through recieveMessage, and each message id maps to one case in mCallback.
 * Native callbacks from Ndk reach the listener methods at the bottom, which only repost them as
 * messages 7, 8, 9 and 15. The fan-out to registered wrappers therefore also runs on that
 * handler's thread. mStatus enforces the order of calls: init first, then requestUpdates and
 * removeUpdates, and close last, after which this instance does no further work.
 */
package com.qx.wz.dj.rtcm;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RtcmServiceManager implements QxRtcmListener, QxActiveAccountListener, QxRtcmPlanQueryListener {
    private Handler mHandler;
    /**
     * Status values: 0 before init, 1 after init, 2 while updates run, 3 after the last listener
     * is removed, 4 after close. requestUpdates accepts only 1 to 3, and removeUpdates and sendGga
     * act only in 2.
     */
    private int mStatus;
    /**
     * active listener
     */
    private Map<QxActiveAccountListener, ActiveListenerWrapper> mActiveListenerMap;
    /**
     * rtcm listener
     */
    private Map<QxRtcmListener, RtcmListenerWrapper> mRtcmListenerMap;
    /**
     * plan query listener
     */
    private Map<QxRtcmPlanQueryListener, PlanQueryListenerWrapper> mPlanQueryListenerMap;

    /**
     * Holds the Options from the latest init or resetDsk. Its RtcmListenerWrapper, when present,
     * receives every status and data notice ahead of the registered listeners. Cleared on close.
     */
    private Options mOptions;

    public RtcmServiceManager(android.os.Looper looper) {
        mHandler = new Handler(looper, mCallback);
        mRtcmListenerMap = new HashMap<>();
        mActiveListenerMap = new HashMap<>();
        mPlanQueryListenerMap = new HashMap<>();
        // Registering this instance makes Ndk call onActiveAccountChanged, onRtcmChanged,
        // onStatusChanged and onRtcmPlanQueryChanged, which hand the results back through
        // mHandler.
        Ndk.getInstance().setActiveListener(this);
        Ndk.getInstance().setRtcmListener(this);
        Ndk.getInstance().setPlanQueryListener(this);
    }

    Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any Throwable, such as a ClassCastException from a wrong msg.obj type, is logged and
            // swallowed so it does not escape handleMessage onto the looper's thread.
            try {
                switch (msg.what) {
                    case 1: {
                        Options option = (Options) msg.obj;
                        init(option);
                    } break;
                    case 2: {
                        requestUpdates(msg.obj);
                    } break;
                    case 4: {
                        close();
                    } break;
                    case 5: {
                        String gga = (String) msg.obj;
                        sendGga(gga);
                    } break;
                    case 10: {
                        // msg.obj is the Integer boxed by the caller. A null here throws, and the
                        // catch below handles it.
                        int coordSys = ((Integer)msg.obj).intValue();
                        Ndk.getInstance().setCoordinateSystem(coordSys);
                    } break;
                    case 7: {
                        String message = Utils.getString(msg.obj);
                        // Status messages carry the code in arg1 and the text in obj, as posted by
                        // onStatusChanged and onActiveAccountChanged.
                        int code = msg.arg1;
                        noticeStatus(code, message);
                    } break;
                    case 8: {
                        RtcmSnippet data = (RtcmSnippet) msg.obj;
                        noticeData(data);
                    } break;
                    case 6: {
                        BLog.d(TAG, "Active account is not supported!");
                    } break;
                    case 9: {
                        String message = Utils.getString(msg.obj);
                        int code = msg.arg1;
                        noticeActiveStatus(code, message);
                    } break;
                    case 3: {
                        removeUpdates(msg.obj);
                    } break;
                    case 11: {
                        printDebugWarning();
                    } break;
                    case 12: {
                        Options option = (Options)msg.obj;
                        resetDsk(option);
                    } break;
                    case 13: {
                        PlanQueryListenerWrapper wrapper = (PlanQueryListenerWrapper) msg.obj;
                        planQuery(wrapper);
                    } break;
                    case 14: {
                        Ndk.getInstance().resume();
                    } break;
                    case 15: {
                        // Unchecked cast. The list is the one posted by onRtcmPlanQueryChanged.
                        List<QxRtcmPlan> list = (List<QxRtcmPlan>)msg.obj;
                        noticeData(list);
                    } break;
                    case 16: {
                        QxRtcmAuthRetryPolicy policy = (QxRtcmAuthRetryPolicy) msg.obj;
                        Ndk.getInstance().authRetrySet(policy.count, policy.interval);
                    }
                    break;
                    case 17: {
                        Ndk.getInstance().authRetryClear();
                    }
                        break;
                }
            } catch (Throwable tb) {
                BLog.e(tb, TAG, "crash");
                tb.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Callers on other threads only enqueue here; the work runs in queue order on this handler's
     * looper.
     */
    public void recieveMessage(int msgId, Object obj) {
        Message.obtain(mHandler, msgId, obj).sendToTarget();
    }

    public void init(Options option) {
        // Only a repeated init while in status 1 is rejected.
        if (mStatus == 1) {
            new RuntimeException("already inited").printStackTrace();
            return;
        }
        mStatus = 1;

        // If the native library failed to load, the status still becomes 1, but no config is set
        // and no native init is done. The failure surfaces later through soFail2Notice in
        // requestUpdates.
        if (isSoLoadNormal()) {
            //初始化，设置dsk，ds等信息
            resetDsk(option);
            Ndk.getInstance().init(false);
        }
    }

    public void requestUpdates(Object obj) {
        if (mStatus < 1 || mStatus > 3) {
            new RuntimeException("requestUpdates fail, must call init function first").printStackTrace();
            return;
        }

        RtcmListenerWrapper wap = null;
        if (obj instanceof RtcmListenerWrapper) {
            wap = (RtcmListenerWrapper) obj;
        }

        // Wrappers are keyed by the caller's listener, so registering it again replaces its
        // wrapper and looper. A put is allowed only while the map holds 20 or fewer entries. The
        // 21st listener is therefore accepted, and any later put, even for an existing key, is
        // ignored.
        if (wap != null && mRtcmListenerMap.size() <= 20) {
            mRtcmListenerMap.put(wap.getListener(), wap);
        }
        BLog.d(TAG, "mRtcmListenerMap size:" + mRtcmListenerMap.size());
        // Only the first call after init or after a stop starts the native stream. Later calls
        // just add listeners. A null wrapper still triggers the start.
        if (mStatus == 2) return;

        // soFail2Notice reports a load failure as code -1 through onStatusChanged. That posts
        // message 7, which reaches the listeners just added.
        mStatus = 2;
        printDebugWarning();
        // 报告so库未加载成功
        soFail2Notice();
        //查询rtcm数据
        Ndk.getInstance().start();
    }

    public void removeUpdates(Object obj) {
        if (mStatus == 2) {
            // A non-listener object, such as the null sent by close, clears every listener. An
            // unknown listener returns early without changing the status, so repeated removals are
            // harmless.
            if (obj instanceof QxRtcmListener) {
                RtcmListenerWrapper wrapper;
                QxRtcmListener rtcmListener = (QxRtcmListener) obj;
                wrapper = mRtcmListenerMap.remove(rtcmListener);
                if (wrapper == null) return;
            } else {
                //回调接口设置为空，清空集合
                mRtcmListenerMap.clear();
            }

            // When the map empties, the status becomes 3 and the native stream stops. A later
            // requestUpdates restarts it.
            if (mRtcmListenerMap.size() == 0) {
                mStatus = 3;
                Ndk.getInstance().stop();
            }
        }
    }

    public void close() {
        // close is idempotent.
        if (mStatus == 4) return;

        //自动取消回调注册,即清空回调集合
        if (mStatus != 3) {
            // In status 2 this clears the listeners and stops the stream. In status 0 or 1 it does
            // nothing, because removeUpdates acts only in status 2.
            removeUpdates(null);
        }

        mStatus = 4;
        mRtcmListenerMap.clear();
        mActiveListenerMap.clear();
        mPlanQueryListenerMap.clear();
        mOptions = null;

        Ndk.getInstance().cleanup();
    }

    public void sendGga(String gga) {
        if (mStatus == 2) {
            // GGA sentences are dropped unless updates are running.
            Ndk.getInstance().sendGga(gga);
        }
    }

    public QxAccount getAccount(){
        // Called directly from QxRtcmManger on the caller's thread, not through mHandler.
        // getCoordList works the same way.
        return Ndk.getInstance().getAccount();

    }

    public QxCoordSysRsp getCoordList(){
        return Ndk.getInstance().getCoordinateSystem();
    }

    private void planQuery(PlanQueryListenerWrapper wrapper) {
        // Each accepted query starts its own native planQuery. The first result is sent to every
        // pending listener at once.
        if (mPlanQueryListenerMap.size() <= 20) {
            mPlanQueryListenerMap.put(wrapper.getListener(), wrapper);
            Ndk.getInstance().planQuery();
        }
    }

    private void resetDsk(Options option) {
        mOptions = option;
        // option must be non-null. QxRtcmManger rejects null before it posts messages 1 and 12.
        Ndk.getInstance().settingConifg(option.getDsk(), option.getDss(),
                option.getDeviceId(), option.getDeviceType());
    }

    /**
     * 通知so库加载失败
     *
     */
    private void soFail2Notice() {
        if (!isSoLoadNormal()) {
            onStatusChanged(-1,
                    Ndk.getInstance().getErrors());
        }
    }

    /**
     * 判断so是否正常加载
     */
    private boolean isSoLoadNormal() {
        // A null error text from Ndk means the library loaded.
        return Ndk.getInstance().getErrors() == null;
    }

    public void noticeStatus(int code, String msg) {
        if (mOptions != null && mOptions.getRtcmListenerWrapper() != null) {
            mOptions.getRtcmListenerWrapper().sendCode(code, msg);
        }
        Set<Map.Entry<QxRtcmListener, RtcmListenerWrapper>> entries = mRtcmListenerMap.entrySet();
        for (Map.Entry<QxRtcmListener, RtcmListenerWrapper> entry : entries) {
            entry.getValue().sendCode(code, msg);
        }
    }

    public void noticeActiveStatus(int code, String msg) {
        Set<Map.Entry<QxActiveAccountListener, ActiveListenerWrapper>> entries = mActiveListenerMap.entrySet();
        for (Map.Entry<QxActiveAccountListener, ActiveListenerWrapper> entry : entries) {
            entry.getValue().sendCode(code, msg);
        }
    }

    private void noticeData(RtcmSnippet data) {
        if (mOptions != null && mOptions.getRtcmListenerWrapper() != null) {
            mOptions.getRtcmListenerWrapper().sendData(data);
        }
        Set<Map.Entry<QxRtcmListener, RtcmListenerWrapper>> entries = mRtcmListenerMap.entrySet();
        for (Map.Entry<QxRtcmListener, RtcmListenerWrapper> entry : entries) {
            entry.getValue().sendData(data);
        }
    }

    private void noticeData(List<QxRtcmPlan> planList) {
        Set<Map.Entry<QxRtcmPlanQueryListener, PlanQueryListenerWrapper>> entries = mPlanQueryListenerMap.entrySet();
        for (Map.Entry<QxRtcmPlanQueryListener, PlanQueryListenerWrapper> entry : entries) {
            entry.getValue().sendData(planList);
        }
        // Plan listeners are one-shot. Clearing them after each result means a later result
        // reaches only queries made after this one.
        mPlanQueryListenerMap.clear();
    }

    @Override
    public void onRtcmChanged(RtcmSnippet rtcmSnippet) {
        // Native callbacks may arrive on any thread, so each one is only posted here and handled
        // in the switch above.
        Message.obtain(mHandler, 8, rtcmSnippet).sendToTarget();
    }

    @Override
    public void onStatusChanged(int code, String msg) {
        Message.obtain(mHandler, 7, code, 0, msg).sendToTarget();
    }

    @Override
    public void onActiveAccountChanged(int state, String message) {
        Message.obtain(mHandler, 9, state, 0, message).sendToTarget();
    }

    @Override
    public void onRtcmPlanQueryChanged(List<QxRtcmPlan> planList) {
        Message.obtain(mHandler, 15, planList).sendToTarget();
    }

    /**
     * 调试提示，当前为空实现
     */
    private void printDebugWarning() {
    }

    private final String TAG = "RtcmServiceManager";
    private final long DEBUGWARNING = 10 * 60 * 1000;
}
