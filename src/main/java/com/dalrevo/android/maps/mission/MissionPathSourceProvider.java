/*
 * Path source that MissionProxy passes itself to through configure before storing it.
 */
package com.dalrevo.android.maps.mission;

public interface MissionPathSourceProvider extends PathSourceProvider {
    void configure(MissionProxy missionProxy);
}
