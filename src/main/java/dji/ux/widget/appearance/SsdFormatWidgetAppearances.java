/*
 * Supplies static records for the SSD format widget: two icons, five texts and a main record on
 * its layout. Each text carries a sample string and a Roboto font name. The getters hand the same
 * shared objects to every instance, and the array sets the element order.
 */
package dji.ux.widget.appearance;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.ImageAppearance;
import dji.ux.model.base.TextAppearance;
import dji.ux.model.base.ViewAppearance;

/**
 * This class represents the custom appearances of the SSD format widget.
 */
public class SsdFormatWidgetAppearances extends BaseWidgetAppearances {

    private static final ImageAppearance ssdIcon = new ImageAppearance(582, -360, 11, 8,
            R.id.ssd_icon);

    private static final ImageAppearance ssdStatusIcon = new ImageAppearance(594, -358, 6, 6,
            R.id.ssd_status_icon);

    private static final TextAppearance clipInfoText = new TextAppearance(606, -361, 70, 8,
            R.id.ssd_clip_info_tv, "DH C001_001.clip", "Roboto-Regular");

    private static final TextAppearance capacityTitleText = new TextAppearance(677, -361, 41, 8,
            R.id.ssd_capacity_title, "CAPACITY", "Roboto-Regular");

    /**
     * Its four values, 582, −351, 88, 13, are identical to statusInfoText's.
     */
    private static final TextAppearance formatInfoText = new TextAppearance(582, -351, 88, 13,
            R.id.ssd_format_info, "3840x2160/120.000", "Roboto-Medium");

    /**
     * Same values as formatInfoText, but with a different id and sample string.
     */
    private static final TextAppearance statusInfoText = new TextAppearance(582, -351, 88, 13,
            R.id.ssd_status_info, "SSD Verification Failed", "Roboto-Medium");

    /**
     * Shares the first value, 677, with capacityTitleText. Its second value, −351, is 10 below
     * that record's −361.
     */
    private static final TextAppearance capacityValueText = new TextAppearance(677, -351, 35, 13,
            R.id.ssd_capacity_value, "999G", "Roboto-Medium");

    /**
     * The order differs from declaration order: statusInfoText comes before clipInfoText. It must
     * stay below all seven fields it lists.
     */
    private static final Appearance[] elementAppearances = new Appearance[]{ssdIcon, ssdStatusIcon,
            statusInfoText, clipInfoText, capacityTitleText, formatInfoText, capacityValueText};

    /**
     * Declared after the array, which does not reference it, so the order of these two lines does
     * not matter.
     */
    private static final ViewAppearance mainAppearance = new ViewAppearance(571, -364, 150, 30,
            R.layout.widget_ssd_format);

    //region getters

    @Override
    public Appearance[] getElementAppearances() {
        // Returns the shared array itself, so writes into it would affect every caller.
        return elementAppearances;
    }

    @Override
    public ViewAppearance getMainAppearance() {
        return mainAppearance;
    }
    //endregion
}
