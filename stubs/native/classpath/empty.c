/* Stand-in for the two native joystick libraries JoystickWrapper extracts from the class path with
   NativeLoader (SDL and ffjoystick, resources /libSDL_64.so and /libffjoystick_64.so on 64-bit
   Linux). The Java stand-in at.wisch.joystick does the work, so these are empty shared objects
   that only have to load. build.sh compiles this file under both names. */
