/*
 * Holds the GPS signal widget's static records: an icon, a signal image, a satellite count text
 * with sample "12", a type text with sample "R", and a main record on its layout. The getters
 * return these shared objects to every instance, and the array fixes the element order.
 */
package dji.ux.widget.appearance;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.ImageAppearance;
import dji.ux.model.base.TextAppearance;
import dji.ux.model.base.ViewAppearance;

/**
 * This class represents the custom appearances of the GPS signal widget.
 */
public class GpsSignalWidgetAppearances extends BaseWidgetAppearances {
    //region android:id="@+id/imageview_gps_icon"
    private static final ImageAppearance gpsIcon = new ImageAppearance(189, 129, 16, 15,
            R.id.imageview_gps_icon);
    //endregion

    //region android:id="@+id/imageview_gps_signal"
    private static final ImageAppearance gpsSignalImage = new ImageAppearance(206, 133, 14, 11,
            R.id.imageview_gps_signal);
    //endregion

    //region android:id="@+id/textview_satellite_number"
    private static final TextAppearance satelliteNumberText = new TextAppearance(205, 129, 10, 7,
            R.id.textview_satellite_number, "12", "Roboto-Medium");
    //endregion

    //region android:id="@+id/textview_gps_type"
    private static final TextAppearance gpsTypeText = new TextAppearance(221, 137, 4, 7, R.id.textview_gps_type,
            "R", "Roboto-Medium");
    //endregion

    //region layout widget_gps_signal
    private static final ViewAppearance mainAppearance = new ViewAppearance(185, 125, 42, 22,
            R.layout.widget_gps_signal);
    //endregion

    private static final Appearance[] elementAppearances = new Appearance[]{gpsIcon, gpsSignalImage, satelliteNumberText, gpsTypeText};

    //region getters
    @Override
    public Appearance[] getElementAppearances() {
        // Returns the shared array itself, not a copy. The numbers chain: 189 + 16 = 205 is
        // satelliteNumberText's first value, and 206 + 14 = 220 is one below gpsTypeText's 221.
        return elementAppearances;
    }

    @Override
    public ViewAppearance getMainAppearance() {
        // 185 + 42 = 227, which is above gpsTypeText's 221 + 4 = 225.
        return mainAppearance;
    }
    //endregion
}
