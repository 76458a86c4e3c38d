/*
 * Gives implementers one WidgetModel, since an interface field is implicitly static and final, so
 * every implementer shares it. Each default handler forwards a click to it and then calls
 * notifyWidgetModelUpdate(true), even when the model ignored the click.
 */
package com.dalrevo.android.shared.widget;

public interface WithWidgetModelActivity {
    WidgetModel widgetModel = new WidgetModel();

    default WidgetModel geWidgetModel() {
        return widgetModel;
    }

    default void onMiniWidgetClick() {
        widgetModel.onMiniWidgetClick();
        notifyWidgetModelUpdate(true);
    }

    default void onMiniWidgetCollapseClick() {
        widgetModel.onMiniWidgetCollapseClick();
        notifyWidgetModelUpdate(true);
    }

    default void onExpandMiniWidgetClick() {
        widgetModel.onExpandMiniWidgetClick();
        notifyWidgetModelUpdate(true);
    }

    default void onMiniWidgetSwitchClick() {
        widgetModel.onMiniWidgetSwitchClick();
        notifyWidgetModelUpdate(true);
    }

    void notifyWidgetModelUpdate(boolean isByUser);
}
