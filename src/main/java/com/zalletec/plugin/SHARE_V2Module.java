/*
 * Exposes two methods, sharetoMail and share, to the uniapp JS layer; both send local files to
 * other apps through Android share intents. Each call reads its options on the UI thread and turns
 * the path array into a list with toPathList. It then passes the list to ShareFiles.prepare on a
 * single background thread. The Result is posted back to the main looper. There the intent is
 * built, its uris are attached with ShareFiles.attachStreams, and it is launched through a chooser
 * or, for the qq/wx flags, through a fixed target component. Every message reaches JS through
 * invoke, with code 201.
 */
package com.zalletec.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalletec.plugin.share2.R;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * uniapp 分享功能 这里暴露两个方法share sharetoMail
 */
public class SHARE_V2Module extends UniModule {
    String TAG = "ZALLETEC";
    private String dirName = "Mask";

    // 缓存拷贝等耗时操作的线程池，不阻塞主线程 & 不阻塞uniapp JS线程
    private static final ExecutorService COPY_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * COPY_EXECUTOR has one worker, so prepare calls from successive requests run one at a time in
     * submission order. MAIN brings each Result back to the main looper, so intent building and
     * startActivity happen on the UI thread rather than on the copy thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * 文件分享 邮箱
     */
    @UniJSMethod(uiThread = true)
    public void sharetoMail(JSONObject options, final UniJSCallback jsCallback) {
        // A missing options object becomes empty, so each key check below falls back to its
        // default.
        if (options == null)
            options = new JSONObject();
        // Returns an error message when the page instance or its context is gone; nothing is
        // queued in that case.
        if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
            invoke(jsCallback, "当前页面不可用");
            return;
        }
        JSONArray path = new JSONArray();
        // containsKey only checks presence. A key holding JSON null gives null here, and
        // toPathList turns that into an empty list.
        if (options.containsKey("path"))
            path = options.getJSONArray("path");

        String title = "";
        if (options.containsKey("title"))
            title = options.getString("title");

        String body = "";
        if (options.containsKey("body"))
            body = options.getString("body");

        String tip = "请选择邮件发送软件";
        if (options.containsKey("tip"))
            tip = options.getString("tip");

        String tos = "";
        if (options.containsKey("tos"))
            tos = options.getString("tos");

        // Values are copied into finals so both runnables can use them after this method has
        // returned.
        final Context context = mUniSDKInstance.getContext();
        final List<String> paths = toPathList(path);
        final String fTitle = title, fBody = body, fTos = tos, fTip = tip;

