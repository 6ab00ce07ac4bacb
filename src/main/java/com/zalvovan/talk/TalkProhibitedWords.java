/*
 * Masks prohibited words in text through a native library, using a byte table chosen per language.
 * init(), or convert() when the language changes, calls initProhibitedWords. That method sets the
 * native whole-word mode, reads the table from a downloaded private file whose name matches the
 * language or else from a bundled raw resource, and hands it with the mask string to
 * initProhibitedStates. refreshProhibitedWords then checks the file name at the end of a
 * per-language session URL against the stored name and, if they differ, FileAsyncTask downloads it
 * and records the name. convert then passes text to native parseText.
 */
package com.zalvovan.talk;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Talk;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.util.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class TalkProhibitedWords {

    public final String TAG = TalkProhibitedWords.class.getSimpleName();

    private final String PROHIBITED_FILE_NAME;
    /**
     * Language of the table last loaded; convert() reloads when a call's language differs from it,
     * ignoring case.
     */
    private String selectedLanguage;
    /**
     * Set at the end of initProhibitedWords even when no table could be loaded, so later init()
     * calls return early; convert() does not check it.
     */
    private boolean isInit;
    /**
     * Mark handed to the native library; starts as "*" and is replaced by the session's
     * talkProhibitedMark value whenever that is non-empty, keeping the last such value afterwards.
     */
    public String convertedString;

    public TalkProhibitedWords() {
        convertedString = "*";
        PROHIBITED_FILE_NAME = "prohibited_words_binary_542";
    }

    static {
        // Loads the native library (libtalk.so on Android) when the class is initialized, so the
        // native methods below are bound before any instance calls them.
        System.loadLibrary("talk");
    }

    /**
     * Returns false only for the five codes listed, turning the native whole-word option off for
     * them; an empty or null language, and every other code, keeps it on.
     */
    private boolean checkOnlyWholeWords() {
        if (TextUtils.isEmpty(selectedLanguage)) {
            return true;
        }
        switch (selectedLanguage) {
            case "ko":
            case "ja":
            case "zh-Hant":
            case "zh-Hans":
            case "th":

                return false;
            default:
                return true;
        }
    }

    /**
     * Returns the table bytes or null. The downloaded file is used when it exists and its name
     * matches the language. The bundled resource is the fallback when that file is absent, belongs
     * to another language, fails to read or is empty.
     */
    private byte[] getProhibitedStates() {

        byte[] prohibitedWords = null;

        Context context = ActivityManager.getInstance().getApplicationContext();

        if (context == null) {
            Log.e(TAG, "context is null");
            return null;
        }

        String prohibitedFileName = TalkDataManager.getProhibitedFileName(context);
        Log.v(TAG, "prohibitedFileName: " + prohibitedFileName);

        if (!TextUtils.isEmpty(prohibitedFileName) &&
                TalkUtils.fileExists(context, prohibitedFileName)) {

            // Takes the text between the last underscore and the four-character extension, e.g.
            // "words_en.bin" gives "en", which is then compared with the selected language.
            String filenameLanguage = prohibitedFileName.substring(prohibitedFileName
                    .lastIndexOf("_") + 1, prohibitedFileName.length() - 4);

            Log.v(TAG, "language: " + selectedLanguage + ", filenameLanguage: " + filenameLanguage);

            if (selectedLanguage.equalsIgnoreCase(filenameLanguage)) {
                Log.v(TAG, "prohibitedWords read from file");
                try {
                    InputStream inputStream = context.openFileInput(prohibitedFileName);
                    if (inputStream != null) {
                        prohibitedWords = TalkUtils.getByteArrayFromInputStream(inputStream);
                        inputStream.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A zero-length table counts as missing, so an empty downloaded file also falls through to
        // the bundled resource.
        if (prohibitedWords == null || prohibitedWords.length <= 0) {

            String prohibitedWordsFileName;
            // Resource names use underscores and lower case, so the two Chinese codes are mapped
            // explicitly, e.g. "zh-Hant" becomes the "_zh_hant" suffix, while "ja" simply becomes
            // "_ja".
            if (selectedLanguage.equals("zh-Hans")) {
                prohibitedWordsFileName = PROHIBITED_FILE_NAME + "_zh_hans.bin";
            } else if (selectedLanguage.equals("zh-Hant")) {
                prohibitedWordsFileName = PROHIBITED_FILE_NAME + "_zh_hant.bin";
            } else {
                prohibitedWordsFileName = PROHIBITED_FILE_NAME + "_" + selectedLanguage + ".bin";
            }

            InputStream inputStream = null;
            try {
                // Raw resources are looked up by name without extension, hence ".bin" is stripped
                // before resolving the id.
                inputStream = context.getResources().openRawResource(Utils.getResourceId(
                        context, "raw", prohibitedWordsFileName.replace(".bin", "")));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            if (inputStream == null) {
                Log.e(TAG, "prohibitedWords is null or empty");
            }

            Log.v(TAG, "prohibitedWords read from default");

            prohibitedWords = TalkUtils.getByteArrayFromInputStream(inputStream);

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return prohibitedWords;
    }

    private void initProhibitedWords(String language) {

        Log.v(TAG, "initProhibitedWords start");

        selectedLanguage = language;

        Log.v(TAG, "language " + selectedLanguage);

        if (checkOnlyWholeWords()) {
            Log.v(TAG, "onlyWholeWords option was set true");
            setOnlyWholeWords(true);
        } else {
            Log.v(TAG, "onlyWholeWords option was set false");
            setOnlyWholeWords(false);
        }

        // Must follow the assignment of selectedLanguage, because getProhibitedStates builds both
        // candidate file names from it.
        byte[] prohibitedStates = getProhibitedStates();

        String prohibitedMark = SessionImpl.getInstance().getUrl("talkProhibitedMark");

        if (!TextUtils.isEmpty(prohibitedMark)) {
            convertedString = prohibitedMark;
        }
        Log.v(TAG, "prohibitedMark: " + convertedString);

        // Without a table the native initProhibitedStates call is skipped, yet the instance still
        // counts as initialized.
        if (prohibitedStates != null) {
            initProhibitedStates(ConfigurationImpl.getInstance().getUseLog(),
                    prohibitedStates, prohibitedStates.length, convertedString);
        } else {
            Log.w(TAG, "prohibitedStates array is null");
        }

        isInit = true;

        Log.v(TAG, "initProhibitedWords end");
    }

    /**
     * Loads the device-language table once per instance; repeat calls return at once, and language
     * switches are handled by convert() instead.
     */
    public void init() {

        if (isInit) {
            Log.v(TAG, "already init");
            return;
        }
        initProhibitedWords(Talk.getISO2LanguageCode());
        refreshProhibitedWords();
    }

    private void refreshProhibitedWords() {

        // The key is per language, e.g. "prohibitedWordsStates_ja"; the URL's last path segment
        // then serves as the local file name.
        String prohibitedWordsStatesUrl = SessionImpl.getInstance()
                .getUrl("prohibitedWordsStates_" +
                selectedLanguage);

        if (TextUtils.isEmpty(prohibitedWordsStatesUrl)) {
            Log.w(TAG, "prohibitedWordsStatesUrl is not invalid");
            return;
        }

        Log.v(TAG, "prohibitedWordsUrl : " + prohibitedWordsStatesUrl);

        int lastIndexOf = prohibitedWordsStatesUrl.lastIndexOf("/");
        Log.v(TAG, "lastIndexOf : " + lastIndexOf);

        String fileName = prohibitedWordsStatesUrl.substring(lastIndexOf + 1);
        Log.v(TAG, "fileName : " + fileName);


        Context context = ActivityManager.getInstance().getApplicationContext();

        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }

        // Downloads only when no name has been recorded or the URL's file name differs from it,
        // ignoring case; an equal name means the stored file is current.
        if (TextUtils.isEmpty(TalkDataManager.getProhibitedFileName(context)) ||
                !fileName.equalsIgnoreCase(TalkDataManager.getProhibitedFileName(context))) {

            // The download runs in the background and does not reload the table; the saved file is
            // picked up the next time initProhibitedWords runs for this language.
            new FileAsyncTask(prohibitedWordsStatesUrl, fileName).execute();
        } else {
            Log.v(TAG, "latest version");
        }
    }

    /**
     * Returns null or empty input unchanged without touching native state. An empty language falls
     * back to the device language, and a different language triggers a full reload and update
     * check before masking.
     */
    public String convert(String input, String lang) {

        if (TextUtils.isEmpty(input)) {
            return input;
        }

        if (TextUtils.isEmpty(lang)) {
            lang = Talk.getISO2LanguageCode();
        }

        if (!lang.equalsIgnoreCase(selectedLanguage)) {

            initProhibitedWords(lang);
            refreshProhibitedWords();
        }

        return parseText(input);
    }

    public static native void initProhibitedStates(boolean isLog, byte[] in, int inSize, String prohibitedMark);

    public static native void setOnlyWholeWords(boolean onlyWholeWords);

    public static native String parseText(String message);


    /**
     * Fetches the URL with a GET and saves the body under fileName in app-private storage,
     * replacing any older file with that name.
     */
    private class FileAsyncTask extends AsyncTask<Void, Void, Void> {

        private String fileUrl;
        private String fileName;

        public FileAsyncTask(String fileUrl, String fileName) {
            this.fileUrl = fileUrl;
            this.fileName = fileName;
        }

        @Override
        protected Void doInBackground(Void... params) {

            Context context = ActivityManager.getInstance().getApplicationContext();

            if (context == null) {
                Log.e(TAG, "context is null");
                return null;
            }

            URL url;
            HttpURLConnection conn = null;
            try {
                url = new URL(fileUrl);
                // A connection failure ends the task without changing the stored file name, so a
                // later refresh tries again.
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            try {
                InputStream inputStream = conn.getInputStream();

                OutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);

                int read;
                byte[] buffer = new byte[1024];

                // Copies in 1024-byte chunks until read reports end of stream (-1) or returns 0.
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }

                inputStream.close();
                outputStream.close();

                // only record the file once it has been written completely
                Log.v(TAG, "file saved : " + fileName);

                TalkDataManager.setProhibitedFileName(context, fileName);

            } catch (IOException e) {
                // An I/O error while copying leaves the previously recorded name, so a partly
                // written file is not selected and the next refresh downloads again.
                e.printStackTrace();
            }

            return null;
        }
    }
}
