/*
 * Supplies a dashboard widget that adds nothing to its BaseWidget parent except the appearance
 * object used to lay it out. Both shorter constructors delegate to the three-argument one.
 */
package dji.ux.widget.dashboard;

import android.content.Context;
import android.util.AttributeSet;

import dji.ux.base.BaseWidget;
import dji.ux.appearance.widget.DashboardWidgetAppearance;
import dji.ux.model.base.BaseWidgetAppearances;

public class DashboardWidget extends BaseWidget {
    //region Fields
    private BaseWidgetAppearances widgetAppearances;
    //endregion

    //region LifeCycle
    public DashboardWidget(final Context context) {
        this(context, null, 0);
    }

    public DashboardWidget(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardWidget(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //endregion

    //region Widget Appearances
    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        if (widgetAppearances == null) {
            widgetAppearances = new DashboardWidgetAppearance();
        }
        return widgetAppearances;
    }
    //endregion
}
