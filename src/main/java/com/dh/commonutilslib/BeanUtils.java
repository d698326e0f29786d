/*
 * Copies values between objects by reflection, pairing public getters on source with public
 * setters on target.
 */
package com.dh.commonutilslib;

import java.lang.reflect.Method;

public class BeanUtils {

    /**
     * 把 source 每个 getXxx 的值交给 target 同名同类型的 setXxx
     */
    public static void copyProperties(Object source, Object target) {
        // getMethods lists only public methods, including inherited ones.
        for (Method getter : source.getClass().getMethods()) {
            String name = getter.getName();
            // Boolean getters named isXxx are skipped, as are getters that take arguments.
            if (!name.startsWith("get") || name.equals("getClass") || getter.getParameterTypes().length != 0) {
                continue;
            }
            try {
                // The setter must take exactly the getter's return type. Example: int getAge()
                // matches setAge(int) but not setAge(Integer).
                Method setter = target.getClass().getMethod("set" + name.substring(3), getter.getReturnType());
                setter.invoke(target, getter.invoke(source));
            } catch (NoSuchMethodException e) {
                // target 没有对应的 setter，跳过
            } catch (ReflectiveOperationException e) {
                // Access or invocation failures, including an exception thrown inside a getter or
                // setter, stop the copy as IllegalStateException.
                throw new IllegalStateException(e);
            }
        }
    }
}
