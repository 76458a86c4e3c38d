/*
 * Supplies static records for the focus/exposure switch: a background and a foreground image on
 * view ids, and a main record on the layout with the same four values as the background.
 */
package dji.ux.widget.appearance;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.ImageAppearance;
import dji.ux.model.base.ViewAppearance;

/**
 * This class represents the custom appearances of the focus/exposure switch widget.
 */
public class FocusExposureSwitchAppearances extends BaseWidgetAppearances {

    //region Fields 85 1348 35 35
    private static final ImageAppearance imageBackground = new ImageAppearance(85, 1348, 35, 35,
            R.id.image_button_background);
    /**
     * The gaps are equal on both sides: 93 − 85 = 8 and (85 + 35) − (93 + 19) = 8. The same holds
     * for the second and fourth values with 1348 and 1356.
     */
    private static final ImageAppearance imageForeground = new ImageAppearance(93, 1356, 19, 19,
            R.id.image_button_foreground);
    private static final ViewAppearance mainAppearance = new ViewAppearance(85, 1348, 35, 35,
            R.layout.widget_focus_exposure_switch);
    /**
     * Lists the foreground before the background, the reverse of their declaration order.
     */
    private static final Appearance[] elementAppearances = new Appearance[]{imageForeground, imageBackground};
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
