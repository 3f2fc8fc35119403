/*
 * Flutter host activity that answers the "smart_scanner" method channel with native printing,
 * sharing, APK install, a 64-bit check and navigation-bar colour. configureFlutterEngine registers
 * one handler that dispatches on the method name. The share and install paths turn file paths into
 * content URIs through the "<package>.fileprovider" authority, via getFileUri and installApk.
 * onCreate schedules a single Timer task that sets the recents-screen label, icon and colour one
 * second later, and onDestroy cancels that timer.
 */
package com.lenovo.lfh.smartscanner;

import android.annotation.TargetApi;
import android.app.ActivityManager.TaskDescription;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import androidx.core.content.FileProvider;

import io.flutter.plugin.common.MethodChannel;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.print.PrintHelper;

public final class MainActivity extends FlutterActivity {

    /**
     * Created in onCreate and cancelled in onDestroy. It is non-daemon, so its thread lasts until
     * cancel.
     */
    private Timer taskDescriptionChanger;

    /**
     * 设置任务列表的图标和色彩
     */
    public final TaskDescription legacyTaskDescription() {
        // Used below API 28, where the constructor takes a Bitmap, so the launcher mipmap is
        // decoded first. 0xFFFF0000 is opaque red in ARGB.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        return new TaskDescription("示例应用", bitmap, 0xFFFF0000);
    }

