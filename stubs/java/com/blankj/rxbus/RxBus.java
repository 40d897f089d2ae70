// Stand-in for the RxBus event bus (stubs/): events by type, sticky events, delivery on the main thread through RxJava; only the members the app calls.
package com.blankj.rxbus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public final class RxBus {
    private static final RxBus DEFAULT = new RxBus();

    private final Subject<Object> bus = PublishSubject.create().toSerialized();
    private final Map<Class<?>, Object> stickyEvents = new HashMap<>();
    private final Map<Object, List<Disposable>> subscriptions = new HashMap<>();

    /** The event type is the type argument the subclass gives to Callback. */
    public abstract static class Callback<T> {
        public abstract void onEvent(T t);
    }

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    /** Posts the event and keeps it as the last event of its class for later sticky subscribers. */
    public void postSticky(Object event) {
        synchronized (stickyEvents) {
            stickyEvents.put(event.getClass(), event);
        }
        post(event);
    }

    public <T> void subscribe(Object subscriber, Callback<T> callback) {
        add(subscriber, callback, bus.ofType(eventType(callback)));
    }

    /** Like subscribe, and first delivers the last sticky event of the type, if any. */
    public <T> void subscribeSticky(Object subscriber, Callback<T> callback) {
        Class<T> type = eventType(callback);
        Observable<T> events = bus.ofType(type);
        Object sticky;
        synchronized (stickyEvents) {
            sticky = stickyEvents.get(type);
        }
        add(subscriber, callback, sticky == null ? events : events.startWith(type.cast(sticky)));
    }

    public synchronized void unregister(Object subscriber) {
        List<Disposable> list = subscriptions.remove(subscriber);
        if (list != null) for (Disposable d : list) d.dispose();
    }

    private synchronized <T> void add(Object subscriber, Callback<T> callback, Observable<T> events) {
        Disposable d = events.observeOn(AndroidSchedulers.mainThread()).subscribe(callback::onEvent);
        List<Disposable> list = subscriptions.get(subscriber);
        if (list == null) subscriptions.put(subscriber, list = new ArrayList<>());
        list.add(d);
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> eventType(Callback<T> callback) {
        Type type = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type instanceof ParameterizedType) type = ((ParameterizedType) type).getRawType();
        return (Class<T>) type;
    }
}
