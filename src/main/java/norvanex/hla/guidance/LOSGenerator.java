package norvanex.hla.guidance;

import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.UIManager;

import norvanex.hla.guidance.gui.WayPointPanel;

/**
    Represents the Generator for LOS Path Tracking
*/
public class LOSGenerator extends TrajectoryGenerator {

    /** The x- and y- position of the L point (lookahead distance).
    */
    private double[] losPos = new double[2];
    

    /**
    * Constructor
    * 
    * @param table the WayPointTable
    * @param timestep the timetep used as timebase
    * @param aLimL the max acceleration in forward direction x
    * @param aLimT the max acceleration in transverse direction y
    */
    public LOSGenerator(WayPointTable table, double timestep, double aLimL, double aLimT) {
        super(table, timestep, aLimL, aLimT);
    }

    /**
     * Calculates the trajectory timestep
     */
    @Override
    public void calculateTrajectory() {

        // Once arrived, every call returns at once and leaves the snapped position and the zeroed
        // refVel as they are.
        if(lastWayPointReached)
            return; //to avoid looping the route

        WayPoint from = table.getCurrent();
        // Needs a next waypoint; the thread runs this only when the table holds more than one.
        WayPoint to = table.getNext(from);

        //Vector FT
        double[] vecFT = new double[]
        {to.X - from.X,
        to.Y - from.Y};
        double distFT = Math.sqrt(vecFT[0] * vecFT[0] + vecFT[1] * vecFT[1]);

        //VectorFRef
        double[] vecFRef = new double[]
        {refPos[0] - from.X,
        refPos[1] - from.Y};
        double distFRef = Math.sqrt(vecFRef[0] * vecFRef[0] + vecFRef[1] * vecFRef[1]);

        //VetorRefT
        double[] vecRefT = new double[]
        {to.X - refPos[0],
        to.Y - refPos[1]};
        double distRefT = Math.sqrt(vecRefT[0] * vecRefT[0] + vecRefT[1] * vecRefT[1]);

        //Angle beta = angle between vectorFRef and FT
        double dot = vecFRef[0] * vecFT[0] + vecFRef[1] * vecFT[1];
        double cosa = 0;

        // When dot is 0 (refPos at `from`, or square to the leg), cosa stays 0. This avoids 0/0
        // when distFRef is 0 and removes the projection term.
        if(dot!=0)
        cosa = dot / (distFT * distFRef);

        //position of intersection of LOS with path
        double[] pL = new double[2];
        double Lp = from.getLoslen();

        // distFRef*cosa is the along-track distance of refPos from `from`, and the LOS point lies
        // Lp further along the leg. Example: from (0,0), to (100,0), refPos (30,5), Lp 20 gives pL
        // (50,0).
        pL[0] = from.X + vecFT[0]/distFT * (distFRef * cosa + Lp);
        pL[1] = from.Y + vecFT[1]/distFT * (distFRef * cosa + Lp);

        this.losPos[0] = pL[0];
        this.losPos[1] = pL[1];

        //desired yaw angle
        double psi = (Math.atan2(pL[1] - refPos[1], pL[0] - refPos[0]));

        //check if wp is reached
        if(distRefT < to.getRadius()) {

            //set next WP as current
            if(table.getNext(to) != null) {

                // This switches the leg only for the next call. The current step still steers with
                // psi from the old leg.
                table.setCurrent(to);
                from.setLocked(false);
                to.setLocked(true);
            } else {
                //look directly against last WP
                psi = (Math.atan2(to.Y - refPos[1], to.X - refPos[0]));

                // On the final leg inside the radius, the LOS point becomes the waypoint itself.
                this.losPos[0] = to.X;
                this.losPos[1] = to.Y;

                to.setLocked(true);
            }
        }

        double acc; //Acceleration
        if(table.getHeadingType()==2) {
            // With heading type 2 the yaw is held, so acceleration mixes the surge and sway limits
            // by the angle between travel and heading. At 90° acc equals aLimT.
            double ax = aLimL * Math.cos(psi-refPos[5]);
            double ay = aLimT * Math.sin(psi-refPos[5]);
            acc = Math.sqrt(ax*ax+ay*ay);
        } else {
           acc = aLimL;
        }

        //speedcommand is current reference speed
        double speed_ref = from.getSpeed();
        // Uses the current speed, not the command. Example: speed 2, acc 0.02 gives a braking
        // distance of 100.
        double brakeLength = Math.abs(speed*speed/(2*acc));

        //calculate distance lacc to final waypoint
        double lacc = Point.distance(refPos[0], refPos[1], to.X, to.Y);

        // Speed is commanded to zero only on the final leg, once it lies within braking distance.
        if(table.getNext(to)==null && lacc <  brakeLength)
            speed_ref = 0;

        updateSpeedReference(speed_ref, acc);

        //check if last wp is reached
        double minDistance = 1.1*speed*timestep;

        // The arrival threshold is 1.1 steps of travel, so the reference cannot step past the
        // final waypoint. Example: speed 1, timestep 0.5 gives 0.55. On arrival the position snaps
        // onto the waypoint.
        if(table.getNext(to)==null && lacc < minDistance) {
            lastWayPointReached = true;

            to.setLocked(false);

            //reset ref_vel
            for(int i=0;i<refVel.length;i++) {
                refVel[i] = 0;
            }

            refPos[0] = to.X;
            refPos[1] = to.Y;

            return;
        }

        // The step is taken in the earth frame along psi, whatever the heading type.
        double speedx = speed * Math.cos(psi);
        double speedy = speed * Math.sin(psi);

        double xr = speedx * timestep;
        double yr = speedy*timestep;
        refPos[0] += xr;
        refPos[1] += yr;

        if(table.getHeadingType()==2) {

            // Heading type 2 takes yaw from the waypoint heading in degrees. Body velocity is the
            // travel direction rotated into the body frame, which gives sway when yaw differs from
            // psi.
            refPos[5] = (Math.PI / 180) * from.getHeading(); //convert DEG 2 RAD
            refVel[0] = speed*Math.cos(refPos[5]-psi);
            refVel[1] = -speed*Math.sin(refPos[5]-psi);
            refVel[5] = 0;

        } else {
         // Otherwise yaw follows the travel direction, and all speed is surge.
         refPos[5] = psi;
         refVel[0] = speed;
         refVel[1] = 0;
         refVel[5] = 0;
        }
    }
    
