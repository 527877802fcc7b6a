/*
 * Checks the helpers behind app updates under Robolectric, which supplies the Context and Message
 * objects. UpdateFileParser turns an nginx-style or Apache-style directory listing into update
 * files, and picks the newest acceptable one against an installed version; Version does the
 * comparing. Storage keeps the installed H5 and APK version numbers in files and falls back to
 * defaults and internal storage. SmartHandler routes Message codes to MessageHandlers, and
 * copyFolder and Zipper.unzip move H5 files around on disk. Each test is independent apart from
 * sharing the app's cache folder.
 */
package com.pelrorel.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Message;

import com.pelrorel.app.component.file.Storage;
import com.pelrorel.app.dto.CheckUpdateResult;
import com.pelrorel.app.dto.UpdateFile;
import com.pelrorel.app.dto.Version;
import com.pelrorel.app.handler.MessageHandler;
import com.pelrorel.app.handler.SmartHandler;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Rules under the update features: the listing parser, versions, storage fallbacks, message routing
 * and unzipping.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {

    /**
     * Names follow prefix-version-date.ext, and one APK carries an extra -1 segment. The listing
     * also holds a parent link, a folder, ZIP files, and an APK with another prefix, so the parser
     * must filter by prefix and extension; sizes are in the last column.
     */
    private static final String NGINX = "<html><body><h1>Index of /</h1><hr><pre><a href=\"../\">../</a>\n"
            + "<a href=\"old/\">old/</a>                                    01-Sep-2021 10:00       -\n"
            + "<a href=\"p-4.0.1.2-1-20210801.apk\">p-4.0.1.2-1-20210801.apk</a>     01-Aug-2021 10:00     1000\n"
            + "<a href=\"p-4.0.2.0-20210901.apk\">p-4.0.2.0-20210901.apk</a>         01-Sep-2021 10:00     2000\n"
            + "<a href=\"p-4.0.0.9-20210701.apk\">p-4.0.0.9-20210701.apk</a>         01-Jul-2021 10:00     900\n"
            + "<a href=\"p-0.1.0.5-20210901.zip\">p-0.1.0.5-20210901.zip</a>         01-Sep-2021 10:00     300\n"
            + "<a href=\"p-1.1.0.7-20210901.zip\">p-1.1.0.7-20210901.zip</a>         01-Sep-2021 10:00     300\n"
            + "<a href=\"q-9.0.0.0-20210901.apk\">q-9.0.0.0-20210901.apk</a>         01-Sep-2021 10:00     300\n"
            + "</pre><hr></body></html>";

    /**
     * Apache table layout: the parent link must be ignored, the file name comes from href rather
     * than the link text "z", and the size is in human form.
     */
    private static final String APACHE = "<table><tr><th>Name</th></tr>"
            + "<tr><td></td><td><a href=\"/dl/\">Parent</a></td><td></td><td>-</td><td></td></tr>"
            + "<tr><td></td><td><a href=\"p-0.1.0.6-20210902.zip\">z</a></td><td>2021</td><td>1.5M</td><td></td></tr>"
            + "</table>";

    @Test
    public void listingPagesGiveTheNewestAcceptableUpdate() {
        CheckUpdateResult apk = UpdateFileParser.getApkUpdateFile(NGINX, "p", ".apk", "4.0.1.0");
        assertEquals("4.0.2.0", apk.getUpdateFile().getVersion());
        assertEquals(2000, apk.getUpdateFile().getLength());
        assertEquals("20210901", apk.getUpdateFile().getReleaseTime());
        assertTrue(apk.isForceUpdate());
        assertFalse(UpdateFileParser.getApkUpdateFile(NGINX, "p", ".apk", "4.0.2.0").hasUpdate());
        assertFalse(UpdateFileParser.getApkUpdateFile(NGINX, "p", ".apk", "4.0.1.5").isForceUpdate());

        CheckUpdateResult h5 = UpdateFileParser.getH5UpdateFile(NGINX, "p", ".zip", "0.1.0.0", "0.1.0.0");
        assertEquals("0.1.0.5", h5.getUpdateFile().getVersion());
        assertFalse(UpdateFileParser.getH5UpdateFile(NGINX, "p", ".zip", "0.1.0.5", "0.1.0.0").hasUpdate());

        List<UpdateFile> apache = UpdateFileParser.getVersionUpdateFileList(APACHE, "p", ".zip");
        assertEquals(1, apache.size());
        // "1.5M" counts M as 1,000,000, giving 1,500,000 rather than 1.5 × 1,048,576 = 1,572,864.
        assertEquals(1_500_000, apache.get(0).getLength());
    }

    @Test
    public void versionsCompareFieldByFieldAndShortOnesAreLowest() {
        // A leading lower-case v is accepted, and the last field decides: 4 < 5.
        assertTrue(Version.fromString("v1.2.3.4").compareTo(new Version(1, 2, 3, 5)) < 0);
        // Fields compare as numbers, not text: 10 > 9, though "10" sorts before "9" as a string.
        assertTrue(Version.fromString("1.10.0.0").compareTo(Version.fromString("1.9.9.9")) > 0);
        assertTrue(Version.fromString("2.0.0.0").compareTo(Version.fromString("1.99.0.0")) > 0);
        assertEquals(0, Version.fromString("1.2.3").compareTo(new Version(0, 0, 0, 1)));
        // toString puts an upper-case V before the four fields.
        assertEquals("V1.2.3.4", Version.fromString("1.2.3.4").toString());
    }

    @Test
    public void storageFallsBackToDefaultsAndTheInternalFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Storage storage = new Storage(context);
        // With no version file yet, the default is returned and also written to the file, as the
        // next line checks.
        assertEquals("0.1.0.0", storage.getH5VersionNumber("0.1.0.0"));
        assertEquals("0.1.0.0", FileUtils.readFileToString(storage.getH5VersionFile(), StandardCharsets.UTF_8));
        assertEquals("0.2.0.0", storage.getApkVersionNumber("0.2.0.0"));
        FileUtils.write(storage.getH5VersionFile(), "", StandardCharsets.UTF_8);
        assertEquals("9.9.9.9", storage.getH5VersionNumber("9.9.9.9"));
        assertTrue(storage.updateH5Version("1.2.3.4"));
        assertEquals("1.2.3.4", storage.getH5VersionNumber("0.1.0.0"));
        FileUtils.write(storage.getApkVersionFile(), "", StandardCharsets.UTF_8);
        assertEquals("0.3.0.0", storage.getApkVersionNumber("0.3.0.0"));

        // With the external files folder deleted, the work dir and H5 root are expected to move to
        // internal storage.
        FileUtils.deleteDirectory(context.getExternalFilesDir("/"));
        assertEquals(context.getFilesDir(), storage.getWorkDir());
        assertEquals(new File(context.getFilesDir(), "h5"), storage.getH5Root());

        // A context whose getExternalFilesDir gives null must also fall back to the internal files
        // folder.
        Storage withoutSdCard = new Storage(new ContextWrapper(context) {
            @Override
            public File getExternalFilesDir(String type) {
                return null; // external storage unavailable
            }
        });
        assertEquals(context.getFilesDir(), withoutSdCard.getWorkDir());
    }

    @Test
    public void copyFolderFailsWhenASubfolderCannotBeCopied() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        FileUtils.write(new File(dir, "from/sub/a.txt"), "a", StandardCharsets.UTF_8);
        // A plain file sits where the sub folder must go, so copying "sub" cannot succeed.
        FileUtils.write(new File(dir, "to/sub"), "a file where the folder should go", StandardCharsets.UTF_8);
        // copyFolder reports that failure as false instead of throwing.
        assertFalse(com.pelrorel.app.utils.FileUtils.copyFolder(new File(dir, "from").getPath(), new File(dir, "to").getPath()));
    }

    /**
     * Claims only messages whose what equals code, and records its name when it handles one.
     */
    private static MessageHandler recorder(final int code, final String name, final List<String> seen) {
        return new MessageHandler() {
            public boolean canHandle(int what) {
                return what == code;
            }

            public void handle(Message msg) {
                seen.add(name);
            }
        };
    }

    @Test
    public void smartHandlerGivesEachCodeToTheFirstHandlerThatTakesIt() {
        List<String> seen = new ArrayList<>();
        // Both a and b claim code 1; only the first in list order receives it. Code 3 has no taker
        // and is dropped without error.
        SmartHandler handler = new SmartHandler(Arrays.asList(recorder(1, "a", seen), recorder(1, "b", seen), recorder(2, "c", seen)));
        handler.handleMessage(Message.obtain(null, 1));
        handler.handleMessage(Message.obtain(null, 2));
        handler.handleMessage(Message.obtain(null, 3));
        assertEquals(Arrays.asList("a", "c"), seen);
        // A null handler list is tolerated; the test passes only if this call does not throw.
        new SmartHandler(null).handleMessage(Message.obtain(null, 1));
    }

    @Test
    public void unzipExtractsFilesAndFoldersReplacingOldOnes() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File zip = new File(dir, "h5.zip");
        // The archive holds a file, an explicit folder entry "static/", and a file nested two
        // folders deep.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html>new</html>".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("static/"));
            out.putNextEntry(new ZipEntry("static/js/app.js"));
            out.write("var a = 1;".getBytes(StandardCharsets.UTF_8));
        }
        File target = new File(dir, "h5");
        // The old file is longer than the new one, so an unzip that wrote over it without
        // truncating would leave the old tail behind.
        FileUtils.write(new File(target, "index.html"), "<html>old, longer than the new one</html>", StandardCharsets.UTF_8);

        Zipper.unzip(zip.getAbsolutePath(), target.getAbsolutePath());
        assertEquals("<html>new</html>", FileUtils.readFileToString(new File(target, "index.html"), StandardCharsets.UTF_8));
        assertEquals("var a = 1;", FileUtils.readFileToString(new File(target, "static/js/app.js"), StandardCharsets.UTF_8));
        // The folder entry has to become a real directory.
        assertTrue(new File(target, "static").isDirectory());
        // File.list gives null for a path that does not exist, so this checks nothing was created
        // under that name.
        assertNull(new File(target, "missing").list());
    }
}
