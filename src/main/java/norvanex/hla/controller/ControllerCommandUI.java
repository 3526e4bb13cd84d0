/*
 * Runs a console command loop that reads lines from standard input, dispatches them by prefix to
 * handlers for bodies, winches and winch groups, and passes the collected values to a
 * ControlInterpreter. The constructor creates the interpreter and blocks on a shared monitor until
 * it is notified, then rethrows any startup error, so showCommandPrompt only starts after that.
 * Each body, winch and group action handler takes an optional number after the first space. When
 * that number is missing or 0 it lists the items and asks for one, reads further values with
 * prompts that fall back to defaults on an empty line, and prints any exception instead of leaving
 * the loop. All console input goes through one reader that is created on first use.
 */
package norvanex.hla.controller;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Arrays;

/**
* A basic text prompt ui for controlling bodies, winches and winch groups
*/
public class ControllerCommandUI{
   
    //interpreter initiating simulation
    protected ControlInterpreter _interpreter;
        
    //reader to get stuff from commandprompt
    protected BufferedReader reader;
    
    //controls ending of this ui
    protected boolean _finished;
    
    //block thread until simulation is init
    protected Object _synchronizedMonitor = new Object();
    
    /**
     * Builds the interpreter and returns only after the monitor has been notified and no startup
     * error was reported; a reported error is thrown to the caller as the exception object itself.
     */
    public ControllerCommandUI(String xmlFile) throws Exception{
        // The lock is taken before the interpreter is created, and wait is called while it is
        // still held, so a notify on this monitor cannot be handled until this thread is waiting.
        synchronized(_synchronizedMonitor)
        {
            // The interpreter is given the monitor and this UI; wait releases the lock while
            // blocked and holds it again before returning.
            _interpreter = new ControlInterpreter(xmlFile, 
                                                  _synchronizedMonitor,
                                                  this);
            //wait for init to finish
            _synchronizedMonitor.wait(); 
        }
        // Checked only after the wait, so an error that the interpreter recorded during startup
        // stops construction and never reaches the prompt loop.
        if(_interpreter.getStartupError()!=null) throw _interpreter.getStartupError();
    }

    //ends the application
    public void endSimulation(){
        // Waits one second before printing and ending the JVM with status 0; an interrupt only
        // cuts the pause short.
        try{ Thread.sleep(1000); }catch(InterruptedException err){}
        println("\nGOODBYE");
        System.exit(0);
    }
    
//Text UI methods...
    
    protected void showCommandPrompt(){
        // Pauses two seconds before the first prompt is shown; an interrupt cuts the pause short
        // and is otherwise ignored.
        try{ Thread.sleep(2000); }catch(InterruptedException err){}
 
        //start command loop
        do{
            // print instead of println, so the typed command appears on the same line as the
            // prompt.
            System.out.print("\nOPCON>  ");
            try{
                // Any exception from reading or handling is dropped without output and the loop
                // prompts again. QUIT, EXIT or the end of the input set _finished.
                String command = this.getReader().readLine();
                // readLine returns null at end of input, for example when stdin is piped and runs
                // out, which ends the loop instead of repeating the prompt.
                if(command == null) _finished = true;
                else this.handleCommand(command);
            }catch(Exception err){}
        }while(!_finished);
        
        println("\nGOODBYE"); 
    }
    
