// Run-time stand-in for the DJI SDK's dji.common.mission.MissionState: a named mission state.
package dji.common.mission;

public class MissionState {
    private final String name;

    public MissionState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MissionState && ((MissionState) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
