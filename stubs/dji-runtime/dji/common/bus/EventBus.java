// Run-time stand-in for the DJI SDK's dji.common.bus.EventBus: posts events to the subscribers
// registered for their class (used by the UX SDK's widgets).
package dji.common.bus;

import dji.thirdparty.rx.Observable;
import dji.thirdparty.rx.subjects.PublishSubject;
import dji.thirdparty.rx.subjects.SerializedSubject;
import dji.thirdparty.rx.subjects.Subject;

public class EventBus<T> {
    private final Subject<T, T> subject = new SerializedSubject<>(PublishSubject.<T>create());

    public <E extends T> void post(E event) {
        subject.onNext(event);
    }

    public <E extends T> Observable<E> register(Class<E> eventClass) {
        return subject.ofType(eventClass);
    }
}
