package unnamed;

import java.util.concurrent.ScheduledFuture;

/** Work that schedules itself; a failed run is reported to the resolver. */
public interface Schedulable {
    ScheduledFuture schedule(FutureResolver resolver);
}
