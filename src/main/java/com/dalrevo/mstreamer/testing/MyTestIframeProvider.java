/*
 * Loads a fixed H.264 file from disk and splits it into NAL units. getDefault reads the whole file
 * into memory and finds each 4-byte start code with ByteArrayUtils.indexesOf. It copies every span
 * from one start code to the next, or to the end of the file, into its own array, keeping the
 * start code. It logs the unit count and the largest unit size, then returns the list, or returns
 * null when no start code is found.
 */
package com.dalrevo.mstreamer.testing;

import com.dalrevo.android.model.utils.Logger;
import com.dalrevo.mstreamer.utils.ByteArrayUtils;
import com.dalrevo.mstreamer.utils.IframeProvider;
import com.dalrevo.mstreamer.utils.Vocabulary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class MyTestIframeProvider implements IframeProvider
{
    public static final String TAG = "MyTestIframeProvider";

    private final Logger mLogger;

    /**
     * The file name is appended with no separator, so this path must end with a slash.
     */
    private final String dir = "C:/work/etc/dji_iframes/";

    private String defaultIframe = "iframe_1280x720_3s.h264";

    public MyTestIframeProvider(Logger logger) {
        this.mLogger = logger;
    }

    @Override
    public ArrayList<byte[]> getDefault() throws IOException {

        File f2 = new File(dir+defaultIframe);
        FileInputStream fis = new FileInputStream(f2);
        int availabled = fis.available();
        byte[] bytes = new byte[availabled];
        fis.read(bytes, 0, availabled);
        fis.close();

        ArrayList<Integer> indexes = ByteArrayUtils.indexesOf(bytes, Vocabulary.NALU_START_CODE);
        if(indexes != null && !indexes.isEmpty()){
            ArrayList<byte[]> result = new ArrayList<byte[]>(indexes.size());
            int nextIndex = -1;
            for (int i = 0; i < indexes.size(); i++) {
                // each NALU runs up to the next start code or to the end of the file
                nextIndex = i < indexes.size()-1 ? indexes.get(i+1) : availabled;
                // Example: with start codes at 0 and 20 in a 50-byte file, the units are bytes
                // 0-19 (20 bytes) and 20-49 (30 bytes).
                int bufSize = nextIndex - indexes.get(i);
                if(bufSize > 0){
                    byte[] buf = new byte[bufSize];
                    System.arraycopy(bytes, indexes.get(i), buf, 0, buf.length);
                    result.add(buf);
                }
            }
            int max_nalu = 0;
            for (byte [] b : result) {
                if(max_nalu < b.length) max_nalu = b.length;
            }
            mLogger.i(TAG, String.format(Locale.US, "IFrame size = %d, max NALU size = %d", result.size(), max_nalu));
            return result;
        }

        mLogger.e(TAG, "Error reading IFrame - no NALU_START indexes");
        // Callers must handle null. indexesOf also yields null when the file is shorter than the
        // start code.
        return null;
    }

}
