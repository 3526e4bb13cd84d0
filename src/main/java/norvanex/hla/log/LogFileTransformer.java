/*
 * Copies an ldat log file to a new file and shifts every attribute flagged as an XY position by dx
 * and dy in that copy. The copy is reopened read-write through LogFileReader. generateTransformers
 * walks objects and attributes in the reader's byte layout order, recording where each XY
 * attribute sits in the initial block and in every time-step block. transformXY then positions the
 * reader at each block and passes the shared RandomAccessFile to every XYTransformer. The
 * constructor runs these steps in order and closes the reader in a finally block.
 */
package norvanex.hla.log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import norvanex.utility.io.FileCopy;

/**
 * Transform items in logfile so that visualization X and Y is ok
 *
 */
public class LogFileTransformer {

    
    private LogFileReader lfReader;
    private ArrayList staticTransformes = new ArrayList();
    private ArrayList dynamicTransformers = new ArrayList();
    boolean verbose;
    
    
    /**
     * The source is copied first, so only the copy is changed. generateTransformers must run
     * before transformXY, because transformXY only applies the transformers that the lists already
     * hold.
     */
    public LogFileTransformer(File srcFile, double dx, double dy, boolean verbose) throws IOException {
        System.out.println("\nTransforming file: '" + srcFile.getAbsolutePath() + "'...\n"
                    + "dx = " + dx + "  dy = " + dy + "\n");
        this.verbose=verbose;
        long startTime = System.currentTimeMillis();
        File resFile = copyLogFile(srcFile, dx, dy);
        lfReader = new LogFileReader(resFile.getAbsolutePath(), true);
        try {
            generateTransformers();
            if(verbose) {
                printObjectAttributeInfo();            
            }
            transformXY(dx, dy);
        } finally {
            lfReader.close();
        }
        long endTime = System.currentTimeMillis();
        System.out.println("Transformation completed\n" + "new logfile: '" 
                + resFile.getAbsolutePath() + "'");
        System.out.println("Time: " + (endTime-startTime)/(1e3));
    }

    
    private void generateTransformers() {
        LogItems.Obj[] objs = lfReader.getObjects();
        // statOffset adds up every attribute, as dataTotal does in LogFileReader, while dynOffset
        // adds up only non-static attributes, as dataTSTotal does. For example, a static 24-byte
        // attribute followed by a 48-byte dynamic XY attribute gives static offset 24 and dynamic
        // offset 0.
        int statOffset = 0;
        int dynOffset = 0;
        for (int iobj = 0; iobj < objs.length; iobj++) {
            LogItems.Attr[] attrs = objs[iobj].getAttributes();
            int[] nbytes = objs[iobj].getNElems();
            for (int iatr = 0; iatr < attrs.length; iatr++){
                LogItems.Attr attribute = attrs[iatr];
                String name = objs[iobj].getID() + ":" + 
                    objs[iobj].getCls().getID() + "::" + 
                    attribute.getID();
                if (attribute.isXYPos) {
                    // For example, a 48-byte attribute gives 6 doubles.
                    int ndouble =  nbytes[iatr] / 8; // bytes per double
                    XYTransformer staticTransformer = new XYTransformer(name,
                            statOffset, attribute.getXYIndex(),
                            attribute.isXYMulti, ndouble, attribute.getXYStride());
                    staticTransformes.add(staticTransformer);
                } 
                // statOffset grows for every attribute, XY or not, so later offsets stay aligned
                // with the file layout.
                statOffset += nbytes[iatr];
                if (!attrs[iatr].isStaticUpdate()) {
                    if (attribute.isXYPos) {
                        int ndouble =  nbytes[iatr] / 8;
                        XYTransformer dynamicTransformer = new XYTransformer(name,
                                dynOffset, attribute.getXYIndex(),
                                attribute.isXYMulti, ndouble, attribute.getXYStride());
                        dynamicTransformers.add(dynamicTransformer);
                    }
                    dynOffset += nbytes[iatr];
                }
            }
        }
    }
 
    
    private void transformXY(double dx, double dy) throws IOException {
        if(verbose) System.out.println("Transforming file...");
        int nstep = ((int) lfReader.getNStep());
        // The read-write reader opens a RandomAccessFile seeked to the start of the initial block,
        // so the file pointer below is that block's start.
        lfReader.getInitialStream();
        RandomAccessFile raf = lfReader.getFile();
        long stepOffset = raf.getFilePointer();
        //transform static data (initial stream)
        for (int itr = 0; itr < staticTransformes.size(); itr++) {
            XYTransformer xyt = (XYTransformer) staticTransformes.get(itr);
            xyt.transform(stepOffset, dx, dy, raf);
        }
        //transform dynamic data (rest of logfile)
        for (int istep = 1; istep <= nstep; istep++) {
            // In read-write mode, getTS reads the step block and seeks back to its start, stream +
            // dataTotal + dataTSTotal*(istep-1). The loop runs from 1 to nstep inclusive.
            lfReader.getTS(istep);
            stepOffset = raf.getFilePointer();
            //transform dyn data
            for (int itr = 0; itr < dynamicTransformers.size(); itr++) {
                XYTransformer xyt = (XYTransformer) dynamicTransformers.get(itr);
                xyt.transform(stepOffset, dx, dy, raf);
            }
        }
        if(verbose) System.out.println("done\n");
    }

    
    private File copyLogFile(File srcFile, double dx, double dy) throws IOException {
        if (!srcFile.canRead()) {
            throw new IOException("Unable to read logfile: "
                    + srcFile.getAbsolutePath());
        }
        String srcName = srcFile.getAbsolutePath();
        // The path must contain a dot, or substring is given -1 and throws.
        String prefix = srcName.substring(0, srcName.lastIndexOf('.'));
        // For example, dx=100.0 and dy=100.0 turn name.ldat into name_dx100.0_dy100.0.ldat.
        File resFile = new File(prefix + "_dx" + round2(dx) + 
                "_dy" + round2(dy) + ".ldat");
        if(verbose) System.out.println("Copying file...");
        FileCopy.copyFile(srcFile, resFile);
        if(verbose) System.out.println("done\n");
        return resFile;
    }

    
    private void printObjectAttributeInfo() {
        System.out.println("Attributes to be transformed ('objectName:className::attributeName'): ");
        // Only static transformers are listed. Every XY attribute gets one, so this covers all
        // transformed attributes.
        for (int itr = 0; itr < staticTransformes.size(); itr++) {
            XYTransformer xyt = (XYTransformer) staticTransformes.get(itr);
            System.out.println("  " + xyt.getName());
        }
        System.out.println();
    }
    
    
    /**
     * Rounds to two decimals, for example 1.236 becomes round(123.6)=124, giving 1.24.
     */
    private double round2(double val) {
        return Math.round(val*100) / 100.0;
    }
    
    
    public static void main(String[] args) throws IOException {
        new LogFileTransformer(
                new File("C:/ExampleCorp/MopSim/Simulations/Wave/case1/simo/vis-wave.ldat"),
                100.0, 100.0, true);
    }
    
}
