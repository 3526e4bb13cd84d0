/*
 * Joins an HLAAmbassador_Dummy to a federation logging into the temp folder, then checks
 * discoverObjects for four MOP classes. For each class it publishes and subscribes, registers one
 * object, initialises every attribute with three elements, and checks that discovery returns that
 * one object with every attribute at length three.
 */
package norvanex.hla.fom;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import norvanex.hla.HLAAmbassador_Dummy;

/** Discovery hands each attribute's live array to the instance. */
class MOPClassMetaTest {

    @TempDir
    Path dir;

    @Test
    void discoveryFillsEveryAttributeOfEachClass() throws Exception {
        HLAAmbassador_Dummy amb = new HLAAmbassador_Dummy();
        amb.joinFederation(dir.resolve("a.ldat").toString(), "Fed", 1, 0.1);
        for (MOPClassMeta meta : Arrays.asList(MOPReferencePoint.getInstance(), MOPSlenderSystem2.getInstance(),
                MOPBody.getInstance(), MOPControllableConnection.getInstance())) {
            meta.publishAndSubscribe(amb);
            int oh = amb.registerObject(meta.getClass().getSimpleName() + "1", meta.classHandle());
            // One count per attribute handle, all set to 3, which are the lengths that the
            // discovered instance must report.
            int[] nelems = new int[meta.attributeHandles.length];
            Arrays.fill(nelems, 3);
            assertEquals(0, amb.initializeObjectAttributes(oh, meta.attributeHandles, nelems));

            List<? extends MOPInstance> objects = meta.discoverObjects(amb);
            assertEquals(1, objects.size());
            MOPInstance obj = objects.get(0);
            assertEquals(meta.attributeHandles.length, obj.getAttributeNames().size(), obj.objectName);
            for (String name : obj.getAttributeNames()) {
                assertEquals(3, obj.getAttributeArrayLength(name), name);
            }
        }
        // A second discovery on the reference point class still gives its single object, now with
        // position set and cInfo three long, matching the 3 of nelems.
        MOPReferencePointInstance point = (MOPReferencePointInstance) MOPReferencePoint.getInstance()
                .discoverObjects(amb).get(0);
        assertNotNull(point.position);
        assertEquals(3, point.cInfo.length);
        amb.resignFederate();
    }
}
