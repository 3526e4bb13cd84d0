/*
 * Wraps a native haptic device. initialize loads two native libraries and starts the device. After
 * that, getData, getButtonData and the setter methods call straight into native code until disable
 * is called. main is a console loop that prints the device vector every 100 ms and only stops when
 * the process is killed.
 */
package norvanex.utility.haptic;

public class HapticWrapper {

    private static void loadLib() throws Exception{
        try {
            // The error message names hd as a library that haptic depends on, so hd is loaded
            // first. If either load fails, the UnsatisfiedLinkError is rethrown as a checked
            // Exception with setup hints.
            System.loadLibrary("hd");
            System.loadLibrary("haptic");
        }catch (UnsatisfiedLinkError ule){
            throw new Exception("haptic.dll or dependent libraries not found for haptic device\ncheck if haptic.dll is inluded in Mopsim\\lib, and that hd.dll is reachable through system path");
        }
    }

    public void initialize() throws Exception {
        loadLib();
        // A status of -1 is the only value treated as failure. The three-element array is passed
        // in unfilled.
        int status = InitHaptic(new double[3]);
        if (status == -1) {
            throw new Exception("Haptic could not be initialized.\n remove this option from the configuration file if this device is not supported.");
        }
    }
    
    public double[] getData(){
        double out[] = GetVector();
        return out;
    }
    
    public void disable(){
        DisableHaptic();
    }

    private native double[] GetVector();

    private native int InitHaptic(double[] emptyArray);

    private native void DisableHaptic();
    private native int[] getButtons();
    public int[] getButtonData(){
        int[] buttons = getButtons();
        // Returns a copy, so a caller can change it without altering the array returned by native
        // code.
        return buttons.clone();
    }

    public native void setTorque(int axis, long nominalCurrent);

    public native void setPosVel(int reflect, double[] posVel);

    public native void setConstraints(int axis, double min, double max, double stiffness, double damping);

    public static void main(String[] args){

        HapticWrapper hwInst = new HapticWrapper();
        
        try{
            hwInst.initialize();
        }catch(Exception e){
            e.printStackTrace();
            System.exit(-1);
        }

        while (true) {
            double data[] = hwInst.getData();
            for (int i =0; i< data.length;i++){
                // Each element is passed through Math.toDegrees, so the values are read as
                // radians.
                System.out.print(Math.toDegrees(data[i])+" ");
            }
            System.out.println("");
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
