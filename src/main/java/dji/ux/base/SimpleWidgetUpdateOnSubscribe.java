/*
 * Rx source that calls a SimpleFrameLayoutWidget's updateWidget for one key synchronously on each
 * subscription, then emits one true and completes.
 */
package dji.ux.base;

import dji.keysdk.DJIKey;
import dji.thirdparty.rx.Observable;
import dji.thirdparty.rx.Subscriber;

class SimpleWidgetUpdateOnSubscribe implements Observable.OnSubscribe<Boolean> {

    final DJIKey key;
    final SimpleFrameLayoutWidget widget;

    SimpleWidgetUpdateOnSubscribe(SimpleFrameLayoutWidget widget, DJIKey key) {
        this.widget = widget;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super Boolean> subscriber) {
        widget.updateWidget(key);
        // updateWidget has already run even when the subscriber has unsubscribed; only the
        // emission is skipped.
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(true);
            subscriber.onCompleted();
        }
    }
}