    /**
     * Matches the trimmed, upper-cased line against the commands in this order; the untrimmed line
     * is what gets passed to each handler. Exact matches (BLST, WLST, HELP, QUIT, EXIT) must
     * precede the prefix tests that share their start, because "BLST" also begins with "BL".
     */
    protected void handleCommand(String command){      
        
        //body commands
        if(command.toUpperCase().trim().equalsIgnoreCase("BLST")){
            this.listBodies();
        }else if(command.toUpperCase().trim().startsWith("BL"))   {
            // Reached by any other line that starts with BL. For example "BLST 3" fails the exact
            // BLST match above and so rotates body 3 in local coordinates.
            this.rotateBodyLocalXY(command);
        }else if(command.toUpperCase().trim().startsWith("BG"))   {
            this.rotateBodyGlobalXY(command);
        }else if(command.toUpperCase().trim().startsWith("BVEL")) {
            this.moveBodyGlobalDir(command);
        }else if(command.toUpperCase().trim().startsWith("BSTOP")){
            this.stopBody(command);
            
        //winch commands
        }else if(command.toUpperCase().trim().equalsIgnoreCase("WLST")){
            this.listWinches();
        }else if(command.toUpperCase().trim().startsWith("WRUN")) {
            this.runWinch(command);
        }else if(command.toUpperCase().trim().startsWith("WSTOP")){
            this.stopWinch(command);

        //winchgroup commands
        }else if(command.toUpperCase().trim().startsWith("WGLST")){
            // A prefix test, so "WGLST 2" also lists every group; true makes the listing include
            // each group's winches.
            this.listWinchGroups(true);
        }else if(command.toUpperCase().trim().startsWith("WGRUN")) {
            this.runWinchGroup(command);
        }else if(command.toUpperCase().trim().startsWith("WGSPLIT")){
            this.runWinchGroupSplit(command);
        }else if(command.toUpperCase().trim().startsWith("WGDIFF")){
            this.runWinchGroupDiff(command);
        }else if(command.toUpperCase().trim().startsWith("WGSTOP")){
            this.stopWinchGroup(command);
                        
        }else if(command.toUpperCase().trim().equalsIgnoreCase("HELP")){
               // Prints the help text without ending the loop.
               this.println(ControllerCommandUI.COMMANDS); 
               
        }else if(command.toUpperCase().trim().equalsIgnoreCase("QUIT") ||
                 command.toUpperCase().trim().equalsIgnoreCase("EXIT")){
                 
            // Only sets the flag; the loop in showCommandPrompt checks it after this call returns
            // and prints the goodbye line.
            this._finished = true;
        }else if(command.trim().length() > 0){
            // Any unrecognised non-blank line shows the help text; blank or whitespace-only lines
            // are ignored.
            this.println(ControllerCommandUI.COMMANDS);
        }
    }
    
    /**
     * Prints one row per body from the interpreter, converting heading and rotation speed from
     * radians to degrees; an exception prints its text in place of the rest of the table.
     */
    protected void listBodies(){
        try{
          BodyInfo[] bodies = _interpreter.getBodyInfo();    
          println("\nbody\tid\t\tstatus\tx-pos\ty-pos\theading\tx-vel\ty-vel\trot-vel");
          println("-----------------------------------------------------------------------------------------------");
          for(int i=0; i<bodies.length; i++){
              StringBuffer id = new StringBuffer(bodies[i].getID());
              // Pads the id to 20 characters so the tab-separated columns line up; longer ids are
              // left as they are and push the row out of line. Status is padded to 8 characters
              // the same way.
              if(id.length()<20){
                char[] fill = new char[20-id.length()];
                Arrays.fill(fill,' ');
                id.append(fill);
              }
              StringBuffer status = new StringBuffer(bodies[i].getStatus());
              if(status.length()<8){
                char[] fill = new char[8-status.length()];
                Arrays.fill(fill,' ');
                status.append(fill);
              }
              // Index 0 and 1 of the position and velocity arrays are used as x and y, and index 5
              // as heading or rotation, which is shown in degrees.
              Object[] objs = new Object[]{
                new Integer(bodies[i].getIndex()),
                id.toString(),
                status.toString(),
                new Double(bodies[i].getRefPos()[0]),//x-pos
                new Double(bodies[i].getRefPos()[1]),//y-pos
                new Double(Math.toDegrees(bodies[i].getRefPos()[5])),//heading
                new Double(bodies[i].getRefVel()[0]),//x-vel
                new Double(bodies[i].getRefVel()[1]),//y-vel
                new Double(Math.toDegrees(bodies[i].getRefVel()[5]))};//rot-vel
              // The "#.##" pattern prints up to two decimals, so 3.14159 shows as 3.14 and 2.0 as
              // 2; "##" prints the index as an integer.
              println(MessageFormat.format("{0, number, ##}\t{1}\t{2}\t{3, number, #.##}\t{4, number, #.##}\t{5, number, #.##}\t{6, number, #.##}\t{7, number, #.##}\t{8, number, #.##}\t",objs));
          }
          println("-----------------------------------------------------------------------------------------------");
        }catch(Exception ex){
          println(ex.toString());
        }
    }
    
