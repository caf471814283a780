/*
 * Plain stand-in for the app's native (Swift) module, libAppAndroid.so: it implements the external functions
 * that the Kotlin classes in app.android call. The app delegate's lifecycle calls, intents, refresh and cancel
 * print one line each to System.out; shared objects wrap fixed peer handles; a modifier's body is the content
 * it is given, the root view's body is null; an environment key is the value's own name; each state holder
 * asked for is new. Peers here own no memory, so releasing one does nothing.
 */
#include <jni.h>
#include <stdio.h>

#define FN(cls, name) JNIEXPORT JNICALL Java_app_android_##cls##_##name

static jlong next_peer = 100;

static void say(JNIEnv *env, const char *line) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* A Kotlin wrapper of the given class around an existing peer, made through its (peer, marker) constructor. */
static jobject wrap(JNIEnv *env, const char *class_name, jlong peer) {
    jclass marker_class = (*env)->FindClass(env, "skip/bridge/SwiftPeerMarker");
    jobject marker = (*env)->NewObject(env, marker_class, (*env)->GetMethodID(env, marker_class, "<init>", "()V"));
    jclass cls = (*env)->FindClass(env, class_name);
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(JLskip/bridge/SwiftPeerMarker;)V"), peer, marker);
}

static jobject new_holder(JNIEnv *env, const char *class_name) {
    jclass cls = (*env)->FindClass(env, class_name);
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(J)V"), next_peer++);
}

/* App delegate */
jobject FN(AppAndroidAppDelegate_00024Companion, Swift_1Companion_1shared)(JNIEnv *env, jobject self) {
    return wrap(env, "app/android/AppAndroidAppDelegate", 1);
}
#define LIFECYCLE(name, index) \
    void FN(AppAndroidAppDelegate, Swift_1##name##_1##index)(JNIEnv *env, jobject self, jlong peer) { \
        say(env, "AppAndroidAppDelegate." #name); \
    }
LIFECYCLE(onInit, 0)
LIFECYCLE(onLaunch, 1)
LIFECYCLE(onResume, 2)
LIFECYCLE(onPause, 3)
LIFECYCLE(onStop, 4)
LIFECYCLE(onConfigurationChanged, 5)
LIFECYCLE(onDestroy, 6)
LIFECYCLE(onLowMemory, 7)

/* Notifications */
void FN(AndroidNotifications_00024Companion, Swift_1Companion_1received)(JNIEnv *env, jobject self, jobject intent) {
    jstring text = (*env)->CallObjectMethod(env, intent, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, intent), "toString", "()Ljava/lang/String;"));
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    char line[512];
    snprintf(line, sizeof line, "AndroidNotifications.received %s", chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    say(env, line);
}

/* Background work */
jobject FN(AppAndroidBackground_00024Companion, Swift_1Companion_1shared)(JNIEnv *env, jobject self) {
    return wrap(env, "app/android/AppAndroidBackground", 2);
}
void FN(AppAndroidBackground, Swift_1callback_1refresh_10)(JNIEnv *env, jobject self, jlong peer, jobject callback) {
    say(env, "AppAndroidBackground.refresh");
    (*env)->CallObjectMethod(env, callback, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "invoke", "()Ljava/lang/Object;"));
}
void FN(AppAndroidBackground, Swift_1cancel_11)(JNIEnv *env, jobject self, jlong peer) {
    say(env, "AppAndroidBackground.cancel");
}

/* Root view */
jlong FN(AppAndroidRootView, Swift_1constructor)(JNIEnv *env, jobject self) {
    return next_peer++;
}
jobject FN(AppAndroidRootView, Swift_1composableBody)(JNIEnv *env, jobject self, jlong peer) {
    return NULL;
}

/* View modifiers */
#define RELEASE(cls) void FN(cls, Swift_1release)(JNIEnv *env, jobject self, jlong peer) {}
#define BODY(cls) \
    RELEASE(cls) \
    jobject FN(cls, Swift_1composableBody)(JNIEnv *env, jobject self, jlong peer, jobject content) { return content; }
#define ENVIRONMENT(cls, name) \
    jstring FN(cls, Swift_1initEnvironment_1##name)(JNIEnv *env, jobject self, jlong peer) { return (*env)->NewStringUTF(env, #name); } \
    void FN(cls, Swift_1syncEnvironment_1##name)(JNIEnv *env, jobject self, jlong peer, jobject support) {}
#define HOLDER(cls, name, holder) \
    jobject FN(cls, Swift_1initState_1##name)(JNIEnv *env, jobject self, jlong peer) { return new_holder(env, "skip/ui/" #holder); } \
    void FN(cls, Swift_1syncState_1##name)(JNIEnv *env, jobject self, jlong peer, jobject support) {}
#define STATE(cls, name) HOLDER(cls, name, StateSupport)

RELEASE(AppAndroidAppDelegate)
RELEASE(AppAndroidBackground)
RELEASE(AppAndroidRootView)
BODY(AttachmentPickers)
BODY(BadgeAccessibility)
BODY(CalendarSheet)
BODY(OfflineHint)
BODY(WebBrowserChrome)
ENVIRONMENT(WebBrowserChrome, openURL)
BODY(CourseActionsModifier)
ENVIRONMENT(CourseActionsModifier, model)
ENVIRONMENT(CourseActionsModifier, downloads)
BODY(MailComposerSheet)
ENVIRONMENT(MailComposerSheet, model)
BODY(InboxSyncModifier)
ENVIRONMENT(InboxSyncModifier, model)
BODY(CourseLiveRefresh)
ENVIRONMENT(CourseLiveRefresh, model)
ENVIRONMENT(CourseLiveRefresh, scenePhase)
BODY(DeadlineActionsModifier)
ENVIRONMENT(DeadlineActionsModifier, model)
BODY(ModuleActionsModifier)
ENVIRONMENT(ModuleActionsModifier, navigator)
ENVIRONMENT(ModuleActionsModifier, model)
BODY(InboxSearchModifier)
STATE(InboxSearchModifier, presented)
BODY(DownloadFolderPicker)
STATE(DownloadFolderPicker, failure)
BODY(CalendarMenu)
STATE(CalendarMenu, shown)
BODY(FileActionsModifier)
STATE(FileActionsModifier, shared)
BODY(InboxActionsModifier)
ENVIRONMENT(InboxActionsModifier, model)
STATE(InboxActionsModifier, confirmingDelete)
STATE(InboxActionsModifier, confirmingBlock)
STATE(InboxActionsModifier, confirmingRemoveContact)
BODY(MailActionsModifier)
ENVIRONMENT(MailActionsModifier, model)
STATE(MailActionsModifier, choosingFolder)
BODY(CampusSurveyPrompt)
ENVIRONMENT(CampusSurveyPrompt, model)
ENVIRONMENT(CampusSurveyPrompt, openURL)
ENVIRONMENT(CampusSurveyPrompt, scenePhase)
HOLDER(CampusSurveyPrompt, surveyID, AppStorageSupport)
HOLDER(CampusSurveyPrompt, answer, AppStorageSupport)
STATE(CampusSurveyPrompt, asking)
STATE(CampusSurveyPrompt, askedThisLaunch)
BODY(DeadlineActionsMenu)
ENVIRONMENT(DeadlineActionsMenu, model)
ENVIRONMENT(DeadlineActionsMenu, navigator)
STATE(DeadlineActionsMenu, completion)
STATE(DeadlineActionsMenu, calendarDraft)
BODY(MailPasswordPrompt)
ENVIRONMENT(MailPasswordPrompt, model)
STATE(MailPasswordPrompt, password)
STATE(MailPasswordPrompt, failure)
