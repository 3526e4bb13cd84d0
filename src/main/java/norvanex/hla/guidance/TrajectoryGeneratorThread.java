/*
 * Runs a trajectory generator on its own thread and feeds its output to a WayPointPanel. The
 * constructor picks the generator from the table mode. run steps the generator through each
 * pending route while a simulated body copies the reference, and cleanUP resets the panel and the
 * way points afterwards.
 */
package norvanex.hla.guidance;

import norvanex.hla.guidance.gui.WayPointPanel;

public class TrajectoryGeneratorThread extends Thread {
	TrajectoryGenerator generator;
        private WayPointPanel panel;
        private WayPointTable table;
	
	public TrajectoryGeneratorThread(WayPointPanel panel, WayPointTable table, double accX, double accY) {
        this.panel = panel;
		this.table = table;
		// Mode 0 selects TurningArcGenerator and mode 1 selects LOSGenerator, both with a timestep
		// of 0.5; no other mode assigns generator, and run relies on it being set.
		if(table.getMode()==0) {
			generator = new TurningArcGenerator(table, 0.5, accX, accY);
		} else if (table.getMode()==1) {
			generator = new LOSGenerator(table, 0.5, accX, accY);
		}
	}
	
	@Override
	public void run() {
		
                generator.setBodyPos(generator.getRefPos()); // start without error
		
		// Polls once a second forever. A finished generator stays finished, so later passes do no
		// further guidance and leave online cleared.
		while(true) {
                    
                    // A table with fewer than two way points is skipped and checked again on the
                    // next poll.
                    if(table.getNumWayPoints()>1 && !generator.isLastWayPointReached()) {
                        
                        panel.online = true;
                        
                        while(!generator.isLastWayPointReached()) {

                                generator.calculateTrajectory();

                                double[] refpos = generator.getRefPos();            
                                double[] refvel = generator.getRefVelLocal();

                                // simulating a body, i.e. the body follows the reference
                                panel.setRefPos(refpos);
                                panel.setRefVel(refvel);

                                // A separate copy is passed as the body position, so the body
                                // matches the reference exactly.
                                double[] bodyPos = refpos.clone();
                                generator.setBodyPos(bodyPos);

                                panel.setBodyPos(bodyPos);
                                panel.setBodyVel(refvel);

                           
                                try {
                                    // Each step advances the reference by the 0.5 timestep, while
                                    // the thread pauses only 10 ms between steps; an interrupt is
                                    // printed and stepping continues.
                                    sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                        } 
                        cleanUP(); // route done: clear online, unlock the way points
                    }

                    try {
                       sleep(1000);
                    } catch (InterruptedException e) {
                    }
        }			
	}
	
	public void cleanUP() {
        
        panel.online = false;
		
		// Unlocks every way point, including those locked by the generator while it tracked the
		// route.
		for (int i = 0; i < table.getNumWayPoints(); i++) {	
			WayPoint waypoint = table.get(i);
            waypoint.setLocked(false);
		}
		
		panel.repaint();
	}

	public TrajectoryGenerator getGenerator() {
		return generator;
	}

}