    /**
     * Sends a move that is relative to the body's own frame. Rotation, x and y have no defaults,
     * so an empty answer sends 0 for that value.
     */
    protected void rotateBodyLocalXY(String command){
        try{
            int body = this.findBody(command);
            // 0 means no usable number followed the command word, so the bodies are listed and the
            // user is asked for one.
            if(body==0){
                this.listBodies();
                body = this.showIntegerPrompt("\nbody           : ", null);
            }
            // The rotation is passed to the interpreter in degrees, as typed.
            double rot = this.showDoublePrompt("rotate(degrees): ", null);
            double x = this.showDoublePrompt("x(m)           : ", null);
            double y = this.showDoublePrompt("y(m)           : ", null);
            
            // Called only after all three prompts succeed; a value that cannot be parsed throws
            // before any command is sent.
            _interpreter.rotateBodyLocalXY(body, rot, x, y);
              
            println("\nCommand OK, and executing!!");  
        }catch(Exception ex){
           println("\n"+ex.toString());
        }
    }

    /**
     * Moves the body to a global pose. The current reference position is fetched first so each
     * prompt can offer it as the value used on an empty answer.
     */
    protected void rotateBodyGlobalXY(String command){
        try{
            int body = this.findBody(command);
            if(body==0){
                this.listBodies();
                body = this.showIntegerPrompt("\nbody            : ", null);
            }
            // Fetched after the body number is known; an unknown body makes this call fail, and
            // the error is printed by the catch below.
            double[] currentPos = _interpreter.getRefPos(body);
            // The stored heading is in radians and is offered in degrees. For example 1.5708 rad
            // appears as a default of about 90, and pressing Enter sends that degree value.
            double heading = this.showDoublePrompt("heading(degrees): ",new Double(Math.toDegrees(currentPos[5])));
            double x = this.showDoublePrompt("x(m)            : ", new Double(currentPos[0]));
            double y = this.showDoublePrompt("y(m)            : ", new Double(currentPos[1]));
            
            _interpreter.rotateBodyGlobalXY(body, heading, x, y);
              
            println("\nCommand OK, and executing!!");  
        }catch(Exception ex){
           println("\n"+ex.toString());
        }
    }
    
     
    /**
     * Starts the body moving in a global direction at a given speed. The direction defaults to the
     * current heading in degrees, and the speed defaults to 0 on an empty answer.
     */
    protected void moveBodyGlobalDir(String command){
        try{
            int body = this.findBody(command);
            if(body==0){
                this.listBodies();
                body = this.showIntegerPrompt("\nbody              : ", null);
            }
            double[] currentPos = _interpreter.getRefPos(body);
            double direction = this.showDoublePrompt("direction(degrees): ",new Double(Math.toDegrees(currentPos[5])));
            double speed = this.showDoublePrompt("speed    (m/s)    : ", null);
            
            // The third argument is always 0 here; only direction and speed come from the user.
            _interpreter.moveBodyGlobalDir(body, direction, 0, speed);

            println("\nCommand OK, and executing!!");  
        }catch(Exception ex){
           println("\n"+ex.toString());
        }
    }
 
   
    /**
     * Stops one body, asking for its number if the command did not supply one.
     */
    protected void stopBody(String command){
        try{
            int body = this.findBody(command);
            if(body==0){
                this.listBodies();
                body = this.showIntegerPrompt("\nbody      : ", null);
            }
            _interpreter.stopBody(body);
            
            println("\nCommand OK, and executing!!");  
        }catch(Exception ex){
           println("\n"+ex.toString());
        }
    }
 
