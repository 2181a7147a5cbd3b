package com.solberen.bidder;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;

final class ClassLoaderManager {

    final static SdkLogger log = new SdkLogger("ClassLoaderManager");

    static class MonetException extends Exception { }

    private final File dexDir;
    private final Context context;
    final File dexFile, oldDexFile;
    final ExecutorService executor;
    final KeyValueStore prefs;
    final AppMonetConfiguration config;
    final SimpleFileLock fileLock;
    final String bucket;
    Map<String, String> reportParams = null;
    final KeyValueStore settings;

    /**
     * Constructor for this class.
     *
     * @param context used to locate the files directory and the parent class loader.
     * @param executor kept for the background work of this manager.
     */
    ClassLoaderManager(final Context context, final ExecutorService executor,
                       final KeyValueStore dk, final KeyValueStore settings,
                       final AppMonetConfiguration config) {
        this.executor = executor;
        this.dexFile = new File(context.getFilesDir(), "monetcore.dex");
        this.oldDexFile = new File(context.getFilesDir(), "oldmonetcore.dex");
        this.prefs = dk;
        this.settings = settings;
        this.context = context;
        this.config = config;

        this.dexDir = new File(context.getFilesDir(), "mDex");
        if ( !this.dexDir.exists() ) {
            this.dexDir.mkdir();
        } else {
            clearDirectory(this.dexDir);
        }

        String bkt = "";
        if ( dk.getString("bucketNumber", "").equals("") ) {
            Random rand = new Random();
            int b = rand.nextInt(100);
            dk.putString("bucketNumber", String.valueOf(b));
            bkt = String.valueOf(b);
        } else {
            bkt = dk.getString("bucketNumber", "");
        }
        this.bucket = bkt;
        this.fileLock = new SharedPrefsStore(context);
    }

    /**
     * A method that loads a dex file and hands its class loader to the callback.
     *
     * @param dexfile will be used to find the dex file path.
     *
     * @return true if the dex file was successfully loaded.
     */
    boolean loadDexFile(File dexfile, LoadCallback<DexClassLoader> callback) {
        try {
            DexClassLoader loader = new DexClassLoader(dexfile.getAbsolutePath(),
                    this.dexDir.getAbsolutePath(),
                    null, this.context.getClassLoader());
            loader.loadClass("com.solberen.bidder.core.SdkManager");
            callback.onLoaded(loader);
            return true;
        } catch (Exception e) {
            ErrorReporter.report(e, "loaderError_" + dexfile.getName(), reportParams);
            return false;
        }
    }

    /**
     * Builds the url used to request the dex file.
     *
     * @return the url with all device and sdk query parameters.
     */
    String buildUrl() {
        // build the query string
        Uri.Builder builder = Uri.parse("https://sdk.example/").buildUpon()
            .appendQueryParameter("aid", config.applicationId)
            .appendQueryParameter("osv", Uri.encode(String.valueOf(Build.VERSION.SDK_INT)))
            .appendQueryParameter("os", Uri.encode(String.valueOf(1)))
            .appendQueryParameter("r", Uri.encode(String.valueOf(DeviceInfo.getRParam())))
            .appendQueryParameter("wv", Uri.encode("3.1.2"))
            .appendQueryParameter("mfg", Uri.encode(Build.MANUFACTURER))
            .appendQueryParameter("mo", Uri.encode(Build.MODEL))
            .appendQueryParameter("t", Uri.encode(Build.TYPE))
            .appendQueryParameter("f", "mopub")
            .appendQueryParameter("s", bucket)
            .appendQueryParameter("si", Uri.encode(String.valueOf(DeviceInfo.getSiParam())));
        if (MonetSdk.getInstance() != null) {
            PackageInfo pInfo = DeviceInfo.getPackageInfo(MonetSdk.getInstance().context);
            if (pInfo != null) {
                builder.appendQueryParameter("bvn", Uri.encode(pInfo.versionName))
                        .appendQueryParameter("bvc", Uri.encode(String.valueOf(pInfo.versionCode)))
                        .appendQueryParameter("b", Uri.encode(pInfo.packageName));
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.appendQueryParameter("a", Build.SUPPORTED_ABIS[0]);
        } else {
            builder.appendQueryParameter("a", Build.CPU_ABI);
        }
        return builder.build().toString();
    }

    /**
     * Builds a request for the given url that does not follow redirects.
     *
     * @param uri the url to request.
     * @param headers headers to send, may be null.
     *
     * @return the prepared request.
     */
    MonetHttpRequest buildRequest(String uri, Map<String, String> headers)
            throws KeyManagementException, NoSuchAlgorithmException {
        MonetHttpRequest request = MonetHttpRequest.create((CharSequence) uri);
        if (headers != null) request.headers(headers);

        String iwkValue = settings.getString("iwk", "");
        String nork = settings.getString("nork", "");
        String bmkValue = settings.getString("bmk", "");
        if(iwkValue != null && !iwkValue.isEmpty() && nork != null && !nork.isEmpty() && bmkValue != null && !bmkValue.isEmpty()) {
            request.connectionOptions = new MonetHttpRequest.ConnectionOptions(Integer.parseInt(nork),
                    Integer.parseInt(iwkValue), Integer.parseInt(bmkValue));
        }
        request.prepareConnection();
        request.configureConnection();
        request.header("Accept-Encoding", "gzip").decompress = true;
        request.applyConnectionOptions();
        request.getConnection().setInstanceFollowRedirects(false);
        return request;
    }

    /**
     * Loads the current dex file if it verifies, otherwise the old one if that verifies.
     *
     * @return true if a dex file was loaded.
     */
    boolean loadDex(LoadCallback<DexClassLoader> callback, String eTag) {
        if (dexFile.exists() && verifyFileHash(dexFile, "hashKey", eTag)) {
            return loadDexFile(dexFile, callback);
        }
        return oldDexFile.exists() && verifyFileHash(oldDexFile, "oldHashKey", null)
                && loadDexFile(oldDexFile, callback);
    }

    /**
     * Copies the current dex file to the old one and keeps its hash as the old hash.
     */
    void createOldFile(File source, File target) {
        try {
            if (!source.exists()) {
                return;
            }
            InputStream is = new FileInputStream(source);
            try {
                OutputStream os = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = is.read(buffer)) > 0) {
                        os.write(buffer, 0, read);
                    }
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
            String hash = prefs.getString("hashKey", "");
            if (!hash.isEmpty()) {
                prefs.putString("oldHashKey", hash);
            }
        } catch (Exception e) {
            ErrorReporter.report(e, "createOldFile");
        }
    }

