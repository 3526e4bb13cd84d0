/*
 * Checks that the dummy ambassador's typed getters answer only for an attribute's declared type,
 * and that it refuses an unknown type code and a repeated object name.
 */
package norvanex.hla;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HLAAmbassador_DummyTest {

    @TempDir
    Path dir;

    @Test
    void typedGettersOnlyAnswerForTheAttributesType() {
        HLAAmbassador_Dummy amb = new HLAAmbassador_Dummy();
        // The dummy logs to the given path in the temp folder; 0 means the join succeeded.
        assertEquals(0, amb.joinFederation(dir.resolve("a.ldat").toString(), "Fed", 1, 0.1));
        int ch = amb.getClassHandle("MOP.Body");
        int ah = amb.getClassAttributeHandle(ch, "position");
        assertEquals(0, amb.publishClassAttributes(ch, new int[] { ah }, new int[] { 3 }));
        // Here the array gives sizes: six values for the attribute.
        int oh = amb.registerObject("b1", ch, new int[] { ah }, new int[] { 6 });
        assertTrue(oh >= 0, amb.getErrorMessage());

        assertEquals(6, amb.getDoubleAttribute(oh, ah).length);
        // Six doubles of 8 bytes each make 48.
        assertEquals(48, amb.getAttributeSize(oh, ah) * AttributeType.DOUBLE.getTypeSize());
        // A getter for the wrong type returns null and leaves a Mismatch error message.
        assertNull(amb.getIntegerAttribute(oh, ah));
        assertTrue(amb.getErrorMessage().contains("Mismatch"), amb.getErrorMessage());
        assertNull(amb.getFloatAttribute(oh, ah));
        assertNull(amb.getCharacterAttribute(oh, ah));
        assertNull(amb.getByteAttribute(oh, ah));
        // An unknown type code is refused.
        assertEquals(-1, amb.publishClassAttributes(ch, new int[] { ah }, new int[] { 6 }));

        // The 4-argument registerObject refuses a name in use, like the 2-argument one.
        assertEquals(-1, amb.registerObject("b1", ch, new int[] { ah }, new int[] { 6 }));
        assertTrue(amb.getErrorMessage().contains("already registered"));
        assertEquals(-1, amb.registerObject("b1", ch));
        assertEquals(0, amb.resignFederate());
    }
}
