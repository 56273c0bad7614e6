package schedulers;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** The scheduler that storage.Database runs its observed queries on. */
public final class DatabaseSchedulers {
    public static final Scheduler scheduler = Schedulers.io();

    private DatabaseSchedulers() {
    }
}
