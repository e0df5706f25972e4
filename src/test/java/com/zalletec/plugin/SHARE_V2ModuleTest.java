/*
 * Drives SHARE_V2Module's JS methods through ShareExample.call, which invokes them as the uni-app
 * runtime would and waits for the callback or a started activity. The tests then inspect the
 * intent Android was asked to start. Files come from a per-test TemporaryFolder, and page(...)
 * decides which share apps appear installed. Cases cover the system chooser for one or several
 * files, content URIs, error messages sent through the callback, direct QQ and WeChat targets,
 * mail, the copy helper and cleanup of old cache folders under ppshare.
 */
package com.zalletec.plugin;

import static com.zalletec.plugin.ShareExample.call;
import static com.zalletec.plugin.ShareExample.page;
import static com.zalletec.plugin.ShareExample.read;
import static com.zalletec.plugin.ShareExample.streams;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SHARE_V2ModuleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates parent folders so names such as a/x.txt work, and returns the absolute path that is
     * passed to the module as a path entry.
     */
    private String file(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getAbsolutePath();
    }

    /**
     * Keeps every option from json and puts the given paths under "path" as an array.
     */
    private static JSONObject options(String json, Object... paths) {
        JSONObject options = JSON.parseObject(json);
        options.put("path", paths);
        return options;
    }

    /** The intent the chooser was opened for. */
    private static Intent chosen(Activity page) {
        // getNextStartedActivity consumes the intent it returns, so a page that shares several
        // times needs one chosen call per share, as sharetoMail does.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareOneFileTypedByItsName() throws Exception {
        Activity page = page();
        // The type comes from the name alone: a.pdf holds the text "pdf", yet the intent is typed
        // application/pdf.
        JSONObject result = call(page, "share", options("{}", file("a.pdf", "pdf")));
        assertEquals("启动分享成功", result.getString("msg"));
        Intent intent = chosen(page);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertEquals("pdf", read(streams(intent).get(0)));
    }

    @Test
    public void shareSeveralFilesSkipsTheUnreadable() throws Exception {
        Activity page = page();
        String missing = new File(folder.getRoot(), "missing.txt").getAbsolutePath();
        // Two files of the same name from different folders both arrive.
        JSONObject result = call(page, "share", options("{}", file("a/x.txt", "one"), missing,
                "file://" + file("b/x.txt", "two")));
        assertEquals("启动分享成功（以下文件无法读取，已跳过：" + missing + "）", result.getString("msg"));
        Intent intent = chosen(page);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        assertEquals("*/*", intent.getType());
        List<Uri> uris = streams(intent);
        assertEquals(2, uris.size());
        assertEquals("one", read(uris.get(0)));
        assertEquals("two", read(uris.get(1)));
    }

    @Test
    public void shareContentUriUnderItsDisplayName() throws Exception {
        Activity page = page();
        File source = new File(page.getFilesDir(), "report.txt");
        Files.write(source.toPath(), "content".getBytes(StandardCharsets.UTF_8));
        // A content URI is passed instead of a path; the URI that reaches the chooser ends in
        // report.txt, the name the source reports, and still yields the original bytes.
        call(page, "share", options("{}", FileUtils.getFileUri(page, source).toString()));
        Uri uri = streams(chosen(page)).get(0);
        assertEquals("report.txt", uri.getLastPathSegment());
        assertEquals("content", read(uri));
    }

    @Test
    public void shareErrors() throws Exception {
        Activity page = page();
        // Options without any path give the no-files message.
        assertEquals("没有可以分享的文件", call(page, "share", new JSONObject()).getString("msg"));
        String missing = new File(folder.getRoot(), "missing").getAbsolutePath();
        // Both the missing path and the empty string are unreadable; they are joined by 、, so the
        // empty second entry leaves the message ending in the separator.
        assertEquals("文件无法读取：" + missing + "、",
                call(page, "share", options("{}", missing, "")).getString("msg"));
        // Without a page instance, nothing can be started and the module reports the page as
        // unavailable.
        assertEquals("当前页面不可用", call(null, "share", options("{}", file("a.txt", "a"))).getString("msg"));
        // None of the failed calls above starts an activity.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void shareToQq() throws Exception {
        String path = file("a.png", "png");
        // With qq and wx both set and neither app installed, the QQ check runs first, so its
        // not-installed message is returned.
        assertEquals("未安装QQ", call(page(), "share", options("{\"qq\":1,\"wx\":1}", path)).getString("msg"));
        Activity page = page("com.tencent.mobileqq", "com.tencent.mm");
        assertNull(call(page, "share", options("{\"qq\":1,\"wx\":1,\"type\":\"image\"}", path)));
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"),
                intent.getComponent());
        assertEquals("image/*", intent.getType());
        assertEquals("png", read(streams(intent).get(0)));
    }

    @Test
    public void shareToWeChat() throws Exception {
        String path = file("a.mp4", "mp4");
        assertEquals("未安装微信", call(page(), "share", options("{\"wx\":1}", path)).getString("msg"));
        Activity page = page("com.tencent.mm");
        assertNull(call(page, "share", options("{\"wx\":1,\"type\":\"video\"}", path)));
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"), intent.getComponent());
        assertEquals("video/*", intent.getType());
    }

    @Test
    public void sharetoMail() throws Exception {
        Activity page = page();
        String mail = "{\"tos\":\"a@b.c\",\"title\":\"subject\",\"body\":\"body\"}";
        // A mail without files still uses SEND_MULTIPLE with no streams, and the single tos string
        // becomes a one-element EMAIL array.
        assertNull(call(page, "sharetoMail", JSON.parseObject(mail)));
        Intent intent = chosen(page);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        assertEquals("message/rfc822", intent.getType());
        assertArrayEquals(new String[]{"a@b.c"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("subject", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("body", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(streams(intent).isEmpty());

        call(page, "sharetoMail", options(mail, file("a.txt", "a")));
        intent = chosen(page);
        // One attached file switches the mail to SEND.
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("a", read(streams(intent).get(0)));

        call(page, "sharetoMail", options(mail, file("a.txt", "a"), file("b.txt", "b")));
        intent = chosen(page);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        // Two files go back to SEND_MULTIPLE and keep the order in which they were given.
        assertEquals("b", read(streams(intent).get(1)));

        String missing = new File(folder.getRoot(), "missing").getAbsolutePath();
        // Unlike share, the unreadable-file message for mail ends with the path and has no
        // trailing separator.
        assertEquals("文件无法读取：" + missing, call(page, "sharetoMail", options(mail, missing)).getString("msg"));
    }

    @Test
    public void copyAndIsDirExist() throws Exception {
        SHARE_V2Module module = new SHARE_V2Module();
        String target = new File(folder.getRoot(), "x/y").getAbsolutePath();
        // isDirExist creates the whole chain x/y, not only the last folder.
        SHARE_V2Module.isDirExist(target);
        assertTrue(new File(target).isDirectory());
        // copy returns 0 on success and -1 when the source cannot be read.
        assertEquals(0, module.copy(file("a.txt", "bytes"), target + "/a.txt"));
        assertEquals("bytes", new String(Files.readAllBytes(new File(target, "a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(-1, module.copy(target + "/missing", target + "/b.txt"));

        // A target that cannot be opened must not leave the source open.
        int open = new File("/proc/self/fd").list().length;
        // Counts this process's open descriptors through /proc/self/fd; if each failed copy left
        // its source open, 100 failures would add about 100, far over the bound of 50.
        for (int i = 0; i < 100; i++) {
            assertEquals(-1, module.copy(target + "/a.txt", target + "/none/b.txt"));
        }
        assertTrue(new File("/proc/self/fd").list().length - open < 50);
    }

    @Test
    public void shareRemovesRequestFoldersOlderThanADay() throws Exception {
        Activity page = page();
        File root = new File(page.getCacheDir(), "ppshare");
        File old = new File(root, "old");
        File recent = new File(root, "recent");
        assertTrue(old.mkdirs() && recent.mkdirs());
        long now = System.currentTimeMillis();
        // Share first removes request folders under cache/ppshare that were last changed more than
        // a day ago: old, set 25 hours back, goes, and recent, set 23 hours back, stays.
        old.setLastModified(now - 25L * 60 * 60 * 1000);
        recent.setLastModified(now - 23L * 60 * 60 * 1000);
        call(page, "share", options("{}", file("a.txt", "a")));
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
