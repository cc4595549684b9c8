/*
 * Stand-in for libgame.so, the native Cocos2d-x game that GameActivity loads. It holds only the JNI
 * functions that the Java code declares native. It keeps the game state those calls change and writes one
 * line per call, with its arguments, to standard error (through the JVM's System.err, so that a run's
 * output, and a test, see what reached the game).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static int level = 1;
static int coins = 0;
static int packsBought = 0;
static int suppliesUnlocked = 0;
static int missionModeUnlocked = 0;
static int infinityPowerUnlocked = 0;
static int exitRequested = 0;

static void say(JNIEnv *env, const char *format, ...) {
    char line[512];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject err = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT jint JNICALL Java_com_hz_game_gd_GDUtil_nGetLevel(JNIEnv *env, jclass cls) {
    say(env, "libgame: nGetLevel() = %d", level);
    return level;
}

JNIEXPORT void JNICALL Java_com_hz_game_gd_GDUtil_nAddCoins(JNIEnv *env, jclass cls, jint value) {
    coins += value;
    say(env, "libgame: nAddCoins(%d), coins = %d", value, coins);
}

JNIEXPORT void JNICALL Java_com_hz_game_gd_GDUtil_nAddCoinsCrystals(JNIEnv *env, jclass cls, jint index) {
    packsBought++;
    say(env, "libgame: nAddCoinsCrystals(%d), packs bought = %d", index, packsBought);
}

JNIEXPORT void JNICALL Java_com_hz_game_gd_GDUtil_nUnlockSupplies(JNIEnv *env, jclass cls) {
    suppliesUnlocked = 1;
    say(env, "libgame: nUnlockSupplies(), supplies unlocked = %d", suppliesUnlocked);
}

JNIEXPORT void JNICALL Java_com_hz_game_gd_GDUtil_nUnlockMissionMode(JNIEnv *env, jclass cls) {
    missionModeUnlocked = 1;
    say(env, "libgame: nUnlockMissionMode(), mission mode unlocked = %d", missionModeUnlocked);
}

JNIEXPORT void JNICALL Java_com_hz_game_gd_GDUtil_nUnlocInfinityPower(JNIEnv *env, jclass cls) {
    infinityPowerUnlocked = 1;
    say(env, "libgame: nUnlocInfinityPower(), infinity power unlocked = %d", infinityPowerUnlocked);
}

JNIEXPORT jstring JNICALL Java_com_hz_game_gd_GDUtil_gai(JNIEnv *env, jclass cls) {
    say(env, "libgame: gai() = game-banner-unit");
    return (*env)->NewStringUTF(env, "game-banner-unit");
}

JNIEXPORT jstring JNICALL Java_com_hz_game_gd_GDUtil_gfai(JNIEnv *env, jclass cls) {
    say(env, "libgame: gfai() = game-interstitial-unit");
    return (*env)->NewStringUTF(env, "game-interstitial-unit");
}

JNIEXPORT jboolean JNICALL Java_com_solrolix_crosspromotion_CrossPromotionUtil_nShouldDisplayCrossPromotion(JNIEnv *env, jclass cls) {
    say(env, "libgame: nShouldDisplayCrossPromotion() = true");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_solrolix_crosspromotion_CrossPromotionUtil_nOnExitGame(JNIEnv *env, jclass cls) {
    exitRequested = 1;
    say(env, "libgame: nOnExitGame(), exit requested = %d", exitRequested);
}

JNIEXPORT void JNICALL Java_com_solrolix_uicontrol_DHEditBox_onEditBoxClose(JNIEnv *env, jclass cls, jstring msg) {
    const char *text = (*env)->GetStringUTFChars(env, msg, NULL);
    say(env, "libgame: onEditBoxClose(%s)", text);
    (*env)->ReleaseStringUTFChars(env, msg, text);
}

JNIEXPORT void JNICALL Java_com_solrolix_uicontrol_DHMessageBox_onMessageBoxClose(JNIEnv *env, jclass cls) {
    say(env, "libgame: onMessageBoxClose()");
}
