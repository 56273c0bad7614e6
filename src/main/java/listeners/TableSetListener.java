/*
 * Forwards every Subject and Observer call to one inner serialized PublishSubject, so one object
 * both takes in values and hands them to subscribers. Subscribers get only the values sent after
 * they subscribe.
 */
package listeners;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The local database's table triggers: storage.Database sends each written table set here and its query
 * observables listen to it. A serialized PublishSubject.
 */
public final class TableSetListener<T> extends Subject<T> {
    /**
     * toSerialized() lets onNext be called from several threads at once while observers still
     * receive the values one at a time.
     */
    private final Subject<T> subject = PublishSubject.<T>create().toSerialized();

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        subject.subscribe(observer);
    }

    @Override
    public void onSubscribe(Disposable d) {
        subject.onSubscribe(d);
    }

    @Override
    public void onNext(T t) {
        subject.onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        // After onError, later values are dropped and new subscribers receive only the error.
        subject.onError(e);
    }

    @Override
    public void onComplete() {
        subject.onComplete();
    }

    @Override
    public boolean hasObservers() {
        return subject.hasObservers();
    }

    @Override
    public boolean hasThrowable() {
        return subject.hasThrowable();
    }

    @Override
    public boolean hasComplete() {
        return subject.hasComplete();
    }

    @Override
    public Throwable getThrowable() {
        return subject.getThrowable();
    }
}
