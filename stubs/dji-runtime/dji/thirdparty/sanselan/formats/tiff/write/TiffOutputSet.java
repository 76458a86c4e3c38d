// Run-time stand-in for the DJI SDK's dji.thirdparty.sanselan.formats.tiff.write.TiffOutputSet.
package dji.thirdparty.sanselan.formats.tiff.write;

/**
 * The EXIF values to write; here only the GPS position.
 */
public class TiffOutputSet {

    public double longitude;
    public double latitude;

    public void setGPSInDegrees(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
