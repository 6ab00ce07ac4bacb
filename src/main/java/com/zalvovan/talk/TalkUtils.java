package com.zalvovan.talk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class TalkUtils {

    /**
     * Looks in the app-private files, where Context.openFileOutput writes.
     */
    static boolean fileExists(Context context, String fileName) {
        return context.getFileStreamPath(fileName).exists();
    }

    /**
     * Reads the stream to its end without closing it. A null stream, or one that fails, gives
     * null.
     */
    static byte[] getByteArrayFromInputStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int read;
            byte[] buffer = new byte[1024];

            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
            return outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
