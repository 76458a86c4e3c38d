// Run-time stand-in for the DJI SDK's dji.midware.usb.P3.UsbAccessoryService: only its
// VideoStreamSource values, which the program names (there is no USB accessory here).
package dji.midware.usb.P3;

public class UsbAccessoryService {
    public enum VideoStreamSource {
        Camera, Fpv, SecondaryCamera, Unknown
    }

    private UsbAccessoryService() {
    }
}
