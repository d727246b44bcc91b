/*
 * Delivers in-app notices by string key through one shared instance. Each key holds a list of
 * (target, method name) pairs, and add and remove change it under the instance lock. A post may
 * come from any thread: it queues a Runnable on the main Looper, so delivery is always
 * asynchronous, even when posted from the main thread. The Runnable copies the key's list under
 * the lock, then calls each observer by reflection outside it. Observers are held strongly until
 * removed.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.notificationcentre;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * In-app notices by key. An observer registers a public method by name; posting the key calls
 * that method on every observer of the key, on the main thread. The method may take no argument
 * or one Object (the posted object).
 */
public class NotificationCenter {
    private static final String TAG = "NotificationCenter";
    private static NotificationCenter instance;
    /**
     * Lists stay in registration order; a list emptied by removal stays in the map.
     */
    private final HashMap<String, List<Observer>> observers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final class Observer {
        final Object target;
        final String methodName;

        Observer(Object target, String methodName) {
            this.target = target;
            this.methodName = methodName;
        }
    }

    public static synchronized NotificationCenter getInstance() {
        if (instance == null) {
            instance = new NotificationCenter();
        }
        return instance;
    }

    public synchronized void addObserverForKey(String key, Object observer, String methodName) {
        // Registering again replaces the old entry, so a target has at most one method per key,
        // and the new one moves to the end of the list.
        removeObserverForKey(key, observer);
        List<Observer> list = observers.get(key);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(key, list);
        }
        list.add(new Observer(observer, methodName));
    }

    public synchronized void removeObserverForKey(String key, Object observer) {
        List<Observer> list = observers.get(key);
        if (list == null) {
            return;
        }
        // Walks backwards so a removal does not shift the next element past the index. Targets are
        // matched by identity (==), not equals.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).target == observer) {
                list.remove(i);
            }
        }
    }

    public void postNotificationOnMainThread(final String key) {
        postNotificationOnMainThread(key, null);
    }

    public void postNotificationOnMainThread(final String key, final Object object) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Observer> list;
                synchronized (NotificationCenter.this) {
                    List<Observer> registered = observers.get(key);
                    // The copy lets observers add or remove themselves during delivery. A target
                    // removed after the copy is taken still gets this post; one added after it
                    // does not.
                    list = registered != null ? new ArrayList<>(registered) : new ArrayList<Observer>();
                }
                for (Observer observer : list) {
                    deliver(observer, object);
                }
            }
        });
    }

    private static void deliver(Observer observer, Object object) {
        // getMethods lists only public methods, inherited ones included, in no set order. If both
        // a no-argument and a one-argument method share the name, which one runs is unspecified.
        for (Method method : observer.target.getClass().getMethods()) {
            if (!method.getName().equals(observer.methodName) || method.getParameterTypes().length > 1) {
                continue;
            }
            try {
                if (method.getParameterTypes().length == 1) {
                    // Any one-parameter type matches here; if the posted object does not fit it,
                    // invoke throws, and the error is only logged.
                    method.invoke(observer.target, object);
                } else {
                    method.invoke(observer.target);
                }
            } catch (Exception e) {
                // An exception from one observer is logged and does not stop delivery to the rest.
                Log.e(TAG, "notify: " + observer.methodName, e);
            }
            // Stops after the first matching method, even if it failed. A target with no matching
            // method gets nothing and nothing is logged.
            return;
        }
    }
}
