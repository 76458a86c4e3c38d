/*
 * Holds the flight mode widget's static records: an icon, a text with the sample "Terrain
 * Following" in Roboto-Medium, and a main record on the widget's layout. Every instance returns
 * these same objects.
 */
package dji.ux.widget.appearance;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.ImageAppearance;
import dji.ux.model.base.TextAppearance;
import dji.ux.model.base.ViewAppearance;

/**
 * This class represents the custom appearances of the flight mode widget.
 */
public class FlightModeWidgetAppearances extends BaseWidgetAppearances {

    //region Fields 184 2 18 18
    private static final ImageAppearance flightModeIcon = new ImageAppearance(184, 2, 18, 18,
            R.id.imageview_flight_mode_icon);
    /**
     * In the numbers, the icon's 184 + 18 = 202, and this record starts 5 later at 207. Then 207 +
     * 76 = 283, which is below the main record's 182 + 103 = 285.
     */
    private static final TextAppearance flightModeText = new TextAppearance(207, 4, 76, 15,
            R.id.textview_flight_mode_string, "Terrain Following", "Roboto-Medium");
    private static final ViewAppearance mainAppearance = new ViewAppearance(182, 0, 103, 22, R.layout.widget_flightmode);
    /**
     * Icon first, then text. It must stay below both fields because of textual static
     * initialization order.
     */
    private static final Appearance[] elementAppearances = new Appearance[]{flightModeIcon, flightModeText};
    //endregion

    //region getters
    @Override
    public Appearance[] getElementAppearances() {
        return elementAppearances;
    }

    @Override
    public ViewAppearance getMainAppearance() {
        return mainAppearance;
    }
    //endregion
}
