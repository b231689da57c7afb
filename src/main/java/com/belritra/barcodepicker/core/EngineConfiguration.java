/*
 * Carries one engine setup between callers as public fields, with no checks on what is stored;
 * settings and contextRef start out null.
 */
package com.belritra.barcodepicker.core;

import android.content.Context;

import com.belritra.barcodepicker.ScanSettings;
import com.belritra.camera.CameraProfile;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Plain holder with public mutable fields. The context is held weakly, so this record does not
 * keep it alive.
 */
public class EngineConfiguration {
		public String url;
		public String checksum;
		public File cacheFile;
		public String name;
        public CameraProfile cameraProfile;
        public boolean rotationLocked;
        public ScanSettings settings = null;
        /**
         * Both the reference and what its get() returns can be null; get() gives null once the
         * context has been collected.
         */
        public WeakReference<Context> contextRef = null;
	}
