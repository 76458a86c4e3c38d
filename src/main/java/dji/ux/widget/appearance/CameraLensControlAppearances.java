/*
 * Gives the camera lens control a static main record on its layout and two button records on view
 * ids, shared by every instance through the overridden getters.
 */
package dji.ux.widget.appearance;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.ViewAppearance;

/**
 * This class represents the custom appearances of the camera lens control widget.
 */
public class CameraLensControlAppearances extends BaseWidgetAppearances {

    //region Fields 0 0 50 66
    private static final ViewAppearance mainAppearance = new ViewAppearance(0, 0, 50, 66,
            R.layout.widget_camera_lens_control);
    private static final ViewAppearance firstLensButton = new ViewAppearance(0, 0, 50, 30,
            R.id.first_len_btn);
    /**
     * 32 = 0 + 30 + 2 from the first button's values, and 32 + 30 = 62 stays under the main
     * record's 66.
     */
    private static final ViewAppearance secondLensButton = new ViewAppearance(0, 32, 50, 30,
            R.id.second_len_btn);
    /**
     * Must stay below the fields it lists, because Java initializes static fields in textual
     * order.
     */
    private static final Appearance[] elementAppearances = new Appearance[]{firstLensButton, secondLensButton};
    //endregion

    //region getters
    @Override
    public Appearance[] getElementAppearances() {
        return elementAppearances;
    }

    @Override
    protected ViewAppearance getMainAppearance() {
        return mainAppearance;
    }
    //endregion
}
