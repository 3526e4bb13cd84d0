package norvanex.hla.portico;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

import standin.rti.RtiServer;

class HLAAmbassador1516Test {

	@Test
	void eachSyncPointRegistrationWaitsForItsOwnAnswerAndStatusStaysWithItsLabel() throws Exception {
		try (RtiServer server = new RtiServer(0)) {
			System.setProperty("rti.port", Integer.toString(server.start()));
			HLAAmbassador1516 ambassador = HLAAmbassador1516.getInstance();
			String fom = new File("src/main/resources/fom/MOP.xml").getPath();
			assertEquals(0, ambassador.createAndJoinFederation("localhost", 0, "Sync", "S", fom, 1.0));
			assertEquals(0, ambassador.registerFederationSynchronizationPoint("P1"));
			assertEquals(-1, ambassador.registerFederationSynchronizationPoint("P1"));
			assertEquals(0, ambassador.registerFederationSynchronizationPoint("P2"));
			assertEquals(0, ambassador.synchronizationPointAchieved("P1"));
			assertEquals(0, ambassador.isSynchronizationPointAchieved("P2"));
			assertEquals(0, ambassador.synchronizationPointAchieved("P2"));
			assertEquals(0, ambassador.resignFederate());
		} finally {
			System.clearProperty("rti.port");
		}
	}
}
