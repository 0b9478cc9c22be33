/*
 * Checks the storage helpers against Robolectric's storage manager: how paths are shown, which
 * root a path belongs to, when a path is on the card, file name rules, and deleting a file in the
 * background. mountSdCard adds a removable volume on a temp folder, so the helpers see a card only
 * after it is called.
 */
package app.storage

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.UserHandle
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.StorageVolumeBuilder
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StorageUtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun mountSdCard(): String {
        val root = Files.createTempDirectory("sdcard").toFile()
        val volume = StorageVolumeBuilder("sd", root, "SD card", UserHandle.getUserHandleForUid(0), "mounted")
            .setIsRemovable(true).build()
        shadowOf(context.getSystemService(StorageManager::class.java)).addStorageVolume(volume)
        return root.absolutePath
    }

    @Test
    fun displayPathsAndRoots() {
        val internal = context.internalStorageRoot
        // No card root is reported until a removable volume is mounted.
        assertEquals("", context.sdCardRoot)
        // The internal root is replaced by its label and the trailing slash is dropped, while a
        // path outside every volume gets Root in front.
        assertEquals("Internal storage/Pictures", context.toDisplayPath("$internal/Pictures/"))
        assertEquals("Root/data/x", context.toDisplayPath("/data/x"))
        // A path on no volume falls back to the file system root.
        assertEquals("/", "/data/x".getStorageRootForPath(context))
        assertFalse(context.isSdCardPath("/data/x"))

        val sd = mountSdCard()
        assertEquals(sd, context.sdCardRoot)
        assertEquals(internal, "$internal/DCIM".getStorageRootForPath(context))
        assertEquals(sd, "$sd/DCIM".getStorageRootForPath(context))
        assertEquals("SD card/DCIM", context.toDisplayPath("$sd/DCIM"))
        assertTrue(context.isSdCardPath("$sd/DCIM/a.jpg"))
        // A document on the card is named under the granted tree.
        val tree = Uri.parse("content://com.android.externalstorage.documents/tree/${File(sd).name}%3A")
        context.saveSdCardTreeUri(tree.toString())
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, "${File(sd).name}:DCIM/a.jpg"),
            getDocumentFileForUri(context, "$sd/DCIM/a.jpg")!!.uri)
    }

    @Test
    fun fileNameRules() {
        // An empty name passes, while names containing ':' or '/' are refused.
        assertTrue("".isValidFileName())
        assertTrue("photo 1.jpg".isValidFileName())
        assertFalse("a:b".isValidFileName())
        assertFalse("a/b".isValidFileName())
        assertEquals("gz", getFileExtension("a.tar.gz"))
        // With no dot the whole name comes back as the extension, and with several dots only the
        // part after the last one counts.
        assertEquals("name", getFileExtension("name"))
        assertEquals("/a", getParentPath("/a/b.jpg"))
        assertEquals("b.jpg", "/a/b.jpg".getFileName())
        assertEquals("b.jpg", "b.jpg".getFileName())
    }

    @Test
    fun deletesFilesAndFolders() {
        val folder = Files.createTempDirectory("photos").toFile()
        File(folder, "inner").mkdirs()
        File(folder, "inner/a.png").writeText("a")
        assertTrue(folder.deleteRecursively())
        assertFalse(folder.exists())

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val picture = Files.createTempFile("picture", ".jpg").toFile()
        assertEquals(picture.lastModified(), picture.toFileItem().modified)
        val done = CountDownLatch(1)
        var result = false
        // The callback's result goes into a local var, and the latch lets the test wait up to 5
        // seconds for it; await returns false on timeout.
        activity.runFileTask(picture.toFileItem()) { result = it; done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertTrue(result)
        assertFalse(picture.exists())
    }
}
