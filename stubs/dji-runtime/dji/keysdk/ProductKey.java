// Run-time stand-in for the DJI SDK's dji.keysdk.ProductKey (keys of the Product component the program uses).
package dji.keysdk;

public class ProductKey extends DJIKey {
    public static final String CONNECTION = "Connection";
    public static final String MODEL_NAME = "ModelName";
    public static final String FIRMWARE_PACKAGE_VERSION = "FirmwarePackageVersion";

    private ProductKey(int index, String subComponent, int subIndex, String paramKey) {
        super("Product", index, subComponent, subIndex, paramKey);
    }

    public static ProductKey create(String paramKey) {
        return new ProductKey(0, null, 0, paramKey);
    }

}
