/*
 * Supplies static records for the seekbar child of an expandable view: a main record on its layout
 * and a single seekbar element.
 */
package dji.ux.widget.appearance;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.ViewAppearance;

public class ExpandableChildSeekbarAppearances extends BaseWidgetAppearances {

    /**
     * Its values 1560, 220, 210, 35 differ in every position from the main record's 1540, 222,
     * 212, 42.
     */
    private static final ViewAppearance childSeekbar = new ViewAppearance(1560, 220, 210, 35, R.id.expandable_child_sb);
    private static final ViewAppearance mainAppearance = new ViewAppearance(1540, 222, 212, 42, R.layout.expandable_view_child_seekbar);
    /**
     * Holds exactly one element, and the getter hands out this shared array itself.
     */
    private static final Appearance[] elementAppearances = new Appearance[]{childSeekbar};

    @Override
    public Appearance[] getElementAppearances() {
        return elementAppearances;
    }

    @Override
    public ViewAppearance getMainAppearance() {
        return mainAppearance;
    }
}
