/*
 * Singleton event bus: subscribers register themselves, and post hands an event to each of their
 * public methods marked MediatorEventHandler whose parameter types include the event's exact
 * class. Annotated methods are found by reflection once per subscriber class and cached. Dispatch
 * runs on the caller's thread in registration order, and any handler failure is rethrown
 * unchecked.
 */
package app.events;

import app.events.event.Event;
import com.ralteto.core.mvp.annotation.MediatorEventHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediatorBus {

    public static final MediatorBus instance = new MediatorBus();

    /**
     * Keyed by concrete subscriber class; entries stay here after unregister.
     */
    private Map<Class, List<Method>> handlerCache = new HashMap<Class, List<Method>>();

    /**
     * No duplicate check: a subscriber registered twice receives each event twice.
     */
    private Collection<MediatorSubscriber> handlers = new ArrayList<MediatorSubscriber>();

    private MediatorBus() {
    }

    private List<Method> findHandlers(MediatorSubscriber handler, Event event) {
        List<Method> methodList = new ArrayList<Method>();
        for (Method method : getHandlerMethods(handler)) {
            if (method.getAnnotation(MediatorEventHandler.class) != null) {
                // Exact class match: a parameter typed Event does not match a posted CancelEvent.
                if (Arrays.asList(method.getParameterTypes()).contains(event.getClass())) {
                    methodList.add(method);
                }
            }
        }
        return methodList;
    }

    // annotated methods are looked up once per handler class and cached
    private List<Method> getHandlerMethods(MediatorSubscriber handler) {
        List<Method> cached = handlerCache.get(handler.getClass());
        if (cached != null) {
            return cached;
        }

        List<Method> methodList = new ArrayList<Method>();
        // getMethods yields public methods, inherited ones included, in no fixed order.
        for (Method method : handler.getClass().getMethods()) {
            if (method.getAnnotation(MediatorEventHandler.class) != null) {
                methodList.add(method);
            }
        }

        handlerCache.put(handler.getClass(), methodList);
        return methodList;
    }

    public void register(MediatorSubscriber handler) {
        handlers.add(handler);
    }

    public void post(Event event) {
        for (MediatorSubscriber handler : handlers) {
            List<Method> methods = findHandlers(handler, event);
            for (Method method : methods) {
                try {
                    // Only the event is passed, so matched methods must take one parameter.
                    method.invoke(handler, event);
                } catch (IllegalAccessException e) {
                    // The first failure aborts dispatch, so later handlers never see the event.
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }

            }
        }
    }

    public void unregister(MediatorSubscriber handler) {
        handlers.remove(handler);
    }
}
