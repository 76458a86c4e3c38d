/*
 * Source behind KeyedTextureWidget.updateWidgetObservable: each subscription synchronously calls
 * updateWidget for the key, then emits one true and completes.
 */
package dji.ux.base;

import dji.keysdk.DJIKey;
import dji.thirdparty.rx.Observable;
import dji.thirdparty.rx.Subscriber;

class WidgetUpdateOnSubscribe implements Observable.OnSubscribe<Boolean> {

    final DJIKey key;
    final KeyedTextureWidget widget;

    WidgetUpdateOnSubscribe(KeyedTextureWidget widget, DJIKey key) {
        this.widget = widget;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super Boolean> subscriber) {
        widget.updateWidget(key);
        // The update has already run before this check, so an unsubscribed subscriber just gets no
        // emission.
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(true);
            subscriber.onCompleted();
        }
    }
}
