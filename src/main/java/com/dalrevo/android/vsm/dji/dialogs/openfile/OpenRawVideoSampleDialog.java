/*
 * Plugs a raw video sample reader into the generic open-file dialog. Once the file is opened, it
 * hands that same reader to the subclass through rawVideoSampleLoaded.
 */
package com.dalrevo.android.vsm.dji.dialogs.openfile;

import com.dalrevo.android.mstreamer.io.RawVideoSampleReader;
import com.dalrevo.android.shared.dialogs.openfile.OpenFileDialog;

/**
 * Picks a recorded raw video sample and hands the loaded sample to {@link #rawVideoSampleLoaded}.
 */
public abstract class OpenRawVideoSampleDialog extends OpenFileDialog {

    private final RawVideoSampleReader rawVideoSampleReader = new RawVideoSampleReader();

    public abstract void rawVideoSampleLoaded(RawVideoSampleReader rawVideoSampleReader);

    @Override
    protected FileReader getFileReader() {
        return rawVideoSampleReader;
    }

    @Override
    protected void onFileOpened(final FileReader fileReader) {
        // Passes the field, which is the object getFileReader supplied, rather than the argument.
        rawVideoSampleLoaded(rawVideoSampleReader);
    }
}