    /**
     * 设置任务列表的图标和色彩
     */
    @TargetApi(android.os.Build.VERSION_CODES.P)
    public final TaskDescription createTaskDescription() {
        TaskDescription taskDescription;
        // API 33 and up use the builder; API 28 to 32 use the resource-id constructor.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            TaskDescription.Builder taskDescriptionBuilder = new TaskDescription.Builder();
            taskDescriptionBuilder.setLabel("示例应用");
            taskDescriptionBuilder.setIcon(R.mipmap.ic_launcher);
            taskDescriptionBuilder.setPrimaryColor(0xFFFF0000);
            taskDescription = taskDescriptionBuilder.build();
        } else {
            taskDescription = new TaskDescription("示例应用", R.mipmap.ic_launcher, 0xFFFF0000);
        }
        return taskDescription;
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // 创建一个MethodChannel，用于与flutter端通信
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "smart_scanner").setMethodCallHandler((call, result) -> {
            // 打印图片
            if (call.method.contentEquals("invokePrint")) {
                // Only imgPath is needed for printing. A missing list throws out of the handler
                // with no reply sent.
                List<String> imgPath = call.argument("imgPath");
                if (imgPath == null) {
                    throw new NullPointerException();
                }
                String jobName = call.argument("name");
                try {
                    PrintHelper.Companion.printPaths(getContext(), imgPath);
                } catch (IOException e) {
                    // The IOException is wrapped so the lambda can throw it. It leaves the handler
                    // without result.success.
                    throw new UncheckedIOException(e);
                }
                result.success(true);
            } 
            // 分享图片
            else if (call.method.contentEquals("invokeShareFile")) {
                try {
                    String picPath = call.argument("filePath");
                    if (picPath == null) {
                        throw new NullPointerException();
                    }
                    Uri imageUri = Uri.fromFile(new File(picPath));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = getFileUri(getContext(), new File(picPath));
                        if (imageUri == null) {
                            throw new NullPointerException();
                        }
                    }
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.setType("image/*");
                    PackageManager pm = getPackageManager();
                    // Checks that some activity accepts the share before showing the chooser. An
                    // empty list replies with error "-1" and the message "no app available to
                    // share".
                    List<ResolveInfo> infos = pm.queryIntentActivities(shareIntent, 0);
                    if (infos.isEmpty()) {
                        result.error("-1", "没有可以分享的应用", null);
                        return;
                    }
                    startActivity(Intent.createChooser(shareIntent, "Share"));
                    result.success(true);
                } catch (Exception e) {
                    // In this branch any exception, including the null checks above, becomes a
                    // "-1" error reply carrying the exception message, which can be null.
                    result.error("-1", e.getMessage(), null);
                }
            } 
            // 分享PDF
            else if (call.method.contentEquals("invokeSharePDF")) {
                // Same flow as the image share, but with type application/pdf.
                try {
                    String pdfPath = call.argument("filePath");
                    if (pdfPath == null) {
                        throw new NullPointerException();
                    }
                    Uri pdfUri = Uri.fromFile(new File(pdfPath));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        pdfUri = getFileUri(getContext(), new File(pdfPath));
                        if (pdfUri == null) {
                            throw new NullPointerException();
                        }
                    }
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                    shareIntent.setType("application/pdf");
                    PackageManager pm = getPackageManager();
                    List<ResolveInfo> infos = pm.queryIntentActivities(shareIntent, 0);
                    if (infos.isEmpty()) {
                        result.error("-1", "没有可以分享的应用", null);
                        return;
                    }
                    startActivity(Intent.createChooser(shareIntent, "Share"));
                    result.success(true);
                } catch (Exception e) {
                    result.error("-1", e.getMessage(), null);
                }
            } 
            // 分享字符串
            else if (call.method.contentEquals("invokeShareString")) {
                // Unlike the file shares, this branch does no receiver check, and a missing
                // argument throws out of the handler.
                String shareStr = call.argument("shareStr");
                if (shareStr == null) {
                    throw new NullPointerException();
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareStr);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share"));
                result.success(true);
            } 
            // 分享APP
            else if (call.method.contentEquals("invokeShareApp")) {
                // Shares a fixed promotional text; it takes no arguments.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "我用过的超棒的扫描软件！示例应用，实用、丝滑、免费~ https://static.example/scannercn.html");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share"));
                result.success(true);
            } 
            // 安装APP
            else if (call.method.contentEquals("invokeInstall")) {
                String apkPath = call.argument("apkPath");
                if (apkPath == null) {
                    throw new NullPointerException();
                }
                // Success is replied once the installer or settings screen is launched, not after
                // the install finishes.
                installApk(new File(apkPath));
                result.success(true);
            } 
            // 是否64位
            else if (call.method.contentEquals("invokeIs64bit")) {
                result.success(isSupported64Bit());
            } 
            // 设置底部导航栏背景色
            else if (call.method.contentEquals("setNavigationBarColor")) {
                // Read as Number because Dart ints may arrive as Integer or Long. Example:
                // 0xFF000000 arrives as Long 4278190080, and intValue gives -16777216, the int for
                // opaque black.
                Number color = call.argument("color");
                if (color == null) {
                    result.error("-1", "setNavigationBarColor color is null", null);
                    return;
                }
                Window window = getWindow();
                window.setNavigationBarColor(color.intValue());
                result.success(true);
            } else {
                result.notImplemented();
            }
        });
    }
    
    // 判断是否64位
    public final boolean isSupported64Bit() {
        // True when the device lists any 64-bit ABI, such as arm64-v8a.
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }
    
    /**
     * 安装APK
     *
     * @param file APK文件
     */
    public final void installApk(File file) {
        Intent intent = new Intent();
        // NEW_TASK is set because the intent is started through getContext().
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String type = "application/vnd.android.package-archive";
        Uri uri;
        String authority = getApplicationContext().getPackageName() + ".fileprovider";
        boolean canInstall = getContext().getPackageManager().canRequestPackageInstalls();
        // Without permission to install unknown apps, this opens the settings page for this
        // package with request code 1. No install happens in that case.
        if (!canInstall) {
            // 没有安装未知应用的权限时，跳转到设置页
            Uri packageURI = Uri.parse("package:" + getContext().getPackageName());
            Intent intent2 = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    packageURI);
            startActivityForResult(intent2, 1);
        } else {
            uri = FileProvider.getUriForFile(getContext(), authority, file);
            // The read grant lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type);
            getContext().startActivity(intent);
        }
    }
    
    // 根据file获取sdk 24以上的虚拟地址
    public final Uri getFileUri(Context ctx, File file) {
        // Uses the same "<package>.fileprovider" authority as installApk. FileProvider throws
        // IllegalArgumentException for a file outside its configured paths.
        return FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
    }

    // 设置任务列表的图标和色彩
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // False makes this a non-daemon timer thread.
        taskDescriptionChanger = new Timer("ChangingTaskDescriptionColor", false);
        // The task runs once, 1000 ms later, on the timer thread rather than the UI thread.
        taskDescriptionChanger.schedule(new TimerTask() {
            public void run() {
                TaskDescription taskDescription;
                // API 28 and up build the description from resource ids; older versions pass a
                // decoded bitmap.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    taskDescription = createTaskDescription();
                } else {
                    taskDescription = legacyTaskDescription();
                }
                MainActivity.this.setTaskDescription(taskDescription);
            }
        }, 1000L);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the task if it has not run yet and ends the timer thread.
        taskDescriptionChanger.cancel();
        super.onDestroy();
    }
}
