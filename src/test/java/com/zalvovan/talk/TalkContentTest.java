/*
 * Uploads media through TalkContent's UPLOAD_MEDIA_FILE from a byte array, a file path, a
 * bare-path Uri and a content Uri, against the local GameServer, and checks the listener payload,
 * the downloaded bytes, the thumbnail and the platform log. execute returns a positive sequence
 * that the listener payload repeats, so upload() waits on that key; negative returns are checked
 * directly with no event awaited. FileProvider serves the content Uri case from the cache
 * directory.
 */
package com.zalvovan.talk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.zalvovan.Result;
import com.zalvovan.Talk;
import com.zalvovan.TalkContent;
import com.zalvovan.TestSupport;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.stub.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class TalkContentTest {
    /** sequence → the TalkContent listener's payload. */
    private final Map<Integer, Map<String, Object>> uploads = new ConcurrentHashMap<>();
    /**
     * The activity's cache directory, where tests write files and FileProvider reads them.
     */
    private File dir;

    @Before
    public void start() {
        GameServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.getInstance().setActivity(activity);
        dir = activity.getCacheDir();
        SessionImpl session = SessionImpl.getInstance();
        // Each test starts only after the session holds its game token.
        TestSupport.await(() -> session.getGameToken() != null);
        TalkContent.setTalkContentListener((action, data) -> uploads.put((Integer) data.get("sequence"), data));
    }

    /**
     * Builds the request with the source under key (fileBinary, filePath or fileUri), room1 as the
     * room and fixed extraData, which the listener payload must echo.
     */
    private Map<String, Object> request(String key, Object source, int fileType, String fileName) {
        Talk.TalkRoomID talkRoomID = new Talk.TalkRoomID();
        talkRoomID.setRoomTag("room1");
        Map<String, Object> data = new HashMap<>();
        data.put(key, source);
        data.put("fileType", fileType);
        data.put("talkRoomID", talkRoomID);
        data.put("fileName", fileName);
        data.put("extraData", "from test");
        return data;
    }

    /**
     * Asserts a positive sequence, then waits for the listener payload carrying that sequence.
     */
    private Map<String, Object> upload(Map<String, Object> data) {
        int sequence = TalkContent.execute(TalkContent.Action.UPLOAD_MEDIA_FILE, data);
        assertTrue(sequence > 0);
        TestSupport.await(() -> uploads.containsKey(sequence));
        return uploads.get(sequence);
    }

    private static byte[] download(Object url) throws Exception {
        try (InputStream in = new URL((String) url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void uploadsBytesAndGetsUrlsThumbnailAndPlatformLog() throws Exception {
        // A blank 960 by 640 PNG, so the 480-wide thumbnail asserted below is half its width.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(960, 640, BufferedImage.TYPE_INT_ARGB), "png", png);
        byte[] bytes = png.toByteArray();
        // Counts the logs before uploading, so the first new log sits at this index.
        int logs = GameServer.start().platformLogs.size();

        Map<String, Object> data = upload(request("fileBinary", bytes, TalkContent.FileType.IMAGE_PNG, "photo"));

        assertTrue(((Result) data.get("result")).isSuccess());
        assertEquals("room1", ((Talk.TalkRoomID) data.get("talkRoomID")).getRoomTag());
        assertEquals("image/png", data.get("type"));
        assertEquals(bytes.length, data.get("fileSize"));
        assertEquals("from test", data.get("extraData"));
        // The download URL must serve back exactly the uploaded bytes.
        assertArrayEquals(bytes, download(data.get("downloadUrl")));
        assertEquals(480, ImageIO.read(new ByteArrayInputStream(download(data.get("thumbnailUrl")))).getWidth());

        // The log may arrive after the listener fires, so the test waits for the count to grow.
        TestSupport.await(() -> GameServer.start().platformLogs.size() > logs);
        Map<String, String> log = GameServer.start().platformLogs.get(logs);
        assertEquals("201", log.get("type"));
        assertEquals("7", log.get("code"));
        JSONObject params = new JSONObject(log.get("data"));
        assertEquals(bytes.length, params.getInt("FileSize"));
        // The log's data field is JSON holding the file size and a flag that must be 0 for this
        // upload.
        assertEquals(0, params.getInt("FromAkamai"));
    }

    @Test
    public void uploadsFromFilePathWithinSizeLimitAndNameWithoutDot() throws Exception {
        // Arbitrary bytes under an .mp4 name; the upload must return them unchanged, and no
        // thumbnail is given for video.
        File video = new File(dir, "clip.mp4");
        byte[] bytes = "mp4 video bytes".getBytes();
        Files.write(video.toPath(), bytes);

        Map<String, Object> data = upload(request("filePath", video.getPath(), TalkContent.FileType.VIDEO_MP4, "clip"));
        assertTrue(((Result) data.get("result")).isSuccess());
        assertEquals("video/mp4", data.get("type"));
        assertArrayEquals(bytes, download(data.get("downloadUrl")));
        assertFalse(data.containsKey("thumbnailUrl"));
        // Uri.parse of a bare path gives a Uri with no scheme, which must still upload the same
        // file.
        Map<String, Object> bare = upload(request("fileUri", Uri.parse(video.getPath()), TalkContent.FileType.VIDEO_MP4, "clip"));
        assertArrayEquals(bytes, download(bare.get("downloadUrl")));

        // A fileName containing a dot is refused with -2, returned by execute itself.
        assertEquals(-2, TalkContent.execute(TalkContent.Action.UPLOAD_MEDIA_FILE,
                request("filePath", video.getPath(), TalkContent.FileType.VIDEO_MP4, "clip.mp4")));
        // talkFileUploadMaxSize is 10 (MB) in the sign-in reply.
        File large = new File(dir, "large.mp4");
        try (RandomAccessFile file = new RandomAccessFile(large, "rw")) {
            // One byte over 10 MB, made with setLength so no content needs writing.
            file.setLength(10 * 1024 * 1024 + 1);
        }
        // A file over the limit gives -7 from execute itself.
        assertEquals(-7, TalkContent.execute(TalkContent.Action.UPLOAD_MEDIA_FILE,
                request("filePath", large.getPath(), TalkContent.FileType.VIDEO_MP4, "large")));
    }

    /** Serves the file named by the last segment of its Uri from the cache directory. */
    public static class FileProvider extends ContentProvider {
        /**
         * Only the last path segment is used, so a Uri ending in photo.jpg maps to photo.jpg in
         * the cache directory.
         */
        private File file(Uri uri) {
            return new File(getContext().getCacheDir(), uri.getLastPathSegment());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only OpenableColumns.SIZE is returned, filled with the file's length, whatever
            // projection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.SIZE});
            cursor.addRow(new Object[] {file(uri).length()});
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void uploadsFromContentUriWithTheSameBytes() throws Exception {
        // Registers FileProvider under the authority that the content Uri below names.
        Robolectric.setupContentProvider(FileProvider.class, "com.zalvovan.test.files");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] bytes = jpeg.toByteArray();
        Files.write(new File(dir, "photo.jpg").toPath(), bytes);

        Map<String, Object> data = upload(request("fileUri", Uri.parse("content://com.zalvovan.test.files/photo.jpg"),
                TalkContent.FileType.IMAGE_JPEG, "photo"));
        assertTrue(((Result) data.get("result")).isSuccess());
        assertArrayEquals(bytes, download(data.get("downloadUrl")));
    }

    @Test
    public void serverErrorReachesListenerWithItsCode() {
        // Bytes that are not a PNG, with an empty fileName; the server rejects them only after
        // upload, so the listener gets the error.
        Map<String, Object> data = upload(request("fileBinary", "not a png".getBytes(), TalkContent.FileType.IMAGE_PNG, ""));

        Result result = (Result) data.get("result");
        // The server's error arrives as code 65538, detail 4 and the server's message, with no
        // download URL.
        assertEquals(65538, result.getCode());
        assertEquals(4, result.getDetailCode());
        assertEquals("file is not a readable image/png", result.getMessage());
        assertFalse(data.containsKey("downloadUrl"));
    }
}
