/*
 * Lets same-process clients reach the service; the reference is weak, so get() returns null once
 * the service is collected.
 */
package com.ixlerel.dev17782.app908115;

import android.os.Binder;
import java.lang.ref.WeakReference;

/** The binder a local service hands its clients: a weak reference to the service itself. */
public class ServiceBinder<T> extends Binder {
    public final WeakReference<T> serviceReference;

    public ServiceBinder(T service) {
        serviceReference = new WeakReference<>(service);
    }
}
