/*
 * Base for the provider-specific settings fragments; each subclass reports the provider type it
 * edits, and the host activity compares that with the stored type to decide whether to swap
 * fragments.
 */
package com.dalrevo.android.mstreamer.activities;

import com.dalrevo.android.mstreamer.MstreamProviderType;
import com.dalrevo.android.mstreamer.services.WithMediaStreamerContainerAppService;
import com.dalrevo.android.shared.fragments.WithAppMainServicePreferenceFragment;

public abstract class MstreamerProviderPreferenceFragment
        extends WithAppMainServicePreferenceFragment<WithMediaStreamerContainerAppService> {

    @Override
    protected void onServiceConnectionChanged() {

    }

    public abstract MstreamProviderType getMstreamProviderType();
}
