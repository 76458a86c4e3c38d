package com.dalrevo.android.shared.services;

/**
 * Interface for ApplicationMainService
 */
public interface ApplicationMainService {
    /**
     * Returns whether the service has been initialized.
     * @return true when service was created and initialized
     */
    boolean isInitialized();

    /**
     * Initialize this object
     */
    void initMe();

    /**
     * Returns timestamp when this object was created
     * @return creationTimeStamp when service was created
     */
    public long getServiceCreationTimeStamp();

}
