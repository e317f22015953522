package request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs rate requests one after another on a worker thread. A request equal to one that is queued
 * or on its way is not sent again: it is told that it waits (onRequestStarted) and then gets the
 * same outcome.
 */
public final class RequestQueue {
    private static final RequestQueue INSTANCE = new RequestQueue();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(
            runnable -> new Thread(runnable, "rate-request"));
    private final Map<String, List<RateRequest>> waiting = new HashMap<>();

    private RequestQueue() {
    }

    public static RequestQueue getInstance() {
        return INSTANCE;
    }

    public void add(RateRequest request) {
        String key = request.getKey();
        synchronized (waiting) {
            List<RateRequest> followers = waiting.get(key);
            if (followers != null) {
                followers.add(request);
                request.notifyStarted();
                return;
            }
            waiting.put(key, new ArrayList<>());
        }
        executor.execute(() -> {
            RateRequest.Outcome outcome = request.fetch();
            List<RateRequest> followers;
            synchronized (waiting) {
                followers = waiting.remove(key);
            }
            request.deliver(outcome, request.getFailure());
            for (RateRequest follower : followers) {
                follower.deliver(outcome, request.getFailure());
            }
        });
    }
}
