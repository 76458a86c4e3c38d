// Run-time stand-in for the DJI SDK's dji.thirdparty.sanselan.formats.jpeg.exifRewrite.ExifRewriter,
// the SDK's copy of Apache Sanselan's class. It hands on to Apache Sanselan's own ExifRewriter
// (org.apache.sanselan:sanselan, test scope like the stand-ins); a fault there comes out as an
// IOException, where the SDK throws its own ImageReadException or ImageWriteException.
package dji.thirdparty.sanselan.formats.jpeg.exifRewrite;

import dji.thirdparty.sanselan.formats.tiff.write.TiffOutputSet;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the JPEG again with the set's EXIF block, without recompressing the image.
 */
public class ExifRewriter {

    public void updateExifMetadataLossless(byte[] src, OutputStream os, TiffOutputSet outputSet) throws IOException {
        try {
            new org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter()
                    .updateExifMetadataLossless(src, os, outputSet.standInOutputSet());
        } catch (ImageReadException | ImageWriteException e) {
            throw new IOException(e);
        }
    }
}