        COPY_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; only the finished Result is handed to the main
                // looper.
                final ShareFiles.Result prepared = ShareFiles.prepare(context, paths);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Mail is still offered when no paths were given, as a text-only message.
                        // If paths were given but none produced a URI, for example ["a.pdf"]
                        // failing, the call reports the failed paths instead.
                        if (paths.isEmpty() || !prepared.uris.isEmpty()) {
                            Intent mEmailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            // The whole tos string becomes one recipient entry, so a string
                            // holding several addresses is passed unsplit.
                            String[] tos = {fTos};
                            String[] ccs = {""};
                            String[] bccs = {""};
                            mEmailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
                            mEmailIntent.putExtra(Intent.EXTRA_CC, ccs);
                            mEmailIntent.putExtra(Intent.EXTRA_BCC, bccs);
                            mEmailIntent.putExtra(Intent.EXTRA_SUBJECT, fTitle);   //邮件主题
                            if (prepared.uris.size() > 0) {
                                // The action narrows to ACTION_SEND for exactly one attachment;
                                // with no attachments it stays ACTION_SEND_MULTIPLE.
                                if (prepared.uris.size() > 1) {
                                    mEmailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                } else {
                                    mEmailIntent.setAction(Intent.ACTION_SEND);
                                }
                                mEmailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ShareFiles.attachStreams(mEmailIntent, prepared.uris);
                            }
                            mEmailIntent.putExtra(Intent.EXTRA_TEXT, fBody);
                            // The type is set to message/rfc822, so the chooser lists apps that
                            // handle mail messages.
                            mEmailIntent.setType("message/rfc822");
                            try {
                                // Only a failed launch calls back; when the chooser opens, this
                                // method sends no callback.
                                context.startActivity(Intent.createChooser(mEmailIntent, fTip));
                            } catch (Exception e) {
                                Log.e(TAG, "start mail chooser failed", e);
                                invoke(jsCallback, "启动分享失败：" + e.getMessage());
                            }
                        } else {
                            invoke(jsCallback, "文件无法读取：" + ShareFiles.join(prepared.failed));
                        }
                    }
                });
            }
        });
    }

    /**
     * 文件分享 全局分享
     */
    @UniJSMethod(uiThread = true)
    public void share(JSONObject options, UniJSCallback jsCallback) {
        if (options == null)
            options = new JSONObject();
        if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
            invoke(jsCallback, "当前页面不可用");
            return;
        }
        JSONArray path = new JSONArray();
        if (options.containsKey("path")) {
            path = options.getJSONArray("path");
        }

        int qq = 0;
        if (options.containsKey("qq")) {
            // getIntValue gives 0 for a missing or null value, so only an explicit 1 selects the
            // direct target in launchShare.
            qq = options.getIntValue("qq");
        }

        int wx = 0;
        if (options.containsKey("wx"))
            wx = options.getIntValue("wx");

        String type = "";
        if (options.containsKey("type"))
            type = options.getString("type");

        String title = "";
        if (options.containsKey("title")) {
            title = options.getString("title");
        }

        String tos = "";
        if (options.containsKey("tos")) {
            tos = options.getString("tos");
        }

        // 1. 列表预处理：null/空 直接提前返回
        final List<String> paths = toPathList(path);
        if (paths.isEmpty()) {
            invoke(jsCallback, "没有可以分享的文件");
            return;
        }

        final Context context = mUniSDKInstance.getContext();
        // type may be null from JSON; turning it into "" keeps the equals checks in launchShare
        // from throwing.
        final String fType = type != null ? type : "";
        final String fTitle = title, fTos = tos;
        final int fQq = qq;
        final int fWx = wx;
        // 2. 复制到文件缓存并计算合法 uri
        COPY_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final ShareFiles.Result prepared = ShareFiles.prepare(context, paths);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main looper with the prepared Result and the captured
                        // options.
                        launchShare(context, prepared, fType, fTitle, fTos, fQq, fWx, jsCallback);
                    }
                });
            }
        });
    }

    /**
     * 所有可用uri（null已被 prepare 过滤）组装并启动分享
     */
    private void launchShare(Context context, ShareFiles.Result result, String type,
                             String title, String tos, int qq, int wx, UniJSCallback jsCallback) {
        // 3. 合法uri 集合，判空 调用者保证 paths 不为空
        if (result.uris.isEmpty()) { // 至少要有1个合法 uri 才是有效调用
            invoke(jsCallback, "文件无法读取：" + ShareFiles.join(result.failed));
            return;
        }

        // 4. 生成分享的 intent    采纳 ArrayList<Uri>
        ArrayList<Uri> uris = result.uris;
        final Intent intent = new Intent();
        // Two or more URIs use ACTION_SEND_MULTIPLE; one URI uses ACTION_SEND. For example, three
        // prepared files give ACTION_SEND_MULTIPLE.
        if (uris.size() > 1) {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        } else {
            intent.setAction(Intent.ACTION_SEND);
        }
        String[] tos2 = {tos};
        String[] ccs = {""};
        String[] bccs = {""};
        intent.putExtra(Intent.EXTRA_EMAIL, tos2);
        intent.putExtra(Intent.EXTRA_CC, ccs);
        intent.putExtra(Intent.EXTRA_BCC, bccs);
        intent.putExtra(Intent.EXTRA_SUBJECT, title); // 邮件标题
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //添加flag
        ShareFiles.attachStreams(intent, uris); // 设置分享的数据
        // qq is checked first: when both qq and wx are 1, only the qq branch runs and returns.
        if (qq == 1) {
            ComponentName cop = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            intent.setComponent(cop);
            if (type.equals("video")) {
                intent.setType("video/*");
            } else if (type.equals("image")) {
                intent.setType("image/*");
            } else {
                intent.setType("*/*");
            }
            // Launches without a chooser; on success this path sends no callback.
            startDirect(context, intent, "未安装QQ", jsCallback);
            return;
        }

        if (wx == 1) {
            ComponentName cop = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(cop);
            if (type.equals("video")) {
                intent.setType("video/*");
            } else if (type.equals("image")) {
                intent.setType("image/*");
            } else {
                intent.setType("*/*");
            }
            startDirect(context, intent, "未安装微信", jsCallback);
            return;
        }

        Intent chooser;
        if (uris.size() > 1) {
            intent.setType("*/*");
            chooser = Intent.createChooser(intent, context.getString(R.string.share_multiple_tip));
        } else {
            intent.setType(getFileType(uris.get(0).toString()));
            chooser = Intent.createChooser(intent, context.getString(R.string.share_single_tip));
        }
        try {
            context.startActivity(chooser);
        } catch (Exception e) {
            Log.e(TAG, "start chooser failed", e);
            invoke(jsCallback, "启动分享失败：" + e.getMessage());
            return;
        }
        // Success is reported as soon as the chooser starts, not after the user picks a target;
        // skipped paths are listed when any failed.
        if (result.failed.isEmpty()) {
            invoke(jsCallback, "启动分享成功");
        } else {// 有过滤项：告知调用方哪些文件无法读取
            invoke(jsCallback, "启动分享成功（以下文件无法读取，已跳过：" + ShareFiles.join(result.failed) + "）");
        }
    }

    // 直接拉起指定的 App做分享（微信 / QQ）
    private void startDirect(Context context, Intent intent, String failMsg, UniJSCallback jsCallback) {
        // An exception from startActivity, such as ActivityNotFoundException when the target app
        // is absent, is logged with the component and reported with failMsg.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "start direct share failed: " + intent.getComponent(), e);
            invoke(jsCallback, failMsg);
        }
    }

    /**
     * 异步 JS 回调的统一入口，目前两个方法的结果都走这里
     */
    private static void invoke(UniJSCallback jsCallback, String msg) {
        // A null callback drops the message. code is always 201, so success and failure differ
        // only in msg.
        if (jsCallback == null)
            return;
        JSONObject data = new JSONObject();
        data.put("code", 201);
        data.put("msg", msg);
        jsCallback.invoke(data);
    }

    /**
     * 把 JS 传过来的路径数组转成普通 List<String>（兼容 null）
     */
    private static List<String> toPathList(JSONArray array) {
        // Entries are read with getString, so a JSON null entry becomes null in the list and a
        // null array gives an empty list.
        List<String> list = new ArrayList<>();
        if (array != null)
            for (int i = 0; i < array.size(); i++)
                list.add(array.getString(i));
        return list;
    }

    /**
     * 获取文件类型type
     */
    private String getFileType(String uriString) {
        String str = "";
        // First asks MimeTypeMap, using the extension it extracts from the URL; for example, a URI
        // ending in a.pdf gives "pdf" and then application/pdf.
        String end = MimeTypeMap.getFileExtensionFromUrl(uriString).toLowerCase(Locale.ROOT);
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String mimeType = myMime.getMimeTypeFromExtension(end);
        if(mimeType != null) return mimeType;

        end = uriString.substring(uriString.lastIndexOf(".") + 1, uriString.length()).toLowerCase();
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            str = "audio/*";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            str = "video/*";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
            str = "image/*";
        } else if (end.equals("apk")) {
            str = "application/vnd.android.package-archive";
        } else if (end.equals("ppt")) {
            /* ppt */
            str = "application/vnd.ms-powerpoint";
        } else if (end.equals("xls")) {
            /* excel */
            str = "application/vnd.ms-excel";
        } else if (end.equals("doc")) {
            /* word */
            str = "application/msword";
        } else if (end.equals("pdf")) {
            /* pdf */
            str = "application/pdf";
        } else if (end.equals("chm")) {
            /* chm */
            str = "application/x-chm";
        } else if (end.equals("txt")) {
            /* txt */
            str = "text/plain";
        } else {
            str = "*/*";
        }
        return str;
    }

    /**
     * Creates the directory with any missing parents only when the path does not exist; an
     * existing path is left unchanged.
     */
    public static void isDirExist(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 拷贝文件
     */
    public int copy(String fromeFile, String toFile) {
        // Copies in 1 KB chunks and returns 0, or returns -1 on any exception such as a missing
        // source. An existing target file is overwritten. Both streams are closed by
        // try-with-resources.
        try (InputStream fosfrom = new FileInputStream(fromeFile);
             OutputStream fosto = new FileOutputStream(toFile)) {
            byte[] bt = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            return 0;
        } catch (Exception ex) {
            return -1;
        }
    }
}
