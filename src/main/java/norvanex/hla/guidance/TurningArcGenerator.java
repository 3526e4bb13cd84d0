package norvanex.hla.guidance;

import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.UIManager;

import norvanex.hla.guidance.gui.WayPointPanel;

/**
 * Steps a reference point along straight legs between way points and joins each pair of legs with
 * a circular arc whose radius comes from the corner way point. Each call to calculateTrajectory
 * advances the reference by one timestep.
 */
public class TurningArcGenerator extends TrajectoryGenerator{

    @SuppressWarnings("deprecation")
    public TurningArcGenerator( WayPointTable table , double timestep,
                          double aLimL, double aLimT) {
        super(table, timestep, aLimL, aLimT);
    }
    /**
     * turning stays true from the first arc step until the whole corner is done, so the arc is
     * finished even after lacc grows past r again.
     */
    boolean turning=false;
    /**
     * theta is the turn angle built up so far on the current corner. It is reset to 0 when the
     * corner ends.
     */
    private double theta;
    /**
     * dS is the distance travelled along the current leg, measured from wp0.
     */
    double dS=0;

    /**
     * Returns without changing anything once the last way point has been reached, or when fewer
     * than two way points exist. The way points in use are locked, and wp0 is unlocked when its
     * corner ends or the route ends.
     */
    public void calculateTrajectory() {
        if(lastWayPointReached) return;

        // setup waypoints for current and next leg
        WayPoint 
            wp0=table.getCurrent(), 
            wp1=table.getNext(wp0), 
            wp2;
        if(wp1 == null) return;     // number of way points less than 2
        wp0.setLocked(true);
        wp1.setLocked(true);
        wp2=table.getNext(wp1);        

        // compute instanteneous maximum acceleration
        // first need angle of path 0->1
        double psi0=Math.atan2( wp1.Y-wp0.Y, wp1.X-wp0.X);
        double acc; 
        // For heading type 2 the acceleration limit lies on an ellipse with axes aLimL and aLimT.
        // It is evaluated at the angle between the path direction and the reference heading.
        if(table.getHeadingType()==2) {
            double accx = aLimL *Math.cos(psi0 + theta - refPos[5]);
            double accy = aLimT *Math.sin(psi0 + theta - refPos[5]);
            acc=Math.sqrt(accx*accx + accy*accy);
        } else {
            acc=aLimL;
        }
        // see if we need to stop now
        double speed_ref=wp0.getSpeed();
        double lacc = Point.distance(refPos[0], refPos[1], wp1.X, wp1.Y);
        // Braking distance is v²/(2a); for example, speed 2 and acc 0.02 give 100 m. The speed is
        // only driven to zero on the final leg.
        double brakeLength = Math.abs(speed*speed/(2*acc));
        if(wp2==null && lacc < brakeLength) {
            speed_ref=0;
        }
        // set refernce speed and accelration
        updateSpeedReference(speed_ref, acc);

        // psi1 is the turn at wp1 relative to leg 0->1. It stays 0 on the final leg.
        double psi1=0;
        if(wp2 != null) {
            wp2.setLocked(true);
            psi1=Math.atan2(wp2.Y-wp1.Y, wp2.X-wp1.X)-psi0;
        }
        // For a 90 degree turn (psi1 = pi/2), angle = pi/4 and tan(angle) = 1, so r equals the
        // corner radius.
        double angle = (Math.PI - psi1)/2;
        // wrap psi1 angle to [-pi, pi]
        if(Math.abs(psi1) > Math.PI) {
            psi1 -= signum(psi1) * 2.0 * Math.PI; 
        }
        // turning radius given by the corner way point
        double R=signum(Math.tan(angle)) * wp1.getRadius();

        // compute distance from wp between stright and turn
        double r= Math.abs(R / Math.tan(angle));
        // reset r if its less than 1 m
        if(r<1) {
            // For example, speed 2 and timestep 0.5 give r = 1.1 m, a little more than one step.
            r= 1.1*speed*timestep; // set to speed * dt * 1.1
        }

        // stop when the last way point is within about one step
        if(wp2 == null && lacc < 1.1*speed*timestep) {
            lastWayPointReached=true;
            wp0.setLocked(false); // last way point reached, unlock wp0
            for(int i=0;i<refVel.length; i++) refVel[i]=0;
            refPos[0]=wp1.X;
            refPos[1]=wp1.Y;
            return;
        }

        if( lacc > r && !turning) {
            // straight line motion
            dS = dS + speed*timestep;
            double dSX=dS*Math.cos(psi0);
            double dSY=dS*Math.sin(psi0);
            refPos[0]=wp0.X + dSX;
            refPos[1]=wp0.Y + dSY;
            if(table.getHeadingType()==2) {
                // The way point heading is in degrees. The velocity is given relative to that
                // fixed heading.
                refPos[5]=Math.PI/180 * wp0.getHeading();
                refVel[0]=speed*Math.cos(refPos[5] - psi0);
                refVel[1]=-speed*Math.sin(refPos[5] - psi0);
                refVel[5]=0;
            } else {
                refPos[5]=psi0;
                refVel[0]=speed;
                refVel[1]=0;
                refVel[5]=0;
            }
        } else {
            // turning motion
            turning=true;
            double th_d = speed/R;
            double dt = timestep;
            double dtheta = th_d * dt;
            theta=theta + dtheta;
            // Once the turn passes psi1, wp1 becomes the current way point. This call leaves
            // refPos and refVel unchanged.
            if( Math.abs(theta) > Math.abs(psi1)) {
                // done with this leg
                dS = r;  // set moved length in straight to offset
                theta=0; // clear theta
                wp0.setLocked(false); // when we have finnished turning we can unlock wp0
                wp0=wp1;
                table.setCurrent(wp0);// setup new corner way point
                turning=false;
                return;
            } else {
                // continue turn
                double speedx = speed*Math.cos(dtheta);  // reference speed in path coordinates
                double speedy = -speed*Math.sin(dtheta);
                double xr     = speedx*dt;               // reference position
                double yr     = speedy*dt;
                double dX=xr*Math.cos(psi0 + theta) - yr*Math.sin(psi0 + theta); // rotate to NED
                double dY=xr*Math.sin(psi0 + theta) + yr*Math.cos(psi0 + theta);
                refPos[0]  += dX;      // update reference position
                refPos[1]  += dY;
                if(table.getHeadingType()==2) {
                    refPos[5]=Math.PI/180 * wp0.getHeading();
                    double relHeading = -psi0  -theta + refPos[5];
                    refVel[0] = speed*Math.cos(relHeading);                    
                    refVel[1] = -speed*Math.sin(relHeading);
                    refVel[5] = 0;
                } else {
                    refPos[5]=psi0 + theta; // update reference heading
                    refVel[0]=speed;
                    refVel[1]=0;
                    refVel[5]=th_d;
                }
            }
        }
    }
    
    
    public boolean isLastWayPointReached() {
        return lastWayPointReached;
    }

