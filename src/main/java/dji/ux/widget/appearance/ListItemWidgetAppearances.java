/*
 * Holds static records for the list item view: a main record on its layout, plus a segmented
 * control and a divider on view ids.
 */
package dji.ux.widget.appearance;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.ViewAppearance;

/**
 * This class represents the custom appearances of the list item view.
 */
public class ListItemWidgetAppearances extends BaseWidgetAppearances {

    //region Fields 594 -226 212 52
    private static final ViewAppearance mainAppearance = new ViewAppearance(594, -226, 212, 52,
            R.layout.list_item_view);
    /**
     * 604 = 594 + 10 and 192 = 212 − 20, so it leaves 10 on each side of the main record's first
     * and third values.
     */
    private static final ViewAppearance segmentedControl = new ViewAppearance( 604, -214, 192, 28,
            R.id.list_item_segmented);
    /**
     * Shares the main record's 594 and 212. Also −226 + 51 = −175, and 51 + 1 = 52, the main
     * record's fourth value.
     */
    private static final ViewAppearance dividerView = new ViewAppearance( 594, -175, 212, 1,
            R.id.list_item_divider);
    private static final Appearance[] elementAppearances = new Appearance[]{segmentedControl, dividerView};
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
