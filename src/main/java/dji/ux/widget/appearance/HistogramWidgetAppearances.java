/*
 * Supplies static records for the histogram widget: a main record on its layout, plus a chart line
 * and a close button on view ids. Every instance shares these.
 */
package dji.ux.widget.appearance;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.ImageAppearance;
import dji.ux.model.base.ViewAppearance;

/**
 * This class represents the custom appearances of the histogram widget.
 */
public class HistogramWidgetAppearances extends BaseWidgetAppearances {

    //region Fields 0 0 150 75
    private static final ViewAppearance mainAppearance = new ViewAppearance(0, 0, 150, 75,
            R.layout.widget_histogram);
    /**
     * Repeats the main record's four values, 0, 0, 150, 75, but on a view id instead of the
     * layout.
     */
    private static final ViewAppearance chartLine = new ViewAppearance(0, 0, 150, 75,
            R.id.fpv_camera_chart_line);
    /**
     * An ImageAppearance, unlike the chart line, with values 0, 0, 40, 40.
     */
    private static final ImageAppearance closeButton = new ImageAppearance(0, 0, 40, 40,
            R.id.close_btn);
    /**
     * Chart line first, then close button. It must stay below both fields because of textual
     * static initialization order.
     */
    private static final Appearance[] elementAppearances = new Appearance[]{chartLine, closeButton};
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
