/*
 * Decides whether a command source holds a permission node. It tries FTB Ranks first, then the
 * fabric permissions Permissions.check method, then vanilla operator level 2. Both mod APIs are
 * found by reflection once in the constructor and stay null when absent, so has works without
 * either mod. The admin flag sets the default for unset nodes: admin nodes fall back to denied or
 * to operator level, other nodes to allowed.
 */
package com.ixbenia.ranked.service;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Optional;

import net.minecraft.class_2168;
import net.minecraft.class_3222;

public final class PermissionService {
    private final Method permissionsCheck;
    private final Method ftbPermissionValue;
    private final Method ftbAsBoolean;

    public PermissionService() {
        this.permissionsCheck = findPermissionsCheck();
        Method[] ftbMethods = findFtbRanksMethods();
        this.ftbPermissionValue = ftbMethods[0];
        this.ftbAsBoolean = ftbMethods[1];
    }

    public boolean has(class_2168 source, String node, boolean admin) {
        // FTB Ranks decides only when it returns an explicit boolean. An empty result passes the
        // question on to the next check.
        Optional<Boolean> ftbResult = checkFtbRanks(source, node);
        if (ftbResult.isPresent()) {
            return ftbResult.get();
        }

        if (this.permissionsCheck != null) {
            try {
                Class<?> fallbackType = this.permissionsCheck.getParameterTypes()[2];
                // Builds the default the library applies to an unset node. A boolean parameter
                // gets true for non-admin nodes and false for admin ones. An int parameter gets a
                // required operator level of 2 for admin nodes and 0 otherwise.
                Object fallback = fallbackType == boolean.class ? !admin : (admin ? 2 : 0);
                return (boolean) this.permissionsCheck.invoke(null, source, node, fallback);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Fall through to vanilla operator-level fallback.
            }
        }

        // Last resort: non-admin nodes always pass, and admin nodes need operator level 2.
        return !admin || source.method_9259(2);
    }

    private Optional<Boolean> checkFtbRanks(class_2168 source, String node) {
        if (this.ftbPermissionValue == null || this.ftbAsBoolean == null) {
            return Optional.empty();
        }

        // FTB Ranks is queried per player, so the console and other non-player sources skip it.
        if (!(source.method_9228() instanceof class_3222 player)) {
            return Optional.empty();
        }

        try {
            Object permissionValue = this.ftbPermissionValue.invoke(null, player, node);
            Object result = this.ftbAsBoolean.invoke(permissionValue);
            // Only a present Boolean inside a returned Optional counts as an answer. Anything else
            // falls through.
            if (result instanceof Optional<?> optional && optional.orElse(null) instanceof Boolean value) {
                return Optional.of(value);
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Fall through to the other permission checks.
        }

        return Optional.empty();
    }

    private static Method findPermissionsCheck() {
        try {
            Class<?> permissions = Class.forName("me.lucko.fabric.api.permissions.v0.Permissions");
            for (Method method : permissions.getMethods()) {
                // Picks, among the check overloads, a static one taking a source-compatible type,
                // a String and a boolean or int default. The first match in getMethods order wins.
                if (!method.getName().equals("check")
                        || !Modifier.isStatic(method.getModifiers())
                        || method.getParameterCount() != 3
                        || method.getReturnType() != boolean.class
                        || method.getParameterTypes()[1] != String.class
                        || !method.getParameterTypes()[0].isAssignableFrom(class_2168.class)) {
                    continue;
                }
                Class<?> fallback = method.getParameterTypes()[2];
                if (fallback == boolean.class || fallback == int.class) {
                    return method;
                }
            }
        } catch (ClassNotFoundException ignored) {
        }
        return null;
    }

    private static Method[] findFtbRanksMethods() {
        try {
            Class<?> api = Class.forName("dev.ftb.mods.ftbranks.api.FTBRanksAPI");
            Class<?> permissionValue = Class.forName("dev.ftb.mods.ftbranks.api.PermissionValue");
            Method getPermissionValue = api.getMethod("getPermissionValue", class_3222.class, String.class);
            Method asBoolean = permissionValue.getMethod("asBoolean");
            return new Method[]{getPermissionValue, asBoolean};
        } catch (ClassNotFoundException | NoSuchMethodException ignored) {
            return new Method[]{null, null};
        }
    }
}
