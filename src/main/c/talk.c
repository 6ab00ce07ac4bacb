/*
 * The native side of com.zalvovan.talk.TalkProhibitedWords: masks prohibited words in chat text.
 *
 * The states handed to initProhibitedStates are a UTF-8 word list, one word a line. parseText
 * finds every listed word in the text, ignoring case, and replaces each of its characters with
 * the mark. With onlyWholeWords set, a word counts only where no letter or digit touches it on
 * either side, so "hell" is masked in "hell!" but not in "hello".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jchar **words;      /* the words, lower-cased */
static jsize *lengths;
static int wordCount;
static jchar *mark;
static jsize markLength;
static int onlyWholeWords = 1;

/* Decodes UTF-8 into UTF-16 (characters beyond the BMP become surrogate pairs); returns the
 * number of UTF-16 units written to out, which must hold len units. */
static jsize decodeUtf8(const unsigned char *in, jsize len, jchar *out) {
    jsize n = 0;
    for (jsize i = 0; i < len; ) {
        unsigned int c = in[i];
        int extra = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
        c &= extra == 3 ? 0x07 : extra == 2 ? 0x0F : extra == 1 ? 0x1F : 0x7F;
        for (i++; extra > 0 && i < len; extra--, i++) {
            c = (c << 6) | (in[i] & 0x3F);
        }
        if (c >= 0x10000) {
            c -= 0x10000;
            out[n++] = (jchar) (0xD800 | (c >> 10));
            out[n++] = (jchar) (0xDC00 | (c & 0x3FF));
        } else {
            out[n++] = (jchar) c;
        }
    }
    return n;
}

static void lowerCase(JNIEnv *env, jchar *text, jsize len) {
    jclass character = (*env)->FindClass(env, "java/lang/Character");
    jmethodID toLowerCase = (*env)->GetStaticMethodID(env, character, "toLowerCase", "(C)C");
    for (jsize i = 0; i < len; i++) {
        text[i] = (*env)->CallStaticCharMethod(env, character, toLowerCase, text[i]);
    }
    (*env)->DeleteLocalRef(env, character);
}

static jboolean isLetterOrDigit(JNIEnv *env, jchar c) {
    jclass character = (*env)->FindClass(env, "java/lang/Character");
    jmethodID method = (*env)->GetStaticMethodID(env, character, "isLetterOrDigit", "(C)Z");
    jboolean result = (*env)->CallStaticBooleanMethod(env, character, method, c);
    (*env)->DeleteLocalRef(env, character);
    return result;
}

JNIEXPORT void JNICALL
Java_com_zalvovan_talk_TalkProhibitedWords_initProhibitedStates(JNIEnv *env, jclass clazz,
        jboolean isLog, jbyteArray in, jint inSize, jstring prohibitedMark) {
    for (int i = 0; i < wordCount; i++) {
        free(words[i]);
    }
    free(words);
    free(lengths);
    free(mark);

    jbyte *bytes = (*env)->GetByteArrayElements(env, in, NULL);
    words = malloc(sizeof(jchar *) * (inSize + 1));
    lengths = malloc(sizeof(jsize) * (inSize + 1));
    wordCount = 0;
    for (jsize start = 0; start < inSize; ) {
        jsize end = start;
        while (end < inSize && bytes[end] != '\n') {
            end++;
        }
        jsize len = end - start;
        if (len > 0 && bytes[end - 1] == '\r') {
            len--;
        }
        if (len > 0) {
            words[wordCount] = malloc(sizeof(jchar) * len);
            lengths[wordCount] = decodeUtf8((unsigned char *) bytes + start, len, words[wordCount]);
            lowerCase(env, words[wordCount], lengths[wordCount]);
            wordCount++;
        }
        start = end + 1;
    }
    (*env)->ReleaseByteArrayElements(env, in, bytes, JNI_ABORT);

    markLength = (*env)->GetStringLength(env, prohibitedMark);
    mark = malloc(sizeof(jchar) * (markLength + 1));
    (*env)->GetStringRegion(env, prohibitedMark, 0, markLength, mark);

    if (isLog) {
        fprintf(stderr, "talk: %d prohibited words\n", wordCount);
    }
}

JNIEXPORT void JNICALL
Java_com_zalvovan_talk_TalkProhibitedWords_setOnlyWholeWords(JNIEnv *env, jclass clazz,
        jboolean value) {
    onlyWholeWords = value;
}

JNIEXPORT jstring JNICALL
Java_com_zalvovan_talk_TalkProhibitedWords_parseText(JNIEnv *env, jclass clazz, jstring message) {
    if (message == NULL) {
        return NULL;
    }
    jsize len = (*env)->GetStringLength(env, message);
    jchar *text = malloc(sizeof(jchar) * (len + 1));
    jchar *lower = malloc(sizeof(jchar) * (len + 1));
    char *masked = calloc(len + 1, 1);
    (*env)->GetStringRegion(env, message, 0, len, text);
    memcpy(lower, text, sizeof(jchar) * len);
    lowerCase(env, lower, len);

    for (jsize i = 0; i < len; i++) {
        for (int w = 0; w < wordCount; w++) {
            jsize wl = lengths[w];
            if (wl > len - i || memcmp(lower + i, words[w], sizeof(jchar) * wl) != 0) {
                continue;
            }
            if (onlyWholeWords && ((i > 0 && isLetterOrDigit(env, text[i - 1])) ||
                    (i + wl < len && isLetterOrDigit(env, text[i + wl])))) {
                continue;
            }
            memset(masked + i, 1, wl);
        }
    }

    /* A masked surrogate pair is one character and so takes one mark. */
    jchar *out = malloc(sizeof(jchar) * (len * (markLength > 0 ? markLength : 1) + 1));
    jsize n = 0;
    for (jsize i = 0; i < len; i++) {
        if (!masked[i]) {
            out[n++] = text[i];
        } else if (!(i > 0 && masked[i - 1] && (text[i] & 0xFC00) == 0xDC00
                && (text[i - 1] & 0xFC00) == 0xD800)) {
            memcpy(out + n, mark, sizeof(jchar) * markLength);
            n += markLength;
        }
    }
    jstring result = (*env)->NewString(env, out, n);

    free(text);
    free(lower);
    free(masked);
    free(out);
    return result;
}
