// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

// Calls the public @SubscribeEvent methods whose parameter type matches, HIGHEST..LOWEST, honouring cancel.
public class EventBus {
    private static final class Listener {
        final Object target; final Method method; final Class<?> type; final SubscribeEvent info;
        Listener(Object target, Method method, SubscribeEvent info) {
            this.target = target; this.method = method; this.type = method.getParameterTypes()[0]; this.info = info;
        }
    }

    private final List<Listener> listeners = new ArrayList<Listener>();

    public synchronized void register(Object target) {
        for (Listener l : listeners) if (l.target == target) return;
        for (Method m : target.getClass().getMethods()) {
            SubscribeEvent info = m.getAnnotation(SubscribeEvent.class);
            // A @SubscribeEvent method with other than one parameter, or whose parameter is not an
            // Event, is skipped silently here, while FML's bus throws IllegalArgumentException for
            // it on register.
            if (info == null || m.getParameterTypes().length != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            Listener l = new Listener(target, m, info);
            int i = listeners.size();
            while (i > 0 && listeners.get(i - 1).info.priority().ordinal() > info.priority().ordinal()) i--;
            listeners.add(i, l);
        }
    }

    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) { snapshot = new ArrayList<Listener>(listeners); }
        for (Listener l : snapshot) {
            if (!l.type.isInstance(event)) continue;
            if (event.isCanceled() && !l.info.receiveCanceled()) continue;
            try {
                l.method.invoke(l.target, event);
            } catch (InvocationTargetException e) {
                Throwable c = e.getCause();
                if (c instanceof RuntimeException) throw (RuntimeException) c;
                if (c instanceof Error) throw (Error) c;
                throw new RuntimeException(c);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return event.isCanceled();
    }
}
