/*
 * Stand-in for the native library "flashserver" (libflashserver.so) that com.selvetec.traker.nativecpp
 * loads: the tracker's packets to the tracking server. The original library held the servers' addresses
 * and was chosen by an index; this replacement sends to one configurable address over TCP.
 *
 * Address (first found wins):
 *   Java system properties  flashserver.host, flashserver.port (text "flash" packets, default 7070),
 *                           fortserver.port (text "fort" packets, default 7071),
 *                           flashserver.binport (binary "SkyBinary" packets, default 7072);
 *   environment variables   FLASHSERVER_HOST, FLASHSERVER_PORT, FORTSERVER_PORT, FLASHSERVER_BINPORT;
 *   default host            127.0.0.1 (this machine).
 * The server index and the autosend flag passed by the Java side are not used (one server here).
 *
 * Protocols (what a tracking-server stand-in must answer):
 *   sendtoflashserver(text, server, autosend) -> String
 *       connect to host:flashserver.port, send the text (UTF-8: the joined sentences "SKr,...*CS!"),
 *       then "\n", close the sending side; the answer is everything the server sends until it closes
 *       (the checksums of the accepted sentences, joined), returned trimmed.
 *   sendtofortserver(String[] texts, String[] checksums, count, server) -> int
 *       connect to host:fortserver.port; for each text: send text + "\n", read one line; when the
 *       line equals the packet's checksum (case-insensitive) the packet counts as accepted, otherwise
 *       sending stops. Returns the number accepted, or -1 when no connection could be made.
 *   sendtoflashserverbin(byte[] header, byte[] body, short id, server, autosend) -> String
 *       connect to host:flashserver.binport, send header bytes, id (2 bytes, big endian), body length
 *       (4 bytes, big endian), body bytes; close the sending side; the answer ("well done ...") is
 *       everything the server sends until it closes, returned trimmed.
 *   Errors come back as a text ending in "!" (connect or I/O failure), as the Java callers expect.
 *
 * Build (Linux, JDK 17):
 *   gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *       -o libflashserver.so stubs/native/flashserver.c
 * and put the directory of libflashserver.so on java.library.path (tests and start).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>
#include <netdb.h>
#include <sys/types.h>
#include <sys/socket.h>
#include <sys/time.h>

#define TIMEOUT_SEC 30
#define MAX_ANSWER 65536

/* Reads a Java system property into buf; returns 1 when set. */
static int system_property(JNIEnv *env, const char *name, char *buf, size_t len) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) { (*env)->ExceptionClear(env); return 0; }
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    if (get == NULL) { (*env)->ExceptionClear(env); return 0; }
    jstring key = (*env)->NewStringUTF(env, name);
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, key);
    (*env)->DeleteLocalRef(env, key);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return 0; }
    if (value == NULL) return 0;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(buf, len, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    (*env)->DeleteLocalRef(env, value);
    return buf[0] != 0;
}

static void setting(JNIEnv *env, const char *property, const char *variable, const char *def, char *buf, size_t len) {
    if (system_property(env, property, buf, len)) return;
    const char *v = getenv(variable);
    if (v != NULL && v[0] != 0) { snprintf(buf, len, "%s", v); return; }
    snprintf(buf, len, "%s", def);
}

/* Connects to the configured host and the port of the given setting; returns the socket or -1. */
static int connect_to(JNIEnv *env, const char *portProperty, const char *portVariable, const char *portDefault,
                      char *error, size_t errlen) {
    char host[256], port[32];
    setting(env, "flashserver.host", "FLASHSERVER_HOST", "127.0.0.1", host, sizeof host);
    setting(env, portProperty, portVariable, portDefault, port, sizeof port);
    struct addrinfo hints, *res = NULL, *ai;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    int rc = getaddrinfo(host, port, &hints, &res);
    if (rc != 0) {
        snprintf(error, errlen, "%s:%s %s!", host, port, gai_strerror(rc));
        return -1;
    }
    int fd = -1;
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) continue;
        struct timeval tv = { TIMEOUT_SEC, 0 };
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    if (fd < 0) snprintf(error, errlen, "Server %s:%s not connected!", host, port);
    return fd;
}

static int send_all(int fd, const void *data, size_t len) {
    const char *p = (const char *) data;
    while (len > 0) {
        ssize_t n = send(fd, p, len, 0);
        if (n <= 0) return -1;
        p += n;
        len -= (size_t) n;
    }
    return 0;
}

/* Reads until the server closes; returns a trimmed, NUL-terminated answer (malloc'ed) or NULL. */
static char *read_all(int fd) {
    char *buf = (char *) malloc(MAX_ANSWER + 1);
    size_t used = 0;
    if (buf == NULL) return NULL;
    while (used < MAX_ANSWER) {
        ssize_t n = recv(fd, buf + used, MAX_ANSWER - used, 0);
        if (n <= 0) break;
        used += (size_t) n;
    }
    buf[used] = 0;
    while (used > 0 && (buf[used - 1] == '\n' || buf[used - 1] == '\r' || buf[used - 1] == ' ')) buf[--used] = 0;
    return buf;
}

