/*
 * Exercises multipart uploads with HttpBinaryRequestor against a local AppServer that is started
 * on a free port and given a temporary data folder. One test sends a text field and a generated
 * file, then checks the server's JSON echo of both. The other points the requestor at a file that
 * does not exist and expects the send to throw before any request is recorded. Each test
 * disconnects the requestor and stops its own server in a finally block.
 */
package m.client.android.library.core.networks.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import m.client.android.library.core.utils.MD5Util;
import standin.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class HttpBinaryRequestorTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void aMultipartUploadReachesTheServerWhichAnswersWhatItGot() throws Exception {
        AppServer server = AppServer.registerAll(AppServer.start(0), temp.newFolder("data"));
        File photo = temp.newFile("photo.jpg");
        // The 3000 bytes follow i * 7 cut to a byte, so the content varies and a truncated or
        // reordered body would change the size or the digest.
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        Files.write(photo.toPath(), bytes);

        HttpBinaryRequestor requestor = new HttpBinaryRequestor(new URL(server.baseUrl() + "/upload"));
        requestor.addParameter("userSeq", "7");
        requestor.addFile("photo", photo, "image/jpeg");
        try (InputStream in = requestor.sendMultipartPost()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals("7", answer.getJSONObject("fields").getString("userSeq"));
            JSONObject file = answer.getJSONArray("files").getJSONObject(0);
            assertEquals("photo", file.getString("name"));
            assertEquals(3000, file.getInt("size"));
            // The server's md5 of what it received must equal MD5Util's digest of the file on
            // disk, so the bytes arrived unchanged.
            assertEquals(MD5Util.getDigest(photo.getPath()), file.getString("md5"));
        } finally {
            requestor.disconnect();
            server.stop();
        }
    }

    @Test
    public void aFileThatCannotBeReadFailsTheUploadAndNothingIsSent() throws Exception {
        AppServer server = AppServer.registerAll(AppServer.start(0), temp.newFolder("data"));
        HttpBinaryRequestor requestor = new HttpBinaryRequestor(new URL(server.baseUrl() + "/upload"));
        requestor.addParameter("userSeq", "7");
        // The file is never created under the temporary root, so opening it fails.
        requestor.addFile("photo", new File(temp.getRoot(), "deleted.jpg"), "image/jpeg");
        try {
            requestor.sendMultipartPost();
            fail("the upload went on without its file");
        } catch (FileNotFoundException expected) {
        } finally {
            requestor.disconnect();
            server.stop();
        }
        // This is checked after the server has stopped: it kept no request, so the failure came
        // before anything went out.
        assertTrue(server.received().isEmpty());
    }
}
