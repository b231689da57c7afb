/*
 * Returns the constant of the given enum type whose name matches the string ignoring case, or
 * null.
 */
package com.hp.rum.mobile.utils;

public class EnumUtil {
    private EnumUtil() {
    }
    public static <T extends Enum<?>> T lookup(Class<T> enumType, String value) {
        for (T item : enumType.getEnumConstants())
            if (item.name().equalsIgnoreCase(value))
                return item;
        return null;
    }
}