    /**
     * Demo that drives the generator ten times over the way points in test.xml. The body is drawn
     * 40 m ahead in X.
     */
    public static void main(String[] args) throws Exception {
        try {
            UIManager.setLookAndFeel(
                UIManager.getSystemLookAndFeelClassName());
        } catch(Exception ex) {
            ex.printStackTrace();
        }        
        
        final JFrame frame=new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(700, 700);
        WayPointTable table = WayPointPanel.getWayPointTable("test.xml");
        final WayPointPanel p = new WayPointPanel(table, true);
        frame.getContentPane().add( p );
        frame.setVisible(true);
        double accX=0.02;
        double accY=0.01;
        for(int i=0;i<10;i++) {
            TrajectoryGenerator gen = 
                new TurningArcGenerator(table, 0.5, accX, accY);
            while(!gen.isLastWayPointReached()) {
                gen.calculateTrajectory();
                double[] refpos=gen.getRefPos();
                double[] refvel=gen.getRefVelLocal();
                p.setRefPos(refpos);
                p.setRefVel(refvel);
                double[] bodyPos = refpos.clone();
                bodyPos[0]+=40;
                p.setBodyPos(bodyPos);
                p.setBodyVel(refvel);
                Thread.sleep(10);
            }
            Thread.sleep(3000);
        }
    }
}
