package com.solberen.bidder;

import dalvik.system.DexClassLoader;

import java.net.HttpURLConnection;

/**
 * Fetches the dex file from the server when it changed and loads the current or old copy.
 */
final class DexDownloadTask implements Runnable {
    final ClassLoaderManager manager;
    final LoadCallback<DexClassLoader> callback;

    DexDownloadTask(ClassLoaderManager manager, LoadCallback<DexClassLoader> callback) {
        this.manager = manager;
        this.callback = callback;
    }

    // connect to endpoint
    @SuppressWarnings("checkstyle:needbraces") @Override
    public final void run() {
        String eTag = null;
        try {
            // acquire ownership of network resources utilization
            while ( ! manager.fileLock.tryAcquire()) {
                Thread.sleep(10);
            }
            manager.reportParams = manager.buildReportParams("etag");
            boolean success = false;
            if (manager.dexFile.exists()) {
                // Verifies that the dex corresponds to the hash that was saved.
                success = manager.verifyFileHash(manager.dexFile, "hashKey", null);
            }
            if (!success) {
                manager.prefs.putString("eTag", "");
            }

            MonetHttpRequest request = manager.buildRequest(manager.buildUrl(), manager.buildHeaders());
            String savedETag = manager.prefs.getString("eTag", "");
            if (savedETag == null) { // To prohibit null pointer exception.
                savedETag = "";
            }
            success = !savedETag.isEmpty() && (request.header("If-None-Match", savedETag).code() == HttpURLConnection.HTTP_NOT_MODIFIED ||
                    (request.header("ETag") != null && request.header("ETag").equals(savedETag.replace("\"", ""))));

            // the eTag sent by the server for this response
            eTag = request.header("ETag");
            if (success && manager.dexFile.exists() && manager.verifyFileHash(manager.dexFile, "hashKey", eTag)
                    && manager.loadDex(callback, eTag)) {
                return;
            }
            if(request.code() == HttpURLConnection.HTTP_MOVED_TEMP) {
                manager.reportParams = manager.buildReportParams("redirect");
                String uri = request.header("Location");
                request = manager.buildRequest(uri, null);
            }

            manager.reportParams = manager.buildReportParams("other");
            if(HttpURLConnection.HTTP_OK == request.code()){
                manager.reportParams = manager.buildReportParams("download");
                manager.createOldFile(manager.dexFile, manager.oldDexFile);

                request.receive(manager.dexFile);
                manager.prefs.putString("hashKey", ClassLoaderManager.calculateMD5(manager.dexFile));
                manager.prefs.putString("eTag", eTag);
                manager.loadDex(callback, eTag);
            }else if (request.code() != HttpURLConnection.HTTP_NO_CONTENT) {
                if(manager.dexFile.exists() && manager.verifyFileHash(manager.dexFile, "hashKey", eTag)) {
                    manager.loadDex(callback, eTag);
                }else {
                    manager.loadDex(callback, eTag);
                    manager.prefs.putString("eTag", "");
                    ErrorReporter.report(new IllegalStateException(), "requestErrorCode:" + request.code(), manager.reportParams);
                }
            }
        } catch (Exception e) {
            ClassLoaderManager.log.log(3, new String[] { "Error loading sdk. " + e });
            try {
                boolean success = manager.loadDex(callback, eTag);
                manager.reportParams = manager.buildReportParams("");
                manager.reportParams.put("ll", String.valueOf(success));
                if (!(e instanceof MonetHttpRequest.HttpRequestException)) {
                    ErrorReporter.report(e, "loaderOne", manager.reportParams);
                } else {
                    ErrorReporter.report(e, "httpException", manager.reportParams);
                }
            } catch (Exception x) {
                ErrorReporter.report(e, "loaderTwo", manager.buildReportParams(""));
            }
        } finally {
            try {
                // mark acquired network resources as free
                manager.fileLock.release();
            } catch (SimpleFileLock.SimpleFileLockAccessException e) {
                manager.reportParams = manager.buildReportParams("");
                ErrorReporter.report(e, "releaseLock", manager.reportParams);
            }
        }
    }
}
