// Run-time stand-in for the DJI SDK's dji.keysdk.DJIKey: a component, its index, an optional
// sub-component and the parameter name; keys with the same parts are equal.
package dji.keysdk;

import java.util.Objects;

public abstract class DJIKey {
    private final String component;
    private final int index;
    private final String subComponent;
    private final int subIndex;
    private final String paramKey;

    DJIKey(String component, int index, String subComponent, int subIndex, String paramKey) {
        this.component = component;
        this.index = index;
        this.subComponent = subComponent;
        this.subIndex = subIndex;
        this.paramKey = paramKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final DJIKey other = (DJIKey) o;
        return index == other.index && subIndex == other.subIndex && component.equals(other.component)
                && Objects.equals(subComponent, other.subComponent) && Objects.equals(paramKey, other.paramKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(component, index, subComponent, subIndex, paramKey);
    }

    @Override
    public String toString() {
        return subComponent == null
                ? component + "/" + index + "/" + paramKey
                : component + "/" + index + "/" + subComponent + "/" + subIndex + "/" + paramKey;
    }
}
