// Run-time stand-in for the DJI SDK's dji.thirdparty.sanselan.formats.tiff.write.TiffOutputSet, the
// SDK's copy of Apache Sanselan's class. It hands on to Apache Sanselan's own TiffOutputSet
// (org.apache.sanselan:sanselan, test scope like the stand-ins); a fault there comes out as an
// IOException, where the SDK throws its own ImageWriteException.
package dji.thirdparty.sanselan.formats.tiff.write;

import org.apache.sanselan.ImageWriteException;

import java.io.IOException;

/**
 * The EXIF values to write; here only the GPS position.
 */
public final class TiffOutputSet {

    private final org.apache.sanselan.formats.tiff.write.TiffOutputSet outputSet =
            new org.apache.sanselan.formats.tiff.write.TiffOutputSet();

    public void setGPSInDegrees(double longitude, double latitude) throws IOException {
        try {
            outputSet.setGPSInDegrees(longitude, latitude);
        } catch (ImageWriteException e) {
            throw new IOException(e);
        }
    }

    // ---- stand-in hook (not an SDK member) ----

    /** The Sanselan set the values went to, for the EXIF rewriter. */
    public org.apache.sanselan.formats.tiff.write.TiffOutputSet standInOutputSet() {
        return outputSet;
    }
}