    public static void main(String[] args) throws Exception {
        
        try {
            UIManager.setLookAndFeel(
                UIManager.getSystemLookAndFeelClassName());
         }
         catch (Exception ex) {
             ex.printStackTrace();
         }
        
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); 
        frame.setSize(700,700);
        
        WayPointTable table = WayPointPanel.getWayPointTable("test.xml");
        WayPointPanel p = new WayPointPanel(table, true);
        frame.getContentPane().add(p);
        
        frame.setVisible(true);
        
        double accX = 0.02;
        double accY = 0.01;
        
        for(int i = 0; i <10; i++) {
                      
            // A new generator for each run, because the constructor resets the table to the first
            // waypoint.
            TrajectoryGenerator gen = new LOSGenerator(table, 0.5, accX, accY);
            while(!gen.isLastWayPointReached()) {
                
                gen.calculateTrajectory();
                                    
                double[] refpos = gen.getRefPos();            
                double[] refvel = gen.getRefVelLocal();
                
                p.setRefPos(refpos);
                p.setRefVel(refvel);
                
                double[] bodyPos = refpos.clone();
                
                p.setBodyPos(bodyPos);
                p.setBodyVel(refvel);
                
                Thread.sleep(5); //speed the view
            } 
            
            Thread.sleep(3000);
        }
        
    }

    /**
     * @return the losPos
     */
    public double[] getLosPos() {
        // Returns the internal array itself, not a copy like getRefPos.
        return losPos;
    }
}
