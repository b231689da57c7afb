/*
 * Keeps one lazily loaded RootConfigurationBean for the whole process. getConfig loads it on first
 * use through readConfigurationFromDisk. When both the debug flag and the HTTP config server flag
 * are on, that method parses a JSON file in external storage with Gson. If the file is missing,
 * empty or unreadable, it writes a fresh default there instead. With either flag off it just
 * builds a default bean in memory. All methods share the static instance, so
 * writeConfigurationToDisk always serializes whichever bean is current.
 */
package com.hp.rum.mobile.utils.configuration;

import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.hp.rum.mobile.utils.RLog;
import com.hp.rum.mobile.utils.SystemHelpers;
import com.hp.rum.mobile.utils.configuration.beans.RootConfigurationBean;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class ConfigurationManager {
    private static final String LOG_TAG = "rmservice.ConfigurationManager";

    /**
     * Cached bean shared by every method; it stays null until the first read or the first default
     * creation.
     */
    private static RootConfigurationBean instance = null;

    /**
     * Only the first call reads; later calls return the cached bean and do not notice later
     * changes to the file on disk.
     */
    public static RootConfigurationBean getConfig() {
        if (instance == null) {
            readConfigurationFromDisk();
        }
        return instance;
    }


    /**
     * Replaces the cached bean with a new default and then persists it, so the write sees the new
     * bean; the write itself is skipped unless both flags are set.
     */
    public static synchronized void createDefaultConfig() {
        instance = new RootConfigurationBean();

        writeConfigurationToDisk();
    }

    public static synchronized void writeConfigurationToDisk() {
        // Both flags must be true, so with the debug flag off nothing is ever written.
        if(SystemHelpers.isDebug() && SystemHelpers.isHttpConfigServerEnabled()) {
            try {
                Log.d(LOG_TAG, "Writing configuration file to disk");
                File path = Environment.getExternalStorageDirectory();
                String baseName = "apppulse";
                File file = new File(path, baseName + ".log.config");
                Log.d(LOG_TAG, "Configuration file name : " + file.getAbsolutePath());
                // FileWriter truncates and overwrites the whole file rather than appending to it.
                FileWriter writer = new FileWriter(file);
                try {
                    Gson gson = new Gson();

                    String payload = gson.toJson(instance);

                    writer.write(payload);
                } finally {
                    // Closing in finally releases the file handle even when serialization or
                    // writing throws.
                    writer.close();
                }
                Log.d(LOG_TAG, "Configuration written successfully!");
            }
            catch (Exception ex) {
                Log.e(LOG_TAG, "Error writing configuration, " + ex.getMessage());
            }
        }

    }

    public static synchronized void readConfigurationFromDisk() {
        // Same flag pair as the write path, so reads and writes use the same file under the same
        // conditions.
        if(SystemHelpers.isHttpConfigServerEnabled() && SystemHelpers.isDebug()) {
            try {
                Log.d(LOG_TAG, "Trying to read log configurations from disk");
                File path = Environment.getExternalStorageDirectory();
                String baseName = "apppulse";
                File file = new File(path, baseName + ".log.config");
                Log.d(LOG_TAG, "Expected config file : " + file.getAbsolutePath());

                if (!file.exists()) {
                    Log.d(LOG_TAG, "Configuration file doesn't exists assigning default config");

                    createDefaultConfig();
                } else {

                    FileReader reader = new FileReader(file);
                    try {
                        Gson gson = new Gson();
                        instance = gson.fromJson(reader, RootConfigurationBean.class);
                        // An empty file parses to null and falls back to defaults.
                        if (instance == null)
                            createDefaultConfig();

                        Log.d(LOG_TAG, "Successfully loaded configuration from file!");
                    } finally {
                        reader.close();
                    }
                }
            } catch (Exception ex) {
                // Any read or parse failure, such as malformed JSON, falls back to a default bean;
                // with both flags on, that default is also written over the bad file.
                createDefaultConfig();

                RLog.logErrorWithException(ex, "Error reading configuration file from sdcard");
            }
        } else {
            // With either flag off the disk is never touched, and each call replaces the cached
            // bean with a new default.
            instance = new RootConfigurationBean();
        }
    }

}