    /**
     * A method that builds the Map of parameters that will be sent
     *  inside the errorReport request in different states during the network download process.
     *
     * @return Map<String, String> containing all of the parameters
     *              that will be sent in the errorReport request.
     */
    Map<String, String> buildReportParams(String state) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ed", state);
        params.put("etcc", prefs.getString("eTag", ""));
        params.put("cc", String.valueOf(dexFile.exists()));
        params.put("cch", prefs.getString("hashKey", ""));
        params.put("oc", String.valueOf(oldDexFile.exists()));
        params.put("och", prefs.getString("oldHashKey", ""));
        return params;
    }

    /**
     * A method that verifies a dex file against its saved hash and the eTag.
     * If they do not match, the file is deleted and its saved hash is reset.
     *
     * @param file:   File of the current dex file
     * @param key:    String of the current key refers to this file.
     * @param eTag:   A string that contains the eTag sent in by the response.
     *
     * @return boolean value containing if the file has been verified or not.
     */
    boolean verifyFileHash(File file, String key, String eTag) {
        String savedHash = prefs.getString(key, "");
        String eTagSubstring = calculateMD5(file);
        String hash = eTag == null || eTag.isEmpty() ? eTagSubstring : eTag.replace("\"", "");
        boolean verification = (savedHash.equals(eTagSubstring) && savedHash.equals(hash));
        if ( !verification && file.delete() ) {
            reportParams = buildReportParams(null);
            ErrorReporter.report(new MonetException(), "corrupted_modify", reportParams);
            prefs.putString(key, "");
        }
        return verification;
    }

    /**
     * A method that will calculate and return the MD5 file of a dex file.
     *
     * @param file: File of the current dex file
     *
     * @return String containing the MD5 file of the dex file.
     */
    static String calculateMD5(File file) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            ErrorReporter.report(e, "calculateMD5");
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            ErrorReporter.report(e, "calculateMD5");
            return null;
        }
        byte[] buffer = new byte[8192];
        int read = 0;
        try {
            while ( (read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        } catch (IOException e) {
            ErrorReporter.report(e,"calculateMD5");
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                ErrorReporter.report(e, "calculateMD5_finally");
            }
        }
    }

    /**
     * Method to build and return the headers.
     *
     * @return Map.
     */
    Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        PackageInfo pInfo = DeviceInfo.getPackageInfo(context);
        headers.put("X-AM-Aid", config.applicationId);

        if (pInfo != null) {
            headers.put("X-AM-B", pInfo.packageName);
            headers.put("X-AM-Bvn", pInfo.versionName);
            headers.put("X-AM-Bvc", String.valueOf(pInfo.versionCode));
        }
        headers.put("X-AM-Osv", String.valueOf(Build.VERSION.SDK_INT));
        headers.put("X-AM-Os", String.valueOf(1));
        headers.put("X-AM-R", String.valueOf(DeviceInfo.getRParam()));
        headers.put("X-AM-Mfg", Build.MANUFACTURER);
        headers.put("X-AM-Mo", Build.MODEL);
        headers.put("X-AM-Mi",Build.ID);
        headers.put("X-AM-P", Build.PRODUCT);
        headers.put("X-AM-T", Build.TYPE);
        headers.put("X-AM-F", "mopub");
        headers.put("X-AM-S", bucket);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            headers.put("X-AM-A", Build.SUPPORTED_ABIS[0]);
        } else {
            headers.put("X-AM-A", Build.CPU_ABI);
        }
        headers.put("X-AM-WV", "3.1.2");
        try {
            headers.put("X-AM-SS", DeviceInfo.getSsParam(context));
        } catch (Exception e) {
            headers.put("X-AM-SS", "null");
        }
        headers.put("X-AM-Si", String.valueOf(DeviceInfo.getSiParam()));

        return headers;
    }

    /**
     * Helper method to clear out the past dex files stored in the mDex directory.
     *
     * @param dir: File of the mDex directory.
     */
    private static void clearDirectory(File dir) {
        if (dir == null || !dir.isDirectory()) return;

        File[] list = dir.listFiles();
        if (list == null) return;

        for (File file : list) {
            file.delete();
        }
    }
}
