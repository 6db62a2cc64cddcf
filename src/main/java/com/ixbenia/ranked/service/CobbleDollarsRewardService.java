/*
 * Adds currency to a player's CobbleDollars balance through reflection, so this class loads
 * whether or not CobbleDollars is present. The constructor looks up the getter and setter once and
 * logs whether rewards are enabled. reward then reads the balance as a BigInteger, adds the amount
 * and writes it back, returning false if the lookup failed or any step fails.
 */
package com.ixbenia.ranked.service;

import java.lang.reflect.Method;
import java.math.BigInteger;

import net.minecraft.class_3222;

import org.slf4j.Logger;

public final class CobbleDollarsRewardService {
    private final Method getBalance;
    private final Method setBalance;
    private final Logger logger;

    public CobbleDollarsRewardService(Logger logger) {
        this.logger = logger;
        // Index 0 is the getter and index 1 the setter. Both are null together when the class or
        // either method is missing.
        Method[] methods = findBalanceMethods();
        this.getBalance = methods[0];
        this.setBalance = methods[1];
        if (this.getBalance == null || this.setBalance == null) {
            logger.error("CobbleDollars balance API was not found; ranked victory rewards are disabled.");
        } else {
            logger.info("CobbleDollars ranked victory rewards enabled.");
        }
    }

    public boolean reward(class_3222 player, int amount) {
        // Zero or negative amounts are refused before any reflective call is made.
        if (player == null || amount <= 0 || this.getBalance == null || this.setBalance == null) {
            return false;
        }

        try {
            // Both methods are invoked on the player object itself, so that object must implement
            // the looked-up interface. Otherwise invoke throws, and the catch below logs the
            // failure.
            Object current = this.getBalance.invoke(player);
            // Any result that is not a BigInteger leaves the balance untouched.
            if (!(current instanceof BigInteger balance)) {
                return false;
            }

            BigInteger updated = balance.add(BigInteger.valueOf(amount));
            this.setBalance.invoke(player, updated);
            return true;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            this.logger.error("Failed to award {} CobbleDollars to {}", amount, player.method_5477().getString(), exception);
            return false;
        }
    }

    private static Method[] findBalanceMethods() {
        try {
            Class<?> player = Class.forName("fr.harmex.cobbledollars.common.utils.CobbleDollarsPlayer");
            Method getBalance = player.getMethod("cobbleDollars$getCobbleDollars");
            Method setBalance = player.getMethod("cobbleDollars$setCobbleDollars", BigInteger.class);
            return new Method[]{getBalance, setBalance};
        } catch (ClassNotFoundException | NoSuchMethodException ignored) {
            return new Method[]{null, null};
        }
    }
}
