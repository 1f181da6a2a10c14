package net.garrimex.core.mvp;

import android.content.Context;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;

import org.json.JSONObject;

/**
 * Base presenter. The view is attached by its fragment and detached when the fragment is
 * destroyed, so callbacks that arrive later find mView null. A concrete repository type R is
 * created here, through a (Context) or no-argument constructor.
 */
public abstract class AbsPresenter<V, R extends IRepository> implements IPresenter {

    protected V mView;

    protected Context mContext;

    protected R mRepo;

    @SuppressWarnings("unchecked")
    public AbsPresenter(Context context) {
        mContext = context;
        Class<?> repoClass = typeArgument(getClass(), AbsPresenter.class, 1);
        if (isConcrete(repoClass)) {
            mRepo = (R) newInstance(repoClass, context);
        }
    }

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    /**
     * POSTs params as JSON; callback may be null when the answer does not matter.
     */
    protected void post(String url, JSONObject params, ReqCallback<String> callback) {
        GarriMexRequest.getInstance().requestPostByJson(url, params, callback);
    }

    /**
     * The class that {@code type} binds to type parameter {@code index} of {@code base}, or null
     * when it is left open or raw.
     */
    public static Class<?> typeArgument(Class<?> type, Class<?> base, int index) {
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        Class<?> current = type;
        while (current != null && current != base) {
            Type superType = current.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) superType;
                Class<?> raw = (Class<?>) parameterized.getRawType();
                Type[] arguments = parameterized.getActualTypeArguments();
                TypeVariable<?>[] variables = raw.getTypeParameters();
                for (int i = 0; i < variables.length; i++) {
                    Type argument = arguments[i];
                    bindings.put(variables[i], argument instanceof TypeVariable && bindings.containsKey(argument)
                            ? bindings.get(argument) : argument);
                }
                current = raw;
            } else {
                current = current.getSuperclass();
            }
        }
        if (current == null) {
            return null;
        }
        Type bound = bindings.get(base.getTypeParameters()[index]);
        if (bound instanceof ParameterizedType) {
            bound = ((ParameterizedType) bound).getRawType();
        }
        return bound instanceof Class ? (Class<?>) bound : null;
    }

    public static boolean isConcrete(Class<?> type) {
        return type != null && !type.isInterface() && !Modifier.isAbstract(type.getModifiers());
    }

    /**
     * Creates type through its (Context) constructor, or its no-argument one.
     */
    public static Object newInstance(Class<?> type, Context context) {
        try {
            try {
                return type.getConstructor(Context.class).newInstance(context);
            } catch (NoSuchMethodException e) {
                return type.getConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }
}
