// Stand-in for Forge 1.20.1 (the EventBus behind net.minecraftforge.eventbus.api.IEventBus): not Forge's code.
package net.minecraftforge.eventbus;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.*;
import net.minecraftforge.fml.event.IModBusEvent;

import java.lang.reflect.*;
import java.util.*;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Type generic, EventPriority priority, Consumer<Event> handler) {}

    private final boolean modBus;
    private final Set<Object> registered = new HashSet<>();
    private final List<Listener> listeners = new ArrayList<>();

    /** Stand-in constructor: a mod bus accepts only IModBusEvent listeners. */
    public EventBus(boolean modBus) {
        this.modBus = modBus;
    }

    @Override
    public void register(Object target) {
        if (!registered.add(target)) return;
        boolean isClass = target instanceof Class;
        Class<?> c = isClass ? (Class<?>) target : target.getClass();
        // getMethods() order varies between JVM runs; sort by name, then parameter type, for a fixed handler order
        Method[] methods = c.getMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName).thenComparing(m -> Arrays.toString(m.getParameterTypes())));
        for (Method m : methods) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation but requires " + params.length + " arguments. Event handler methods must require a single argument of an Event subtype.");
            Type generic = null;
            if (GenericEvent.class.isAssignableFrom(params[0]) && m.getGenericParameterTypes()[0] instanceof ParameterizedType pt) {
                generic = pt.getActualTypeArguments()[0];
                if (generic instanceof ParameterizedType gp) generic = gp.getRawType();
                if (!(generic instanceof Class)) generic = null;
            }
            Object instance = isClass ? null : target;
            add(params[0], generic, sub.priority(), e -> {
                try {
                    m.invoke(instance, e);
                } catch (InvocationTargetException ex) {
                    if (ex.getCause() instanceof RuntimeException r) throw r;
                    if (ex.getCause() instanceof Error r) throw r;
                    throw new RuntimeException(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new RuntimeException(ex);
                }
            });
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class) throw new IllegalStateException("Failed to resolve consumer event type: " + consumer);
        if (GenericEvent.class.isAssignableFrom(type)) throw new IllegalArgumentException("Cannot register a generic event listener with addListener, use addGenericListener");
        add(type, null, EventPriority.NORMAL, e -> consumer.accept((T) e));
    }

    private void add(Class<?> type, Type generic, EventPriority priority, Consumer<Event> handler) {
        if (modBus && !IModBusEvent.class.isAssignableFrom(type))
            throw new IllegalArgumentException("This bus only accepts subclasses of " + IModBusEvent.class + ", which " + type + " is not.");
        int i = 0;
        while (i < listeners.size() && listeners.get(i).priority.ordinal() <= priority.ordinal()) i++;
        listeners.add(i, new Listener(type, generic, priority, handler));
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : List.copyOf(listeners)) {
            // Once a handler cancels the event, no later listener runs in this stub; Forge still
            // passes a canceled event to listeners registered to receive canceled events.
            if (event.isCanceled()) break;
            if (!l.type.isInstance(event)) continue;
            if (l.generic != null && ((GenericEvent<?>) event).getGenericType() != l.generic) continue;
            l.handler.accept(event);
        }
        return event.isCanceled();
    }
}
