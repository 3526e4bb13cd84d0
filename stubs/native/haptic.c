/* Stand-in for the JNI library "haptic" of norvanex.utility.haptic.HapticWrapper (a haptic
   device). It keeps a plain device state: three joint angles in radians (0 at start, moved by
   setPosVel and held within the limits of setConstraints), two buttons, and the torque per axis. */
#include <jni.h>

#define AXES 3

static double angles[AXES];
static double minAngle[AXES] = {-3.2, -3.2, -3.2};
static double maxAngle[AXES] = {3.2, 3.2, 3.2};
static jlong torque[AXES];
static jint buttons[2];
static int enabled = 0;

JNIEXPORT jint JNICALL Java_norvanex_utility_haptic_HapticWrapper_InitHaptic(JNIEnv *env, jobject self, jdoubleArray empty)
{
    enabled = 1;
    if (empty != NULL && (*env)->GetArrayLength(env, empty) >= AXES)
        (*env)->SetDoubleArrayRegion(env, empty, 0, AXES, angles);
    return 0;
}

JNIEXPORT jdoubleArray JNICALL Java_norvanex_utility_haptic_HapticWrapper_GetVector(JNIEnv *env, jobject self)
{
    jdoubleArray out = (*env)->NewDoubleArray(env, AXES);
    (*env)->SetDoubleArrayRegion(env, out, 0, AXES, angles);
    return out;
}

JNIEXPORT void JNICALL Java_norvanex_utility_haptic_HapticWrapper_DisableHaptic(JNIEnv *env, jobject self)
{
    enabled = 0;
}

JNIEXPORT jintArray JNICALL Java_norvanex_utility_haptic_HapticWrapper_getButtons(JNIEnv *env, jobject self)
{
    jintArray out = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, out, 0, 2, buttons);
    return out;
}

JNIEXPORT void JNICALL Java_norvanex_utility_haptic_HapticWrapper_setTorque(JNIEnv *env, jobject self, jint axis, jlong current)
{
    if (axis >= 0 && axis < AXES)
        torque[axis] = enabled ? current : 0;
}

/* Moves axis "reflect" to the position posVel[0] at once (the velocity posVel[1] is not used). */
JNIEXPORT void JNICALL Java_norvanex_utility_haptic_HapticWrapper_setPosVel(JNIEnv *env, jobject self, jint reflect, jdoubleArray posVel)
{
    double pv[1];
    if (!enabled || reflect < 0 || reflect >= AXES || (*env)->GetArrayLength(env, posVel) < 1)
        return;
    (*env)->GetDoubleArrayRegion(env, posVel, 0, 1, pv);
    angles[reflect] = pv[0] < minAngle[reflect] ? minAngle[reflect] : pv[0] > maxAngle[reflect] ? maxAngle[reflect] : pv[0];
}

JNIEXPORT void JNICALL Java_norvanex_utility_haptic_HapticWrapper_setConstraints(JNIEnv *env, jobject self, jint axis, jdouble min, jdouble max, jdouble stiffness, jdouble damping)
{
    if (axis < 0 || axis >= AXES)
        return;
    minAngle[axis] = min;
    maxAngle[axis] = max;
    if (angles[axis] < min) angles[axis] = min;
    if (angles[axis] > max) angles[axis] = max;
}
