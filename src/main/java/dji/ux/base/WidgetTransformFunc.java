/*
 * flatMap step used by KeyedTextureWidget.transformValueObservable: applies the stored value
 * through transformValue, then emits true.
 */
package dji.ux.base;

import dji.keysdk.DJIKey;
import dji.thirdparty.rx.Observable;
import dji.thirdparty.rx.functions.Func1;

class WidgetTransformFunc implements Func1<DJIKey, Observable<Boolean>> {

    final KeyedTextureWidget widget;
    final Object data;
    final DJIKey key;

    WidgetTransformFunc(KeyedTextureWidget widget, Object data, DJIKey key) {
        this.widget = widget;
        this.data = data;
        this.key = key;
    }

    @Override
    public Observable<Boolean> call(DJIKey djiKey) {
        // Uses the captured key rather than the argument; transformValueObservable passes the same
        // key to both.
        widget.transformValue(data, key);
        return Observable.just(true);
    }
}