    /**
     * Fetches every winch from the interpreter and prints them in the shared winch table format.
     */
    protected void listWinches(){
        try{
            winchInfo(_interpreter.getWinchInfo());
        }catch(Exception ex){
            println(ex.toString());
        }    
    }
    
    /**
     * Prints one table row per winch with its length and velocity rounded to two decimals. It is
     * shared by the full winch listing and by the listing of a single group's winches.
     */
    protected void winchInfo(SingleWinchInfo[] winches){
        try{
            println("\nwinch\tid\t\t\tstatus\t\tlength\tvelocity");
            println("----------------------------------------------------------------");
            for(int i=0; i<winches.length; i++){
                StringBuffer id = new StringBuffer(winches[i].getID());
              // Pads id to 20 and status to 8 characters, as in the body table, so the columns
              // line up.
              if(id.length()<20){
                char[] fill = new char[20-id.length()];
                Arrays.fill(fill,' ');
                id.append(fill);
              }
              StringBuffer status = new StringBuffer(winches[i].getStatus());
              if(status.length()<8){
                char[] fill = new char[8-status.length()];
                Arrays.fill(fill,' ');
                status.append(fill);
              }
              Object[] objs = new Object[]{
                new Integer(winches[i].getIndex()),
                id.toString(),
                status.toString(),
                new Double(winches[i].getCurrentWinchLength()),
                new Double(winches[i].getCurrentVelocity())};
              println(MessageFormat.format("{0, number, ##}\t{1}\t{2}\t{3, number, #.##}\t{4, number, #.##}",objs));
            }
            println("----------------------------------------------------------------");
        }catch(Exception ex){
            println(ex.toString());
        }    
    }
        
        
    /**
     * Runs one winch towards a target length at a given velocity; each empty answer sends 0.
     */
    protected void runWinch(String command){
        try{
            
            int winch = this.findWinch(command);
            if(winch==0){
                this.listWinches();
                winch = this.showIntegerPrompt("\nwinch        : ", null);
            }
            
            double length = this.showDoublePrompt("length(m)    : ", null);
            double velocity = this.showDoublePrompt("velocity(m/s): ", null);
            
            _interpreter.runWinch(winch, length, velocity);

            println("\nCommand OK, and executing!!");  
        }catch(Exception ex){
           println("\n"+ex.toString());
        }    
    }
    
    /**
     * Stops one winch, asking for its number if the command did not supply one.
     */
    protected void stopWinch(String command){
        try{
            int winch = this.findWinch(command);
            if(winch==0){
                this.listWinches();
                winch = this.showIntegerPrompt("\nwinch      : ", null);
            }
            _interpreter.stopWinch(winch);
            
            println("\nCommand OK, and executing!!");  
        }catch(Exception ex){
           println("\n"+ex.toString());
        }    
    }
    
    
    /**
     * With winches false it prints a single table of groups under one header and footer. With true
     * it prints each group under its own header, followed by that group's winch table, with a
     * blank line between groups.
     */
    protected void listWinchGroups(boolean winches){
        try{
            WinchGroupInfo[] winchGroups = _interpreter.listWinchGroups();
            if(!winches){
                println("\ngroup\tid\t\t\tstatus\t\t\twinches");
                println("----------------------------------------------------------------");
            }
            for(int i=0; i<winchGroups.length; i++){
                if(winches){
                    println("\ngroup\tid\t\t\tstatus\t\t\twinches");
                    println("----------------------------------------------------------------");
                }
                StringBuffer id = new StringBuffer(winchGroups[i].getID());
                if(id.length()<20){
                    char[] fill = new char[20-id.length()];
                    Arrays.fill(fill,' ');
                    id.append(fill);
                }
                StringBuffer status = new StringBuffer(winchGroups[i].getStatus());
                if(status.length()<8){
                    char[] fill = new char[8-status.length()];
                    Arrays.fill(fill,' ');
                    status.append(fill);
                }
                Object[] objs = new Object[]{
                    new Integer(winchGroups[i].getIndex()),
                    id.toString(),
                    status.toString(),
                    new Integer(winchGroups[i].getNrOfWinches())};
                println(MessageFormat.format("{0, number, ##}\t{1}\t{2}\t\t{3, number, ##}",objs));
                if(winches){
                    println("----------------------------------------------------------------");
                    // Builds a command string so findWinch parses the group's own number.
                    winchGroupInfo("winchinfo "+winchGroups[i].getIndex());
                }
                // The separator is skipped after the last group so the listing ends on the winch
                // table.
                if(i+1<winchGroups.length && winches){
                    println("\n");
                }
            }
            if(!winches) println("----------------------------------------------------------------");
        }catch(Exception ex){
            println(ex.toString());
        }
    }
    
