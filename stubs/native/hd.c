/* Stand-in for the haptic device's driver library "hd" that HapticWrapper loads before "haptic".
   Nothing calls into it; it only has to load. */
