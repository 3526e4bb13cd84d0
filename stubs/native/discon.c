/*
 * Stand-in for an external wind-turbine controller library: a DISCON-style shared object as
 * BladedController loads it through JNA (built into target/native/libdiscon.so).
 *
 * DISCON(avrSwap, aviFail, inFile, outFile, msg) is called once per control step. The swap array
 * carries the turbine's state in and the demands out (0-based indices as in AvrSwap.java):
 *   in:  0 status (0 first call, 1 later calls, -1 final call), 1 time, 2 time step,
 *        3/32/33 pitch angles of blades 1-3, 19 generator speed, 23 yaw error,
 *        49 and 50 the lengths of inFile and outFile
 *   out: 41-43 pitch angle demands, 44 collective pitch demand, 46 generator torque demand,
 *        47 nacelle yaw rate demand
 * inFile names the controller's parameter file, read on the first call; lines "name value" with
 * the names speed_ref, torque_gain, pitch_gain and yaw_gain (missing ones are 0). The law is plain
 * proportional:
 *   torque        = torque_gain * generator speed
 *   pitch demand  = pitch angle + pitch_gain * (generator speed - speed_ref) * time step
 *   yaw rate      = -yaw_gain * yaw error
 * The final call writes "calls N" and "last_time T" to outFile when one is given.
 * aviFail is 0 on success and -1 on failure (no parameter file, unknown name, a step before the
 * first call), with the reason in msg.
 */
#include <stdio.h>
#include <string.h>

static int initialised;
static int calls;
static double speedRef, torqueGain, pitchGain, yawGain;

static void fail(int *aviFail, char *msg, const char *text)
{
    size_t room = strlen(msg);
    size_t n = strlen(text) < room ? strlen(text) : room;
    memcpy(msg, text, n);
    *aviFail = -1;
}

/* The first len characters of arg (not necessarily terminated by the caller) as a C string. */
static void argument(char *to, size_t size, const char *arg, float len)
{
    size_t n = len > 0 ? (size_t) len : 0;
    if (n >= size) n = size - 1;
    memcpy(to, arg, n);
    to[n] = '\0';
}

static int readParameters(const char *path)
{
    char name[64];
    double value;
    FILE *f = fopen(path, "r");
    if (!f) return -1;
    speedRef = torqueGain = pitchGain = yawGain = 0;
    while (fscanf(f, "%63s %lf", name, &value) == 2) {
        if (!strcmp(name, "speed_ref")) speedRef = value;
        else if (!strcmp(name, "torque_gain")) torqueGain = value;
        else if (!strcmp(name, "pitch_gain")) pitchGain = value;
        else if (!strcmp(name, "yaw_gain")) yawGain = value;
        else { fclose(f); return -1; }
    }
    int complete = feof(f);
    fclose(f);
    return complete ? 0 : -1;
}

void DISCON(float *avrSwap, int *aviFail, char *inFile, char *outFile, char *msg)
{
    static const int pitchIn[3] = {3, 32, 33};
    char path[4096];
    int status = (int) avrSwap[0];
    *aviFail = 0;

    if (status == -1) {
        argument(path, sizeof path, outFile, avrSwap[50]);
        if (path[0]) {
            FILE *f = fopen(path, "w");
            if (!f) { fail(aviFail, msg, "cannot write the output file"); return; }
            fprintf(f, "calls %d\nlast_time %g\n", calls, avrSwap[1]);
            fclose(f);
        }
        initialised = 0;
        return;
    }
    if (status == 0) {
        argument(path, sizeof path, inFile, avrSwap[49]);
        if (readParameters(path) != 0) { fail(aviFail, msg, "cannot read the parameter file"); return; }
        initialised = 1;
        calls = 0;
    } else if (!initialised) {
        fail(aviFail, msg, "step before the first call");
        return;
    }
    calls++;

    double speed = avrSwap[19];
    double dt = avrSwap[2];
    double collective = 0;
    for (int b = 0; b < 3; b++) {
        double demand = avrSwap[pitchIn[b]] + pitchGain * (speed - speedRef) * dt;
        avrSwap[41 + b] = (float) demand;
        collective += demand / 3;
    }
    avrSwap[44] = (float) collective;
    avrSwap[46] = (float) (torqueGain * speed);
    avrSwap[47] = (float) (-yawGain * avrSwap[23]);
}
