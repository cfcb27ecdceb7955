// Stand-in for NeoForge (net.neoforged): only what the mod and the host use.
package net.neoforged.bus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Object> action) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener(eventType, e -> listener.accept((T) e)));
    }

    @Override
    public void register(Class<?> holder) {
        for (Method m : holder.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class)) {
                continue;
            }
            Class<?>[] params = m.getParameterTypes();
            if (!Modifier.isStatic(m.getModifiers()) || params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method must be static with one Event parameter: " + m);
            }
            m.setAccessible(true);
            listeners.add(new Listener(params[0], e -> {
                try {
                    m.invoke(null, e);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause() instanceof RuntimeException re ? re : new RuntimeException(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new RuntimeException(ex);
                }
            }));
        }
    }

    @Override
    public <T extends Event> T post(T event) {
        // Listeners run in the order they were added, with no priorities, and the loop stops at
        // the first cancel, unlike NeoForge, which sorts by priority and still calls listeners
        // that ask for canceled events.
        for (Listener l : listeners) {
            // A canceled event is not passed to the remaining listeners.
            if (event instanceof ICancellableEvent c && c.isCanceled()) {
                break;
            }
            if (l.type().isInstance(event)) {
                l.action().accept(event);
            }
        }
        return event;
    }
}
