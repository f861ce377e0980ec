/*
 * Walks a target's class chain by reflection and, for each method marked with Action, finds the
 * view with that id under root and sets a click listener that calls the method on the target.
 */
package com.nordafen.library.container.annotation;

import android.view.View;

import com.nordafen.library.container.action.Action;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 按 {@link Action} 注解把视图的点击绑定到方法。
 */
public class ViewInjector {

    /**
     * 自定义视图在构造完成后调用，绑定自身的注解方法。
     */
    public static void inject(View view) {
        inject(view, view);
    }

    /**
     * 在 root 中查找每个注解方法的视图 id，把点击交给 target 的方法（方法可无参数，或接收被点击的视图）。
     */
    public static void inject(final Object target, View root) {
        // A null target or root binds nothing; NodeFragment passes a null root when a page has no
        // view.
        if (target == null || root == null)
            return;
        // Reads each class's declared methods up to but not including Object, so private methods
        // in superclasses are bound too. If two methods name the same id, the superclass one is
        // set last and keeps the listener.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (final Method method : c.getDeclaredMethods()) {
                Action action = method.getAnnotation(Action.class);
                if (action == null)
                    continue;
                View view = root.findViewById(action.value());
                // Ids not found under root are skipped without error.
                if (view == null)
                    continue;
                // Lets private and protected annotated methods be invoked.
                method.setAccessible(true);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A method with no parameters is called as is. Any other method gets
                            // exactly one argument, the clicked view.
                            if (method.getParameterTypes().length == 0) {
                                method.invoke(target);
                            } else {
                                method.invoke(target, v);
                            }
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        } catch (InvocationTargetException e) {
                            // A RuntimeException thrown by the method is rethrown unchanged; a
                            // checked exception is wrapped in IllegalStateException.
                            Throwable cause = e.getCause();
                            if (cause instanceof RuntimeException)
                                throw (RuntimeException) cause;
                            throw new IllegalStateException(cause);
                        }
                    }
                });
            }
        }
    }
}