    /**
     * Shows the winches of one group; the group number is read from the command text in the same
     * way as a winch number.
     */
    protected void winchGroupInfo(String command){
        try{
            int group = this.findWinch(command);
            if(group==0){
                this.listWinchGroups(false);
                group = this.showIntegerPrompt("\ngroup      : ", null);
            }
            winchInfo(_interpreter.winchGroupInfo(group));
            
        }catch(Exception ex){
            println("\n"+ex.toString());
        }
    }
    
    
    /**
     * Runs every winch in the group to the same length and velocity; each empty answer sends 0.
     */
    protected void runWinchGroup(String command){
        try{
            int winchGroup = this.findWinch(command);
            if(winchGroup==0){
                this.listWinchGroups(false);
                winchGroup = this.showIntegerPrompt("\nwinchGroup   : ", null);
            }
            
            double length = this.showDoublePrompt("length(m)    : ", null);
            double velocity = this.showDoublePrompt("velocity(m/s): ", null);
            
            _interpreter.runWinchGroup(winchGroup, length, velocity);
            
            println("\nCommand OK, and executing!!"); 
        }catch(Exception ex){
            println("\n"+ex.toString());
        }
    }
    
     /**
      * Asks for a separate length and velocity for each winch in the group. It writes them into
      * the info objects returned by the interpreter, then passes those objects back with the flag
      * false.
      */
     protected void runWinchGroupSplit(String command){
        try{
            int winchGroup = this.findWinch(command);
            if(winchGroup==0){
                this.listWinchGroups(false);
                winchGroup = this.showIntegerPrompt("\nwinchGroup   : ", null);
            }
            
            SingleWinchInfo[] winches = _interpreter.winchGroupInfo(winchGroup);
            // The blank line is printed only when there is at least one winch prompt to follow.
            if(winches.length>0)System.out.print("\n");
            
            for(int iw=0; iw<winches.length; iw++){
                println("You are operating on winch ->  '"+winches[iw].getID()+"'  (length=0, velocity=0 to skip winch)");
                double length = this.showDoublePrompt("length(m)    : ", null);
                double velocity = this.showDoublePrompt("velocity(m/s): ", null);
                // The typed values are stored on the returned objects themselves, which is how
                // they reach the interpreter in the call below.
                winches[iw].setWantedLength(length);
                winches[iw].setWantedVelocity(velocity);
                if(iw+1<winches.length) System.out.print("\n");
            }
            
            // Sent once after every winch has been answered; a parse error on any prompt throws
            // before anything is sent.
            _interpreter.runWinchGroup(winchGroup, winches, false);
            println("\nCommand OK, and executing!!");
            
        }catch(Exception ex){
            println("\n"+ex.toString());
        }
    }

