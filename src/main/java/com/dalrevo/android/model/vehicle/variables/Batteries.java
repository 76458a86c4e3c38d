package com.dalrevo.android.model.vehicle.variables;

import java.util.ArrayList;
import java.util.List;

/**
 * The flight batteries of the aircraft, by index.
 */
public class Batteries {
    private final List<Battery> batteries = new ArrayList<>();

    public synchronized int getCount() {
        return batteries.size();
    }

    /**
     * Returns the stored Battery itself, so writes to it change this collection's battery. The
     * index must be in 0..count-1, or an exception is thrown.
     */
    public synchronized Battery get(int index) {
        return batteries.get(index);
    }

    /**
     * Adds empty batteries or drops the last ones until there are count; kept batteries keep their
     * values.
     */
    public synchronized void setCount(int count) {
        // A count of 0 empties the list.
        while (batteries.size() < count) {
            batteries.add(new Battery());
        }
        while (batteries.size() > count) {
            batteries.remove(batteries.size() - 1);
        }
    }
}
