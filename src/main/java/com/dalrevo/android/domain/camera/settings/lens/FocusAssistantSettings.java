/*
 * Holds read-only manual-focus and autofocus assistant flags, set once by the constructor.
 */
package com.dalrevo.android.domain.camera.settings.lens;

public class FocusAssistantSettings {

    private boolean enabledAF;
    private boolean enabledMF;

    /**
     * The parameter order is MF then AF, the reverse of the field order, so swapped arguments
     * silently flip the flags.
     */
    public FocusAssistantSettings(boolean enabledMF, boolean enabledAF) {
        this.enabledAF = enabledAF;
        this.enabledMF = enabledMF;
    }

    public boolean isEnabledAF() {
        return enabledAF;
    }

    public boolean isEnabledMF() {
        return enabledMF;
    }

}
