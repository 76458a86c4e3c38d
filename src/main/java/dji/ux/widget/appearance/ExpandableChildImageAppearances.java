/*
 * Provides static appearance records for a row of three child images in an expandable view: a main
 * record on its layout and one ImageAppearance per image id.
 */
package dji.ux.widget.appearance;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.ImageAppearance;
import dji.ux.model.base.ViewAppearance;

public class ExpandableChildImageAppearances extends BaseWidgetAppearances {
    @Override
    public Appearance[] getElementAppearances() {
        return elementAppearances;
    }

    @Override
    public ViewAppearance getMainAppearance() {
        return mainAppearance;
    }

    //region ExpandableView Child Image Appearances
    private static final ImageAppearance childImage1 = new ImageAppearance(1553, 228, 44, 40, R.id.child_image1);
    /**
     * The first values step by 74 from image to image: 1553, 1627, 1701. All three share 228, 44
     * and 40.
     */
    private static final ImageAppearance childImage2 = new ImageAppearance(1627, 228, 44, 40, R.id.child_image2);
    private static final ImageAppearance childImage3 = new ImageAppearance(1701, 228, 44, 40, R.id.child_image3);
    private static final ViewAppearance mainAppearance = new ViewAppearance(1540, 222, 212, 46, R.layout.expandable_view_child_image);
    /**
     * Declaring the fields below the getters is harmless, because static fields are set at class
     * load, before any getter can run.
     */
    private static final Appearance[] elementAppearances = new Appearance[]{childImage1, childImage2, childImage3};
    //endregion
}
