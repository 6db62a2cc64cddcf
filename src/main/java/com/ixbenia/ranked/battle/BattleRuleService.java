/*
 * Maps a RankedFormat to a Cobblemon BattleFormat.
 */
package com.ixbenia.ranked.battle;

import com.cobblemon.mod.common.battles.BattleFormat;

public interface BattleRuleService {
    BattleFormat createFormat(RankedFormat format);
}
