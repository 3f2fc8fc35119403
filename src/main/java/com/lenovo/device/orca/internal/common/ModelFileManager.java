/*
 * Copies bundled model files from the app's assets to its external files directory and returns
 * their paths. prepareModelPaths copies seven assets, each named with a version suffix, and
 * returns null if any copy fails. copyModelFile skips the copy when an existing file has the
 * asset's size and checks the size after copying. It then deletes other files that share the base
 * name but not the current suffix.
 */
package com.lenovo.device.orca.internal.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.lenovo.device.orca.engine.LoggerEngineImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 模型管理器类，用于模型获取和更新，管理模型存放等
 */
public class ModelFileManager {
    public final static String logTag = ModelFileManager.class.getSimpleName();

    /**
     * 模型初始化，包括预置模型信息,失败的时候，返回null
     */
    public static String[] prepareModelPaths(Context context) {
        HashMap<String, String> modelPathMap = new HashMap<>();

        try {
            // Copying needs mounted external storage; otherwise the IOException is caught below
            // and null is returned.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                throw new IOException("app-specific external storage is not mounted!");

            // Several assets share one suffix; a new model version means a new suffix here, which
            // also makes copyModelFile delete the old copy.
            modelPathMap.put("textdet.bin", copyModelFile(context, "textdet.bin", ".2022071403091657768153"));

            modelPathMap.put("textreg.bin", copyModelFile(context, "textreg.bin", ".2023013003091651234567"));

            modelPathMap.put("textblock.bin", copyModelFile(context, "textblock.bin", ".2022120503091651234567"));

            modelPathMap.put("textdet.param", copyModelFile(context, "textdet.param", ".2022071403091657768153"));

            modelPathMap.put("textreg.param", copyModelFile(context, "textreg.param", ".2023013003091651234567"));

            modelPathMap.put("textblock.param", copyModelFile(context, "textblock.param", ".2022120503091651234567"));
            modelPathMap.put("char_set.txt", copyModelFile(context, "char_set.txt", ".2022071403091657768153"));

            // copyModelFile returns a path or throws, so this loop is a second guard against a
            // null or empty path.
            for (Map.Entry<String, String> entry : modelPathMap.entrySet()) {
                if (entry.getValue() == null || entry.getValue().isEmpty()) {
                    throw new IOException("copy model " + entry.getKey() + " to app's data folder failed!");
                }
            }

            // Positions are fixed: detection model, two constant strings, recognition model,
            // character set, block model; the .param files are copied but their paths are not
            // returned.
            return new String[]{
                    modelPathMap.get("textdet.bin"),
                    "no_topic_detect",
                    "123",
                    modelPathMap.get("textreg.bin"),
                    modelPathMap.get("char_set.txt"),
                    modelPathMap.get("textblock.bin")};
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 初始化环境，将assets下面的模型复制到私有目录
     *
     * @param context   app context
     * @param modelName assets下面的模型文件名
     * @param version   模型版本后缀
     * @return 拷贝成功的模型文件绝对路径
     * @throws IOException rethrow exception
     */
    public static String copyModelFile(Context context, String modelName, String version) throws IOException {
        // The asset name and the copied file name are both the base name plus version.
        modelName += version;

        boolean needCopy = true;
        InputStream assetInputStream = null;
        FileOutputStream fos = null;
        try {
            //获取assets资源管理器
            AssetManager assetManager = context.getResources().getAssets();
            //通过管理器打开文件并读取

            assetInputStream = assetManager.open(modelName);
            if (assetInputStream == null) {
                LoggerEngineImpl.getInstance().error(logTag, "null inputStream");
                throw new NullPointerException("null inputStream");
            }
            // available() on the asset stream is taken as its full size, and the same measure is
            // applied to the existing and copied files.
            int assetsModelFileLength = assetInputStream.available();

            File file = new File(context.getExternalFilesDir(null), modelName);
            // A same-size file counts as already copied; contents are not compared.
            if (file.exists()) {
                InputStream tmpInputStream = new FileInputStream(file);
                if (tmpInputStream.available() == assetsModelFileLength) {
                    needCopy = false;
                    LoggerEngineImpl.getInstance().debug(logTag, "Model " + modelName + " already existed.");
                }
                tmpInputStream.close();
            }

            if (needCopy) {
                // FileOutputStream truncates an existing file of the wrong size before writing.
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int byteCount;
                //循环从输入流读取 buffer字节
                while ((byteCount = assetInputStream.read(buffer)) > 0) {
                    //将读取的输入流写入到输出流
                    fos.write(buffer, 0, byteCount);
                }
                //刷新缓冲区
                fos.flush();
                // Streams are closed before the size check; closing them again in finally does no
                // harm.
                fos.close();
                assetInputStream.close();

                LoggerEngineImpl.getInstance().debug(logTag, "Copy model " + modelName + " to "
                        + context.getExternalFilesDir(null).getAbsolutePath());

                InputStream tmpInputStream = new FileInputStream(file);
                int copiedFileLength = tmpInputStream.available();
                tmpInputStream.close();
                // A size mismatch after copying raises IOException, which prepareModelPaths turns
                // into a null result.
                if (copiedFileLength != assetsModelFileLength) {
                    LoggerEngineImpl.getInstance().error(logTag, "Copy model " + modelName + "Failed, size is not equal");
                    throw new IOException("Copy model " + modelName + "Failed, size is not equal");
                }
            } // if (needCopy)

            File dir = new File(context.getExternalFilesDir(null).getAbsolutePath());
            File[] subFiles = dir.listFiles();
            for (int i = 0; i < subFiles.length; i++) {
                // 判断是否为文件夹
                if (!subFiles[i].isDirectory()) {
                    String filename = subFiles[i].getName().trim();
                    // Example: for base textdet.bin with version V, a file textdet.bin plus
                    // another suffix W is deleted, while textdet.bin plus V is kept.
                    if (filename.startsWith(modelName.substring(0, modelName.length() - version.length())) && !filename.endsWith(version)) {
                        subFiles[i].delete(); //删除多余文件
                        LoggerEngineImpl.getInstance().debug(logTag, "Delete old model " + filename);
                    }
                }
            }

            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Also closes the streams on paths that exit before the explicit closes above.
            if (fos != null) {
                fos.close();
            }
            if (assetInputStream != null) {
                assetInputStream.close();
            }
        }
    }
}
