package com.zalletec.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * The start: does the uni-app runtime's part for one JS call under Robolectric, and prints what
 * the callback received and the intent Android was asked to start.
 * mvn -q test -Dtest=ShareExample -Dmethod=share -Doptions='{"path":["/tmp/a.pdf"]}' -Dinstalled=com.tencent.mm
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExample {

    @Test
    public void run() throws Exception {
        String installed = System.getProperty("installed", "");
        Activity page = page(installed.isEmpty() ? new String[0] : installed.split(","));
        JSONObject options = JSON.parseObject(System.getProperty("options", "{}"));
        System.out.println("callback: " + call(page, System.getProperty("method", "share"), options));
        Intent intent = shadowOf(page).getNextStartedActivity();
        if (intent == null) {
            return;
        }
        System.out.println("started: " + intent.getAction() + " component=" + intent.getComponent()
                + " title=" + intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (target == null) {
            target = intent;
        }
        System.out.println("intent: " + target.getAction() + " type=" + target.getType()
                + " component=" + target.getComponent());
        String[] tos = target.getStringArrayExtra(Intent.EXTRA_EMAIL);
        System.out.println("email: " + (tos == null ? null : String.join(",", tos))
                + " subject: " + target.getStringExtra(Intent.EXTRA_SUBJECT)
                + " text: " + target.getStringExtra(Intent.EXTRA_TEXT));
        for (Uri uri : streams(target)) {
            try (Cursor cursor = page.getContentResolver().query(uri, null, null, null, null)) {
                cursor.moveToFirst();
                System.out.println("stream: " + uri + " name=" + cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                        + " size=" + cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            }
        }
    }

    /**
     * The page's Activity on a device where the system chooser opens and the named apps are
     * installed; an activity that no app offers throws ActivityNotFoundException.
     */
    static Activity page(String... installed) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The system creates the app's providers when it starts; this also drops the paths that
        // FileProvider cached for an earlier test's folders.
        app.getContentResolver().acquireContentProviderClient(ShareFiles.authority(app)).close();
        app.getContentResolver().acquireContentProviderClient(FileUtils.getAuthority(app)).close();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        install(packages, new ComponentName("android", "com.android.internal.app.ChooserActivity"),
                new IntentFilter(Intent.ACTION_CHOOSER));
        // An app's share activity takes files of any type.
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
        share.addAction(Intent.ACTION_SEND_MULTIPLE);
        share.addDataType("*/*");
        for (String name : installed) {
            install(packages, new ComponentName(name, name.equals("com.tencent.mm")
                    ? "com.tencent.mm.ui.tools.ShareImgUI" : name + ".activity.JumpActivity"), share);
        }
        shadowOf(app).checkActivities(true);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void install(ShadowPackageManager packages, ComponentName activity, IntentFilter filter) {
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addActivityIfNotPresent(activity);
        packages.addIntentFilterForActivity(activity, filter);
    }

    /**
     * Calls the module's JS method as the runtime does, on a module whose page is the given one
     * (none when null), and waits until the callback fires or an activity is started.
     */
    static JSONObject call(Activity page, String method, JSONObject options) throws Exception {
        SHARE_V2Module module = new SHARE_V2Module();
        if (page != null) {
            module.mUniSDKInstance = new UniSDKInstance(page);
        }
        Method jsMethod = SHARE_V2Module.class.getMethod(method, JSONObject.class, UniJSCallback.class);
        if (!jsMethod.isAnnotationPresent(UniJSMethod.class)) {
            throw new NoSuchMethodException(method);
        }
        final JSONObject[] received = new JSONObject[1];
        jsMethod.invoke(module, options, (UniJSCallback) data -> received[0] = (JSONObject) data);
        long end = System.currentTimeMillis() + 10_000;
        while (received[0] == null && (page == null || shadowOf(page).peekNextStartedActivity() == null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return received[0];
    }

    static List<Uri> streams(Intent intent) {
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            return Collections.singletonList(intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        List<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        return uris == null ? Collections.emptyList() : uris;
    }

    static String read(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
