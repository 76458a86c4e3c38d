// Run-time stand-in for the DJI SDK's dji.keysdk.BatteryKey (keys of the Battery component the program uses).
package dji.keysdk;

public class BatteryKey extends DJIKey {
    public static final String CHARGE_REMAINING_IN_PERCENT = "ChargeRemainingInPercent";
    public static final String VOLTAGE = "Voltage";
    public static final String CURRENT = "Current";
    public static final String CELL_VOLTAGES = "CellVoltages";
    public static final String TEMPERATURE = "Temperature";

    private BatteryKey(int index, String subComponent, int subIndex, String paramKey) {
        super("Battery", index, subComponent, subIndex, paramKey);
    }

    public static BatteryKey create(String paramKey) {
        return new BatteryKey(0, null, 0, paramKey);
    }

    public static BatteryKey create(String paramKey, int componentIndex) {
        return new BatteryKey(componentIndex, null, 0, paramKey);
    }
}
