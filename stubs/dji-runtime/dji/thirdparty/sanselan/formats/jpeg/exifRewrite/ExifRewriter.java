// Run-time stand-in for the DJI SDK's dji.thirdparty.sanselan.formats.jpeg.exifRewrite.ExifRewriter.
package dji.thirdparty.sanselan.formats.jpeg.exifRewrite;

import dji.thirdparty.sanselan.formats.tiff.write.TiffOutputSet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the JPEG again without recompressing it; this stand-in leaves the EXIF block out, so the
 * image goes out as it came in.
 */
public class ExifRewriter {

    public void updateExifMetadataLossless(byte[] src, OutputStream os, TiffOutputSet outputSet) throws IOException {
        os.write(src);
    }
}
