// Stand-in for thecheeselibrary's ActivityResultBus, which is not served here.
// postQueue queues an activity result and, on the main thread, hands each queued result to the
// onActivityResult of every registered fragment; results posted while none is registered (say,
// while the activity is being recreated) wait for the next one to register.
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class ActivityResultBus {
    private static final ActivityResultBus INSTANCE = new ActivityResultBus();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Fragment> registered = new ArrayList<>();
    private final Queue<ActivityResultEvent> queue = new ArrayDeque<>();

    public static ActivityResultBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Fragment fragment) {
        if (!registered.contains(fragment)) registered.add(fragment);
        main.post(this::deliver);
    }

    public synchronized void unregister(Fragment fragment) {
        registered.remove(fragment);
    }

    public synchronized void postQueue(ActivityResultEvent event) {
        queue.add(event);
        main.post(this::deliver);
    }

    private void deliver() {
        List<Fragment> to;
        List<ActivityResultEvent> events;
        synchronized (this) {
            if (registered.isEmpty() || queue.isEmpty()) return;
            to = new ArrayList<>(registered);
            events = new ArrayList<>(queue);
            queue.clear();
        }
        for (ActivityResultEvent e : events) {
            for (Fragment f : to) f.onActivityResult(e.getRequestCode(), e.getResultCode(), e.getData());
        }
    }
}
