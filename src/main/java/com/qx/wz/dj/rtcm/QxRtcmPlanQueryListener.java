package com.qx.wz.dj.rtcm;

import java.util.List;

/**
 * RTCM服务方案查询回调接口
 *
 */
public interface QxRtcmPlanQueryListener {
    /**
     * 回调方法，返回RTCM服务方案
     *
     * @param planList 返回的RTCM更新方案列表
     */
    void onRtcmPlanQueryChanged(List<QxRtcmPlan> planList);
}
