/*
 * Tests the bus5277 enums. For each settings enum, fill gives one text per constant in the chosen
 * language, with English and Russian texts checked by index. getText gives a constant's name in a
 * language, and fromInt looks up constants by id. The last lookups include ids that give PM_NONE
 * or _UNSUPPORTED, for ECRName, EFunc and EResp.
 */
package ru.p5277.cip.bus5277;

import static org.junit.jupiter.api.Assertions.assertEquals;

import c5277_interfaces.enums.ELang;

import org.junit.jupiter.api.Test;

import ru.p5277.cip.bus5277.enums.E5277_CSM;
import ru.p5277.cip.bus5277.enums.E5277_PM;
import ru.p5277.cip.bus5277.enums.E5277_RBT;
import ru.p5277.cip.bus5277.enums.E5277_RCM;
import ru.p5277.cip.bus5277.enums.E5277_RSM;
import ru.p5277.cip.bus5277.enums.E5277_TRC;
import ru.p5277.cip.bus5277.enums.E5277_TRM;
import ru.p5277.cip.bus5277.enums.ECRName;
import ru.p5277.cip.bus5277.enums.EFunc;
import ru.p5277.cip.bus5277.enums.EResp;

class EnumsTest {
    @Test
    void settingsListsAndLookups() {
        // Each fill list must have exactly one entry per constant, so a constant added without a
        // text makes its list too short.
        assertEquals(E5277_CSM.values().length, E5277_CSM.fill(ELang.ENG).size());
        assertEquals(E5277_RBT.values().length, E5277_RBT.fill(ELang.ENG).size());
        assertEquals(E5277_RCM.values().length, E5277_RCM.fill(ELang.ENG).size());
        assertEquals(E5277_RSM.values().length, E5277_RSM.fill(ELang.ENG).size());
        assertEquals(E5277_TRC.values().length, E5277_TRC.fill(ELang.ENG).size());
        assertEquals(E5277_TRM.values().length, E5277_TRM.fill(ELang.ENG).size());
        // Index 3 of the E5277_RCM list holds the same setting in both languages.
        assertEquals("Manual, bus", E5277_RCM.fill(ELang.ENG).get(3));
        assertEquals("Ручное, шина", E5277_RCM.fill(ELang.RUS).get(3));
        assertEquals("Адрес", ECRName.ADDRESS.getText(ELang.RUS));
        // The PM_DS1990A text is the same in Russian as the product name.
        assertEquals("iButton", E5277_PM.PM_DS1990A.getText(ELang.RUS));
        assertEquals(E5277_TRC.TRC_LESS, E5277_TRC.fromInt(7));

        assertEquals(E5277_PM.PM_NONE, E5277_PM.fromInt(14));
        assertEquals(E5277_RCM.RCM_FULL_LOCK, E5277_RCM.fromInt(8));
        assertEquals(ECRName._UNSUPPORTED, ECRName.fromInt(999));
        assertEquals(EFunc._UNSUPPORTED, EFunc.fromInt(0x30));
        assertEquals(EResp._UNSUPPORTED, EResp.fromInt(0x8E));
    }
}
