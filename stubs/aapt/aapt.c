/*
 * Stand-in for the native aapt library of com.dalrevio.util.Aapt (libaapt.so): JNImain takes
 * aapt's arguments joined by tabs, runs Debian's aapt with them (its output on stderr) and returns
 * its exit status.
 * Its companion libcrystax.so (the CrystaX C runtime) is built empty beside it.
 */
#include <jni.h>
#include <spawn.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>

extern char **environ;

JNIEXPORT jint JNICALL Java_com_dalrevio_util_Aapt_JNImain(JNIEnv *env, jobject self, jstring args) {
    const char *chars = (*env)->GetStringUTFChars(env, args, NULL);
    char *line = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, args, chars);
    char *argv[strlen(line) + 2];
    int argc = 0;
    argv[argc++] = "aapt";
    for (char *arg = strtok(line, "\t"); arg != NULL; arg = strtok(NULL, "\t")) {
        argv[argc++] = arg;
    }
    argv[argc] = NULL;
    /* aapt's output goes to stderr: the host may keep stdout for itself */
    posix_spawn_file_actions_t actions;
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_adddup2(&actions, 2, 1);
    pid_t pid;
    int status;
    if (posix_spawnp(&pid, "aapt", &actions, NULL, argv, environ) != 0 || waitpid(pid, &status, 0) != pid) {
        status = -1;
    } else {
        status = WIFEXITED(status) ? WEXITSTATUS(status) : -1;
    }
    posix_spawn_file_actions_destroy(&actions);
    free(line);
    return status;
}
