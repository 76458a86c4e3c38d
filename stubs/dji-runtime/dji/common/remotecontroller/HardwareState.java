// Run-time stand-in for the DJI SDK's dji.common.remotecontroller.HardwareState (with Button,
// FlightModeSwitch and HardwareStateCallback): the remote controller's shutter button as the
// stand-in remote controller reports it, and the positions of its flight mode switch.
package dji.common.remotecontroller;

public class HardwareState {
    private Button shutterButton;

    public Button getShutterButton() {
        return shutterButton;
    }

    public void setShutterButton(Button shutterButton) {
        this.shutterButton = shutterButton;
    }

    public static class Button {
        private final boolean present;
        private final boolean clicked;

        public Button(boolean present, boolean clicked) {
            this.present = present;
            this.clicked = clicked;
        }

        public boolean isClicked() {
            return clicked;
        }
    }

    public enum FlightModeSwitch {
        POSITION_ONE,
        POSITION_TWO,
        POSITION_THREE
    }

    public interface HardwareStateCallback {
        void onUpdate(HardwareState state);
    }
}
