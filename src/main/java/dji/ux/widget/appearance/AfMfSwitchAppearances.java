/*
 * Supplies one fixed set of appearance records for the AF/MF switch through the two getters of
 * BaseWidgetAppearances: a main ViewAppearance on a layout resource and four element appearances
 * on view ids. All of them are static finals built once at class load, so every instance shares
 * them. The text records also carry a sample string and a font name.
 */
package dji.ux.widget.appearance;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.ImageAppearance;
import dji.ux.model.base.TextAppearance;
import dji.ux.model.base.ViewAppearance;

/**
 * This class represents the custom appearances of the AF/MF switch widget.
 */
public class AfMfSwitchAppearances extends BaseWidgetAppearances {

    //region Fields
    private static final ViewAppearance mainAppearance = new ViewAppearance(85, 1664, 35, 35,
            R.layout.widget_af_mf_switch);

    //region android:id="@+id/image_button_background"
    private static final ImageAppearance imageBackground = new ImageAppearance(85, 1664, 35, 35,
            R.id.image_button_background);
    //endregion

    //region android:id="@+id/textview_camera_control_af"
    private static final TextAppearance afText = new TextAppearance(86, 1675, 16, 11,
            R.id.textview_camera_control_af, "AFC", "Roboto-Medium");
    //endregion

    //region android:id="@+id/textview_camera_control_mf"
    private static final TextAppearance mfText = new TextAppearance(106, 1675, 12, 11,
            R.id.textview_camera_control_mf, "MF", "Roboto-Medium");
    //endregion

    //region android:id="@+id/textview_camera_control_separator"
    private static final TextAppearance separatorText = new TextAppearance(102, 1675, 4, 11,
            R.id.textview_camera_control_separator, "/", "Roboto-Medium");
    //endregion
    private static final Appearance[] elementAppearances = new Appearance[]{imageBackground, afText, separatorText, mfText};
    //endregion

    //region getters

    @Override
    public Appearance[] getElementAppearances() {
        // Returns the shared static array itself, so writing into it changes what every later
        // caller gets. It lists background, AFC, "/" and MF, which is not the field order. In the
        // numbers, 86 + 16 = 102 is the separator's first value and 102 + 4 = 106 is mfText's.
        return elementAppearances;
    }

    @Override
    public ViewAppearance getMainAppearance() {
        // Its four values, 85, 1664, 35, 35, equal those of imageBackground.
        return mainAppearance;
    }
    //endregion
}