    /**
     * Sets the first winch of the group as master and every other winch as a multiple of it, then
     * passes the objects with the flag true.
     */
    protected void runWinchGroupDiff(String command){
        try{
            int winchGroup = this.findWinch(command);
            if(winchGroup==0){
                this.listWinchGroups(false);
                winchGroup = this.showIntegerPrompt("\nwinchGroup   : ", null);
            }
            
            SingleWinchInfo[] winches = _interpreter.winchGroupInfo(winchGroup);
            // At least one winch is needed for a master. Otherwise the caught exception prints as
            // java.lang.IllegalArgumentException: Group '3' doesn't have any winches.
            if(winches.length < 1){
                throw new IllegalArgumentException("Group '"+winchGroup+"' doesn't have any winches");
            }
            
            System.out.print("\n");
            println("You are operating on winch ->  '"+winches[0].getID()+"'. This will be your Master Winch");
            double length = this.showDoublePrompt("length(m)    : ", null);
            double velocity = this.showDoublePrompt("velocity(m/s): ", null);
            // A velocity of 0, including an empty answer, is replaced by the master winch's
            // maximum velocity.
            if(velocity ==0 ) velocity = winches[0].getMaxVelocity();
            winches[0].setWantedLength(length);
            winches[0].setWantedVelocity(velocity);
            System.out.print("\n");
             
            for(int iw=1; iw<winches.length; iw++){
                println("You are operating on winch ->  '"+winches[iw].getID()+"'.");
                double factor = this.showDoublePrompt("factor       : ", null);
                // Each follower gets factor times the master's length and velocity. For example,
                // with master length 10, velocity 0 and a max velocity of 0.5, a factor of 2 gives
                // length 20 and velocity 1.0; an empty factor gives 0 for both.
                winches[iw].setWantedLength(factor*length);
                winches[iw].setWantedVelocity(factor*velocity);
                if(iw+1<winches.length) System.out.print("\n");
            }
            
            _interpreter.runWinchGroup(winchGroup, winches, true);
            println("\nCommand OK, and executing!!");
            
        }catch(Exception ex){
            println("\n"+ex.toString());
        }
    }

    
    /**
     * Stops every winch in the group, asking for the group number if the command did not supply
     * one.
     */
    protected void stopWinchGroup(String command){
        try{
            int winchGroup = this.findWinch(command);
            if(winchGroup==0){
                this.listWinchGroups(false);
                winchGroup = this.showIntegerPrompt("\nwinchGroup   : ", null);
            }
            
            _interpreter.stopWinchGroup(winchGroup);
            println("\nCommand OK, and executing!!"); 
        }catch(Exception ex){
            println("\n"+ex.toString());
        }
    }
    
    
    
 //helpers
    
    //get a body ID from command_line input
    protected int findBody(String command){
        // 0 is returned both when the parse fails and when the number typed is 0, so callers
        // cannot tell them apart and prompt in both cases.
        int body = 0;
        try{
            // Takes everything from the first space on. "BL 4" gives " 4" and then 4. With no
            // space, indexOf is -1 and substring throws, giving 0. Extra words such as "BL 4 5"
            // fail to parse and also give 0.
            body  = Integer.parseInt(command.substring(command.indexOf(' ')).trim()) ;
        }catch(Exception e){
            //NO_OP
        }
 
        return body;

    }

    //get a winch ID from command_line input
    protected int findWinch(String command){
        // Same parsing as findBody. It is also used for group numbers, because only the text after
        // the first space matters.
        int winch =  0;
        try{
            winch =  Integer.parseInt(command.substring(command.indexOf(' ')).trim());
        }catch(Exception e){
            //NO_OP
        }
        return winch;
    }
   
    /**
     * Prints the prompt without a newline and reads the answer from the shared reader; a
     * non-numeric answer throws NumberFormatException to the handler.
     */
    protected int showIntegerPrompt(String prompt, Integer currentVal) throws Exception{
        System.out.print(prompt);
        return this.getIntegerValue(this.getReader().readLine(), currentVal);
    }
    
    //get integer from command prompt or set correct default
    protected int getIntegerValue(String value, Integer currentVal){
        // The length is checked before trimming, so a line of only spaces is treated as a value
        // and reaches parseInt. End of input (null) throws here and is caught by the calling
        // handler.
        if(value.length()>0){
            return Integer.parseInt(value.trim());
        }else{
            // An empty line uses the supplied default, or 0 when there is none.
            if(currentVal!=null)return currentVal.intValue();
        }
        return 0;
    }
    
