/* Stand-in for the lock-screen ad SDK's native library "wtf": an empty library, so that the entry
 * screen's System.loadLibrary("wtf") succeeds. */
int wtf_stand_in;
