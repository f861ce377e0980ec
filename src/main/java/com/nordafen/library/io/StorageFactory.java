/*
 * Turns a storage interface into a dynamic proxy whose calls are read by method name and applied
 * to one SharedPreferences file. Handler holds that file and an optional open editor: writes
 * between beginTransaction and commit collect in the editor, and other writes commit at once.
 * Every value is written as its string form and parsed back according to the getter's return type,
 * so a property's setter and getter must agree on a type the converter knows. invoke is
 * synchronized, so calls through one proxy do not overlap on the shared editor.
 */
package com.nordafen.library.io;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * {@link KeyValueStorage} 的实现：为存储接口生成代理，数据保存在 SharedPreferences 中。
 * <ul>
 * <li>文件名取接口上 {@link KeyValueStorage.StorageKey} 的 name，没有时取接口的完整类名；</li>
 * <li>getX()/isX() 读取属性 x，未保存过时返回 {@link KeyValueStorage.DefaultValue} 给出的默认值
 * （jsonValue 优先，其次 value），都没有时返回类型的零值；</li>
 * <li>setX(v) 保存属性 x，set(key, value) 保存任意键；</li>
 * <li>beginTransaction() 之后的写入在 commit() 时一起提交，其余写入立即提交；reset() 清空全部数据。</li>
 * </ul>
 */
public class StorageFactory {

    public static <T extends KeyValueStorage<T>> T create(Context context, Class<T> type) {
        KeyValueStorage.StorageKey key = type.getAnnotation(KeyValueStorage.StorageKey.class);
        // An empty StorageKey name counts as missing, so the interface's full class name is used.
        String name = key != null && key.name().length() > 0 ? key.name() : type.getName();
        return create(context, type, name);
    }

    public static <T extends KeyValueStorage<T>> T create(Context context, Class<T> type, String name) {
        // Proxies created with the same name share one file and see each other's committed writes.
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                new Handler(prefs)));
    }

    private static class Handler implements InvocationHandler {

        private final SharedPreferences mPrefs;

        private SharedPreferences.Editor mTransaction;

        Handler(SharedPreferences prefs) {
            mPrefs = prefs;
        }

        @Override
        public synchronized Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            int argc = args == null ? 0 : args.length;
            // For Object methods, equals compares proxy identity and hashCode is the identity
            // hash. Anything else, in practice toString, lists all stored entries.
            if (method.getDeclaringClass() == Object.class) {
                if (name.equals("equals"))
                    return proxy == args[0];
                if (name.equals("hashCode"))
                    return System.identityHashCode(proxy);
                return "KeyValueStorage" + mPrefs.getAll();
            }
            if (name.equals("beginTransaction") && argc == 0) {
                // A second beginTransaction reuses the open editor, so the first commit writes
                // everything collected so far.
                if (mTransaction == null)
                    mTransaction = mPrefs.edit();
                return proxy;
            }
            if (name.equals("commit") && argc == 0) {
                // commit without an open transaction does nothing. Like set and setX, it returns
                // null, which fits a void method.
                if (mTransaction != null) {
                    mTransaction.commit();
                    mTransaction = null;
                }
                return null;
            }
            if (name.equals("reset") && argc == 0) {
                // Clears and commits at once, even inside a transaction; writes still waiting in
                // the open editor land at its commit.
                mPrefs.edit().clear().commit();
                return proxy;
            }
            // Checked before the one-argument setX rule. The key is String.valueOf(args[0]), so a
            // null key becomes "null".
            if (name.equals("set") && argc == 2) {
                write(String.valueOf(args[0]), args[1]);
                return null;
            }
            // Any name starting with "set" with one argument matches; for example, setUserName(v)
            // writes key "userName".
            if (name.startsWith("set") && argc == 1) {
                write(property(name, 3), args[0]);
                return null;
            }
            // Getters match only with no arguments. Other call shapes reach the
            // UnsupportedOperationException below.
            if (name.startsWith("get") && argc == 0)
                return read(property(name, 3), method);
            if (name.startsWith("is") && argc == 0)
                return read(property(name, 2), method);
            throw new UnsupportedOperationException(method.toString());
        }

        private static String property(String methodName, int prefix) {
            String p = methodName.substring(prefix);
            // Only the first letter is lowercased, so getURL reads key "uRL"; a bare "get" gives
            // the empty key.
            return p.isEmpty() ? p : Character.toLowerCase(p.charAt(0)) + p.substring(1);
        }

        private void write(String key, Object value) {
            SharedPreferences.Editor editor = mTransaction != null ? mTransaction : mPrefs.edit();
            // A null value removes the key, so the next read falls back to the default.
            if (value == null) {
                editor.remove(key);
            } else {
                // Every value is stored as a string; for example, setCount(3) stores "3" and
                // setOn(true) stores "true".
                editor.putString(key, String.valueOf(value));
            }
            if (mTransaction == null)
                editor.commit();
        }

        private Object read(String key, Method method) {
            // Reads go to mPrefs, so values still waiting in an open transaction are not seen
            // until commit.
            String text = mPrefs.getString(key, null);
            if (text == null) {
                KeyValueStorage.DefaultValue def = method.getAnnotation(KeyValueStorage.DefaultValue.class);
                if (def != null)
                    text = def.jsonValue().length() > 0 ? def.jsonValue() : String.valueOf(def.value());
            }
            return convert(text, method.getReturnType());
        }

        private static Object convert(String text, Class<?> type) {
            if (type == String.class)
                return text;
            if (type == boolean.class || type == Boolean.class)
                return text != null && (Boolean.parseBoolean(text) || isNonZero(text));
            // Numbers are parsed as double, then narrowed: "3.9" read as int gives 3, and a
            // missing value with no default gives 0. Text that is not a number throws
            // NumberFormatException.
            double number = text == null ? 0 : Double.parseDouble(text);
            if (type == int.class || type == Integer.class)
                return (int) number;
            if (type == long.class || type == Long.class)
                return (long) number;
            if (type == float.class || type == Float.class)
                return (float) number;
            if (type == double.class || type == Double.class)
                return number;
            // Any other return type, such as a list, is rejected.
            throw new UnsupportedOperationException("unsupported type " + type);
        }

        private static boolean isNonZero(String text) {
            try {
                // Lets numeric text count as a boolean; text that is not a number gives false
                // instead of throwing.
                return Double.parseDouble(text) != 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }
}
