// Run-time stand-in for the DJI SDK's dji.midware.usb.P3.UsbAccessoryService: only its
// VideoStreamSource values, which the program names, with the index a video decoder gets for
// each (there is no USB accessory here).
package dji.midware.usb.P3;

public class UsbAccessoryService {
    public enum VideoStreamSource {
        Camera(0), Fpv(1), SecondaryCamera(2), Unknown(255);

        private final int index;

        VideoStreamSource(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    private UsbAccessoryService() {
    }
}
