/*
 * Two constants that name the Bing map styles, road and aerial.
 */
package com.dalrevo.android.maps.providers.bing;

public enum BingMapType {
    BING_MAP_TYPE_ROAD,
    BING_MAP_TYPE_AERIAL,
}
