/*
 * Keeps the list of mission item proxies marked as uploaded and tells registered listeners after
 * each change. Every mutator edits mUploadedItems and then calls notifyUpdate, which hands the
 * same live list to each OnUpdateListener in registration order. MissionProxy fills it on load
 * from each item's uploaded flag.
 */
package com.dalrevo.android.maps.mission;

import java.util.ArrayList;
import java.util.List;

public class UploadedMission {
    public interface OnUpdateListener {
        void onUpdate(List<MissionItemProxy> selected);
    }

    /**
     * Duplicates are allowed: addToUploaded does not check contains, and remove drops only the
     * first equal entry. getSelected returns this list itself, so changes made by a caller show up
     * here.
     */
    public final List<MissionItemProxy> mUploadedItems = new ArrayList<>();
    public List<OnUpdateListener> mUpdateListeners = new ArrayList<>();

    public void removeItemFromUploaded(MissionItemProxy missionItemProxy) {
        mUploadedItems.remove(missionItemProxy);
        notifyUpdate();
    }

    public void removeItemsFromUploaded(List<MissionItemProxy> missionItemProxies) {
        // A null or empty argument returns without notifying listeners.
        if (missionItemProxies == null || missionItemProxies.isEmpty())
            return;

        for (MissionItemProxy mip : missionItemProxies)
            mUploadedItems.remove(mip);
        notifyUpdate();
    }

    public void setUploadedTo(List<MissionItemProxy> missionItemProxies) {
        mUploadedItems.clear();
        mUploadedItems.addAll(missionItemProxies);
        notifyUpdate();
    }

    public void setUploadedTo(MissionItemProxy missionItemProxy) {
        mUploadedItems.clear();
        mUploadedItems.add(missionItemProxy);
        notifyUpdate();
    }

    public void addToUploaded(MissionItemProxy missionItemProxy) {
        mUploadedItems.add(missionItemProxy);
        notifyUpdate();
    }

    public void addToUploaded(List<MissionItemProxy> missionItemProxies) {
        mUploadedItems.addAll(missionItemProxies);
        notifyUpdate();
    }

    /**
     * Membership uses the proxy's equals method.
     */
    public boolean contains(MissionItemProxy missionItemProxy) {
        return mUploadedItems.contains(missionItemProxy);
    }

    public List<MissionItemProxy> getSelected() {
        return mUploadedItems;
    }

    public void clear() {
        mUploadedItems.clear();
        notifyUpdate();
    }

    /**
     * Listeners receive the live list rather than a copy, so it reflects later changes too.
     */
    public void notifyUpdate() {
        for (OnUpdateListener listener : mUpdateListeners) {
            listener.onUpdate(mUploadedItems);
        }
    }

    public void addUpdateListener(OnUpdateListener listener) {
        mUpdateListeners.add(listener);
    }

    public void removeUpdateListener(OnUpdateListener listener) {
        mUpdateListeners.remove(listener);
    }
}
