/*
 * Adapts a QxRtcmListener to ListenerBase, passing status codes straight to the wrapped listener
 * and RTCM data after the base class's own onDataChanged step.
 */
package com.qx.wz.dj.rtcm;

import android.os.Looper;

public class RtcmListenerWrapper
        extends ListenerBase<QxRtcmListener, RtcmSnippet>
{
    public RtcmListenerWrapper(QxRtcmListener listener, Looper looper)
    {
        super(listener, looper);
    }

    @Override
    public void onStatusChanged(int code, String message)
    {
        mListener.onStatusChanged(code, message);
    }

    @Override
    protected void onDataChanged(RtcmSnippet data)
    {
        super.onDataChanged(data);
        mListener.onRtcmChanged(data);
    }
}
