/*
 * Drives UploadAudioPresenter against the local BackendServer and OssServer under Robolectric. The
 * attached view records failures, the submitted list and single-file results into fields. setUp
 * points the backend.url property at the backend and grants one bucket's credentials on the OSS
 * server. It also writes the matching policy and token into the static BcmptConstant state, so
 * signed uploads are accepted. Batch tests call upLoadAliYunThenUpload and check that each entry's
 * url changes from its local path to the uploaded object's address, or that the batch stops at the
 * first failure. Single-file tests go through getBucketSTSToken, which fetches credentials and
 * sets the policy itself.
 */
package com.elbevio.cloudlearning.basewebview.aliyun

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.elbevio.cloudlearning.basewebview.bean.NativeUrlData
import com.elbevio.cloudlearning.bcmpt.bean.AliYunPolicyBean
import com.elbevio.cloudlearning.bcmpt.bean.AliYunTokenBean
import com.elbevio.cloudlearning.bcmpt.bean.FileUploadSuccessModule
import com.elbevio.cloudlearning.bcmpt.constant.BcmptConstant
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.BackendServer
import standin.OssServer
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class UploadAudioPresenterTest {

    private val failures = ArrayList<String>()
    private var submitted: ArrayList<NativeUrlData>? = null
    private var uploaded: FileUploadSuccessModule? = null
    private lateinit var presenter: UploadAudioPresenter

    @Before
    fun setUp() {
        System.setProperty("backend.url", BackendServer.start())
        OssServer.grant("island", "id", "secret", "token")
        // BcmptConstant is static, so the list is cleared; otherwise entries from an earlier test
        // would still be in it.
        BcmptConstant.aliYunPolicyList.clear()
        BcmptConstant.aliYunPolicyList.add(AliYunPolicyBean.PolicyListBean().apply {
            bucketName = "island"
            endpoint = OssServer.start()
        })
        // The token must match what was granted to OssServer, or signed uploads would be refused.
        BcmptConstant.aliYunTokenBean = AliYunTokenBean().apply { accessKeyId = "id"; accessKeySecret = "secret"; token = "token" }
        presenter = UploadAudioPresenter(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
        presenter.attachView(object : UploadContract.View {
            override fun uploadFailure(msg: String) {
                failures.add(msg)
            }
            override fun submitToJs(recordBeans: ArrayList<NativeUrlData>) {
                submitted = recordBeans
            }
            override fun uploadSuccess(fileUploadSuccessModule: FileUploadSuccessModule) {
                uploaded = fileUploadSuccessModule
            }
        })
    }

    /**
     * The text becomes the file body, so the uploaded bytes can be compared with it after
     * download.
     */
    private fun file(bytes: String) = File.createTempFile("rec", ".mp3").apply { writeText(bytes) }

    /**
     * Polls for up to 20 seconds and idles the main looper each round, so callbacks posted by
     * upload threads get to run. It does not fail on timeout; the assertions that follow do.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun batchUploadsEachFileThenSubmitsRemoteUrls() {
        val files = listOf(file("page one"), file("page two"))
        val list = files.map { NativeUrlData(it.path) }.toMutableList()
        presenter.upLoadAliYunThenUpload(null, null, list)
        waitFor { submitted != null || failures.isNotEmpty() }
        // The submitted list equals the input list, whose entries now hold remote urls in place of
        // local paths.
        assertEquals(list, submitted)
        list.forEachIndexed { i, entry ->
            assertTrue(entry.url!!.startsWith(OssServer.start() + "/audio/english-island/"))
            // Downloading each url gives back the bytes of its own file, so order is kept: entry i
            // came from file i.
            assertArrayEquals(files[i].readBytes(), URL(entry.url).readBytes())
        }
    }

    @Test
    fun emptyListIsSubmittedAtOnceAndAMissingFileStopsTheBatchWithItsPosition() {
        // An empty list is submitted synchronously, before any wait.
        presenter.upLoadAliYunThenUpload(null, null, mutableListOf())
        assertEquals(emptyList<NativeUrlData>(), submitted)
        submitted = null
        val first = file("page one").path
        val list = mutableListOf(NativeUrlData(first), NativeUrlData("/no/such/file.mp3"))
        // The missing entry is found before anything uploads, so both calls fail at once. Position
        // 2 is the 1-based number of list index 1, and the audio type gets a different message
        // from the other type.
        presenter.upLoadAliYunThenUpload("audio", null, list)
        presenter.upLoadAliYunThenUpload("image", null, list)
        assertEquals(listOf("啊哦，录制内容被清除了！请从第2页开始重新跟读后再提交", "第2条文件不存在"), failures)
        assertEquals("第2条文件不存在", ShadowToast.getTextOfLatestToast())
        // No progress dialog appears and the first entry still holds its local path, which shows
        // the check runs before the first upload.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(first, list[0].url)
        assertNull(submitted)
    }

    @Test
    fun entriesWithoutAPathAreSkippedAndTheRestUploaded() {
        val files = listOf(file("page one"), file("page two"))
        // Entries with an empty path sit at the start and in a run in the middle, at indexes 0, 2
        // and 3.
        val list = mutableListOf(NativeUrlData(""), NativeUrlData(files[0].path), NativeUrlData(""),
                NativeUrlData(""), NativeUrlData(files[1].path))
        presenter.upLoadAliYunThenUpload("audio", null, list)
        waitFor { submitted != null || failures.isNotEmpty() }
        assertEquals(emptyList<String>(), failures)
        assertEquals(list, submitted)
        // Skipped entries keep their empty url and are not reported as missing files.
        assertEquals(listOf("", "", ""), listOf(list[0].url, list[2].url, list[3].url))
        assertArrayEquals(files[0].readBytes(), URL(list[1].url).readBytes())
        assertArrayEquals(files[1].readBytes(), URL(list[4].url).readBytes())
    }

    @Test
    fun failedUploadStopsTheBatch() {
        // Points the bucket endpoint at an address with no OSS server, so the first upload fails.
        // The batch then reports exactly one failure and never submits.
        BcmptConstant.aliYunPolicyList[0].endpoint = "http://localhost:1"
        val list = mutableListOf(NativeUrlData(file("page one").path), NativeUrlData(file("page two").path))
        presenter.upLoadAliYunThenUpload(null, null, list)
        waitFor { failures.isNotEmpty() }
        assertEquals(listOf("提交失败"), failures)
        assertNull(submitted)
    }

    @Test
    fun bucketTokenSetsThePolicyAndUploadsTheFile() {
        val saved = file("library")
        presenter.getBucketSTSToken("cn", "library", "42", saved.path)
        waitFor { uploaded != null || failures.isNotEmpty() }
        val url = uploaded!!.remoteURL
        // The object name is the id 42 followed by digits, inside the library folder, with an .mp3
        // suffix. The url is also the assertion message.
        assertTrue(url, url.matches(Regex(".*/library/42\\d+\\.mp3")))
        // getBucketSTSToken leaves exactly one policy, carrying the area code it was given.
        assertEquals("cn", BcmptConstant.aliYunPolicyList.single().areaCode)
        assertArrayEquals(saved.readBytes(), URL(url).readBytes())
    }

    @Test
    fun failedBucketTokenRequestReportsAFailure() {
        // With an unreachable backend, the credential request fails before any upload starts.
        System.setProperty("backend.url", "http://localhost:1/")
        presenter.getBucketSTSToken("cn", "library", "42", file("library").path)
        waitFor { uploaded != null || failures.isNotEmpty() }
        assertEquals(listOf("提交失败"), failures)
        assertNull(uploaded)
    }
}
