package fr.harmex.cobbledollars.common.utils;

import java.math.BigInteger;

/**
 * Stand-in for CobbleDollars' player balance, which the stand-in player implements.
 */
public interface CobbleDollarsPlayer {
    BigInteger cobbleDollars$getCobbleDollars();

    void cobbleDollars$setCobbleDollars(BigInteger amount);
}
