/*
 * Builds a zip in memory and stores it as assets/data/test.zip inside a second zip file. It loads
 * that file into a fresh AssetManager and hands the manager out through a ContextWrapper. It then
 * reads entry b.dat with ZipAssetReader.openEntry and expects its UTF-8 text back unchanged.
 */
package oms.mmc.zip;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipAssetReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void opensOneEntryOfAZipAsset() throws Exception {
        // The wanted entry is the second one and holds non-ASCII text, so the test checks both
        // that the right entry is found and that its bytes are kept.
        byte[] zip = zip(new String[]{"a.dat", "b.dat"}, new String[]{"first", "第二;内容"});
        // an asset path whose assets/data/test.zip is the zip above
        File apk = tmp.newFile("assets.apk");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk));
        out.putNextEntry(new ZipEntry("assets/data/test.zip"));
        out.write(zip);
        out.close();
        final AssetManager assets = AssetManager.class.newInstance();
        // Both calls go through reflection, because the public SDK exposes neither the constructor
        // nor addAssetPath.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getAbsolutePath());
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };

        InputStream in = ZipAssetReader.openEntry(context, "data/test.zip", "b.dat");
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buf = new byte[64];
        int n;
        while ((n = in.read(buf)) != -1) {
            read.write(buf, 0, n);
        }
        in.close();
        assertEquals("第二;内容", read.toString("UTF-8"));
    }

    private static byte[] zip(String[] names, String[] contents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        for (int i = 0; i < names.length; i++) {
            out.putNextEntry(new ZipEntry(names[i]));
            out.write(contents[i].getBytes("UTF-8"));
        }
        // Closing writes the zip's central directory; the bytes are complete only after that.
        out.close();
        return bytes.toByteArray();
    }
}
