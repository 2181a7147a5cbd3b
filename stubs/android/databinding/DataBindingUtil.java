// Stand-in for the Android data binding runtime, which no registry serves (Maven Central has only its
// base library). There is no generated
// mapper: the binding class of a layout is found by the data binding naming rule (layout
// name_of_layout gives NameOfLayoutBindingImpl, or NameOfLayoutBinding) in the calling class's
// package or a package above it (or their databinding subpackage), and built with its
// (DataBindingComponent, View) constructor.
package android.databinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

/**
 * Binds an inflated layout by searching the packages of its first caller outside this package,
 * from the innermost outward, for a binding class named after the layout, then calls its
 * (component, view) constructor. The library instead uses a generated mapper.
 */
public class DataBindingUtil {
    /** No default component is ever set here. */
    public static DataBindingComponent getDefaultComponent() {
        // Always null here, because this stub has no setDefaultComponent, which the library
        // provides.
        return null;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, getDefaultComponent());
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, DataBindingComponent bindingComponent) {
        View view = inflater.inflate(layoutId, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(view);
        }
        return (T) bind(inflater.getContext(), bindingComponent, view, layoutId);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        return (T) bind(root.getContext(), bindingComponent, root, layoutId);
    }

    private static ViewDataBinding bind(Context context, DataBindingComponent component, View root, int layoutId) {
        String name = context.getResources().getResourceEntryName(layoutId);
        StringBuilder camel = new StringBuilder();
        for (String part : name.split("_")) {
            if (!part.isEmpty()) {
                camel.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            if (frame.getClassName().startsWith(DataBindingUtil.class.getPackage().getName() + ".")) {
                continue;
            }
            String pkg = frame.getClassName();
            while (pkg.lastIndexOf('.') > 0) {
                pkg = pkg.substring(0, pkg.lastIndexOf('.'));
                for (String candidate : new String[] {pkg + ".databinding." + camel + "BindingImpl",
                        pkg + ".databinding." + camel + "Binding", pkg + "." + camel + "BindingImpl",
                        pkg + "." + camel + "Binding"}) {
                    ViewDataBinding binding = create(candidate, component, root);
                    if (binding != null) {
                        return binding;
                    }
                }
            }
            break;
        }
        throw new IllegalArgumentException("No binding class for layout " + name);
    }

    private static ViewDataBinding create(String className, DataBindingComponent component, View root) {
        try {
            Class<?> c = Class.forName(className);
            if (!ViewDataBinding.class.isAssignableFrom(c) || Modifier.isAbstract(c.getModifiers())) {
                return null;
            }
            Constructor<?> constructor = c.getDeclaredConstructor(DataBindingComponent.class, View.class);
            constructor.setAccessible(true);
            return (ViewDataBinding) constructor.newInstance(component, root);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