    /**
     * Works like the integer prompt but parses a double, so an answer such as "2.5" is accepted.
     */
    protected double showDoublePrompt(String prompt, Double currentVal) throws Exception{
        System.out.print(prompt);
        return this.getDoubleValue(this.getReader().readLine(),currentVal );
    }
   
    //get double from command prompt or set correct default   
    protected double getDoubleValue(String value, Double currentVal){
        // Same empty-line and default rules as getIntegerValue, with 0.0 when no default is given.
        if(value.length()>0){
            return Double.parseDouble(value.trim());
        }else{
            if(currentVal!=null)return currentVal.doubleValue();
        }
        return 0;
    }
        
    //holder for command_line_reader stuff
    protected BufferedReader getReader(){
        // One BufferedReader is kept for all input. A second reader on System.in could lose
        // characters that the first had already buffered.
        if(reader==null){
            reader = new BufferedReader(new InputStreamReader(System.in));
        }
        return reader;
    }
 
    //special println
    protected void println(String s){
        // All table, message and help output goes through this method.
        System.out.println(s);
    }
    
   // command set string
    protected static final String COMMANDS = "\n---------------------------------------------------------------------\n"
                                            +"                       COMMANDS                                      \n"
                                            +"---------------------------------------------------------------------\n"
                                            +"                                                                     \n"
                                            +"   BODY COMMANDS:                                                    \n"
                                            +"---------------------------------------------------------------------\n"
                                            +"   -> BL     <body>        move with local parameters(x, y, rotation)\n"
                                            +"   -> BG     <body>        move with global parameters(x, y, heading)\n"
                                            +"   -> BVEL   <body>        move with velocity in a global direction  \n"
                                            +"   -> BSTOP  <body>        stop body                                 \n"
                                            +"   -> BLST                 list bodies                               \n"
                                            +"                                                                     \n"
                                            +"   WINCH COMMANDS:                                                   \n"
                                            +"---------------------------------------------------------------------\n"
                                            +"   -> WRUN  <winch>        run winch                                 \n"
                                            +"   -> WSTOP <winch>        stop winch                                \n"
                                            +"   -> WLST                 list winches                              \n"        
                                            +"                                                                     \n"
                                            +"   WINCH GROUP COMMANDS:                                             \n"
                                            +"---------------------------------------------------------------------\n"
                                            +"   -> WGRUN   <group>       run winches in winchgroup                \n"
                                            +"   -> WGSPLIT <group>       run winches in group separately          \n"
                                            +"   -> WGDIFF  <group>       run winches in group with a difference   \n"
                                            +"   -> WGSTOP  <group>       stop winches in winchgroup               \n"
                                            +"   -> WGLST                 list winchgroups                         \n"
                                            +"                                                                     \n"
                                            +"   OTHER COMMANDS:                                                   \n"
                                            +"---------------------------------------------------------------------\n"
                                            +"   -> QUIT/EXIT            exit this command tool                    \n"
                                            +"   -> HELP                 this text                                 \n"
                                            +"                                                                     \n"
                                            +"---------------------------------------------------------------------\n"; 


    /**
     * Expects exactly one argument, the XML file location, which is passed to the interpreter.
     * Otherwise it prints usage and exits with status 1.
     */
    public static void main(String[] args){
    
        if(args.length != 1){
            System.err.println("Usage: java -jar BodyController.jar <xmlFileURL>");
            System.exit(1);
        }
    
        try{
            // The constructor blocks until startup completes, so the prompt loop starts only on a
            // ready interpreter.
            new ControllerCommandUI(args[0]).showCommandPrompt(); 
        }catch(Exception ex){
            // A startup error or any other exception thrown here is printed and ends the JVM with
            // status 1.
            System.out.println(ex.toString());
            System.exit(1);
        }
        
    }
}
