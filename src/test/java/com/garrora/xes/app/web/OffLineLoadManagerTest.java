/*
 * Exercises OffLineLoadManager's static store of MatchRuleModelItem rules kept per type, and the
 * ordering that rules define between themselves. The rules here differ only by name, so both
 * equality and ordering depend on the name.
 */
package com.garrora.xes.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.garrora.xes.app.web.model.MatchRuleModelItem;
import com.garrora.xes.app.web.utils.OffLineLoadManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OffLineLoadManagerTest {

    /**
     * Every rule shares its host, flags and other fields, so two rules built with the same name
     * are expected to be equal.
     */
    private static MatchRuleModelItem rule(String name) {
        return new MatchRuleModelItem(Collections.singletonList("h5.example.com"), false, name, "css", "id", "md5", true, true);
    }

    @Test
    public void rulesAreKeptByType() {
        OffLineLoadManager.clearAll();
        // The type is trimmed, so " css " stores under "css", and the repeated "a" is kept only
        // once.
        OffLineLoadManager.addMatchRuleByType(Arrays.asList(rule("a"), rule("a"), rule("b")), " css ");
        // An empty type, no type at all and a blank type all reach one default list, which holds c
        // then d in the order they were added.
        OffLineLoadManager.addMatchRuleByType(rule("c"), "");
        OffLineLoadManager.addMatchRuleByType(rule("d"));
        List<MatchRuleModelItem> css = OffLineLoadManager.getMatchRuleListByType("css");
        assertEquals(Arrays.asList(rule("a"), rule("b")), css);
        assertEquals(Arrays.asList(rule("c"), rule("d")), OffLineLoadManager.getMatchRuleListByType());
        assertEquals(Arrays.asList(rule("c"), rule("d")), OffLineLoadManager.getMatchRuleListByType(" "));
        OffLineLoadManager.clearByType(" css");
        OffLineLoadManager.clearByType("");
        // Clearing with an untrimmed or an empty type still empties those lists, and a cleared
        // list then reads as null rather than as an empty list.
        assertNull(OffLineLoadManager.getMatchRuleListByType("css"));
        assertNull(OffLineLoadManager.getMatchRuleListByType(null));
    }

    @Test
    public void rulesOfEqualPriorityCompareBothWaysAlike() {
        MatchRuleModelItem a = rule("a");
        MatchRuleModelItem b = rule("b");
        // Rules of equal priority with different names must still order strictly, with opposite
        // signs in each direction, while rules with the same name compare as zero.
        assertNotEquals(0, a.compareTo(b));
        assertEquals(-Integer.signum(b.compareTo(a)), Integer.signum(a.compareTo(b)));
        assertEquals(0, a.compareTo(rule("a")));
    }
}