/* Reads one line (without CR/LF) into buf; returns its length or -1 on close/error. */
static int read_line(int fd, char *buf, size_t len) {
    size_t used = 0;
    for (;;) {
        char c;
        ssize_t n = recv(fd, &c, 1, 0);
        if (n <= 0) return used > 0 ? (int) used : -1;
        if (c == '\n') break;
        if (c != '\r' && used + 1 < len) buf[used++] = c;
    }
    buf[used] = 0;
    return (int) used;
}

JNIEXPORT jstring JNICALL Java_com_selvetec_traker_nativecpp_sendtoflashserver(JNIEnv *env, jclass cls,
        jstring message, jint server, jint autosend) {
    char error[512];
    int fd = connect_to(env, "flashserver.port", "FLASHSERVER_PORT", "7070", error, sizeof error);
    if (fd < 0) return (*env)->NewStringUTF(env, error);
    const char *text = (*env)->GetStringUTFChars(env, message, NULL);
    int rc = send_all(fd, text, strlen(text));
    (*env)->ReleaseStringUTFChars(env, message, text);
    if (rc == 0) rc = send_all(fd, "\n", 1);
    if (rc != 0) {
        close(fd);
        return (*env)->NewStringUTF(env, "Send error!");
    }
    shutdown(fd, SHUT_WR);
    char *answer = read_all(fd);
    close(fd);
    if (answer == NULL) return (*env)->NewStringUTF(env, "Memory error!");
    jstring result = (*env)->NewStringUTF(env, answer);
    free(answer);
    return result;
}

JNIEXPORT jint JNICALL Java_com_selvetec_traker_nativecpp_sendtofortserver(JNIEnv *env, jclass cls,
        jobjectArray texts, jobjectArray checksums, jint count, jint server) {
    char error[512], line[256];
    int fd = connect_to(env, "fortserver.port", "FORTSERVER_PORT", "7071", error, sizeof error);
    if (fd < 0) return -1;
    jint accepted = 0;
    for (jint i = 0; i < count; i++) {
        jstring text = (jstring) (*env)->GetObjectArrayElement(env, texts, i);
        jstring sum = (jstring) (*env)->GetObjectArrayElement(env, checksums, i);
        if (text == NULL || sum == NULL) break;
        const char *t = (*env)->GetStringUTFChars(env, text, NULL);
        int rc = send_all(fd, t, strlen(t));
        (*env)->ReleaseStringUTFChars(env, text, t);
        if (rc == 0) rc = send_all(fd, "\n", 1);
        if (rc != 0 || read_line(fd, line, sizeof line) < 0) break;
        const char *s = (*env)->GetStringUTFChars(env, sum, NULL);
        int same = strcasecmp(line, s) == 0;
        (*env)->ReleaseStringUTFChars(env, sum, s);
        (*env)->DeleteLocalRef(env, text);
        (*env)->DeleteLocalRef(env, sum);
        if (!same) break;
        accepted++;
    }
    close(fd);
    return accepted;
}

JNIEXPORT jstring JNICALL Java_com_selvetec_traker_nativecpp_sendtoflashserverbin(JNIEnv *env, jclass cls,
        jbyteArray header, jbyteArray body, jshort id, jint server, jint autosend) {
    char error[512];
    int fd = connect_to(env, "flashserver.binport", "FLASHSERVER_BINPORT", "7072", error, sizeof error);
    if (fd < 0) return (*env)->NewStringUTF(env, error);
    jsize hlen = (*env)->GetArrayLength(env, header);
    jsize blen = body == NULL ? 0 : (*env)->GetArrayLength(env, body);
    jbyte *h = (*env)->GetByteArrayElements(env, header, NULL);
    int rc = send_all(fd, h, (size_t) hlen);
    (*env)->ReleaseByteArrayElements(env, header, h, JNI_ABORT);
    unsigned char meta[6];
    meta[0] = (unsigned char) ((id >> 8) & 0xff);
    meta[1] = (unsigned char) (id & 0xff);
    meta[2] = (unsigned char) ((blen >> 24) & 0xff);
    meta[3] = (unsigned char) ((blen >> 16) & 0xff);
    meta[4] = (unsigned char) ((blen >> 8) & 0xff);
    meta[5] = (unsigned char) (blen & 0xff);
    if (rc == 0) rc = send_all(fd, meta, sizeof meta);
    if (rc == 0 && blen > 0) {
        jbyte *b = (*env)->GetByteArrayElements(env, body, NULL);
        rc = send_all(fd, b, (size_t) blen);
        (*env)->ReleaseByteArrayElements(env, body, b, JNI_ABORT);
    }
    if (rc != 0) {
        close(fd);
        return (*env)->NewStringUTF(env, "Send error!");
    }
    shutdown(fd, SHUT_WR);
    char *answer = read_all(fd);
    close(fd);
    if (answer == NULL) return (*env)->NewStringUTF(env, "Memory error!");
    jstring result = (*env)->NewStringUTF(env, answer);
    free(answer);
    return result;
}
