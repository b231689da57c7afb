package com.belritra.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;

import com.belritra.camera.focus.FixedFocusParameters;
import com.belritra.camera.focus.FocusParameters;

import java.util.List;

/**
 * This class applies settings to the camera to optimize its performance for each different
 * hardware/software configuration. The main configurations are the settings per hardware model, and
 * the settings for Google Glass.
 */
public abstract class CameraProfile {

    /** Flag to represent if this is a tablet.
     */
    private boolean tablet = false;

    /** Flag to represent if the flash should be forced off.
     */
    private boolean flashOff = false;

    /** Flag to know if the camera image should be represented by mirroring it.
     */
    private boolean mirrored = false;

    /** Flag to know if the camera should use auto focus.
     */
    private boolean autoFocus = false;

    /** Extra increase for the exposure bias configured by the user.
     */
    private float exposureBias = 0;

    /** Determines whether the profile allows the camera to proceed, or not.
     */
    protected boolean enabled = true;

    /**
     * Evaluated as a field initializer, before the constructor body runs: focus areas count as
     * usable only from API 16 on and not on CyanogenMod builds.
     */
    private boolean supportsFocusArea = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
        && !isCyanogenMod();

    /**
     * Both ids are looked up once when the profile is built and stay -1 if no camera of that
     * facing is found.
     */
    private int frontCameraId;
    private int backCameraId;

    /** Instantiates a new abstract camera profile.
     * @param context Current context.
     */
    CameraProfile(Context context, boolean flash, boolean mirrored, boolean autofocus, float exposureBias) {
        this.frontCameraId = findFrontCameraId();

        this.backCameraId = findBackCameraId();

        // isLargeScreen casts the context to Activity when the screen layout is large, so a
        // context that is not an Activity is only accepted on smaller layouts.
        this.tablet = isLargeScreen(context);

        // The first flag is stored as flashOff, and chooseFlashMode then always returns off.
        this.flashOff = flash;
        this.mirrored = mirrored;
        this.autoFocus = autofocus;
        this.exposureBias = exposureBias;
    }

    /**
     * The shorter constructors leave the flash not forced off, autofocus false and the exposure
     * bias at 0.
     */
    CameraProfile(Context context, boolean mirrored) {
        this(context, false, mirrored, false, 0);
    }

    CameraProfile(Context context) {
        this(context, false, false, false, 0);
    }

    /**
     * Creates an instance of FocusParameters that will be used to set up the focus
     * when the camera is launched. Implementors are free to override this method to return
     * a different type of FocusParameters, or a specialized FocusParameters
     * @return A new instance of FocusParameters.
     */
    public FocusParameters createSettings() {
        return new FixedFocusParameters();
    }

    /**
     * Case-sensitive substring match on the kernel version or the build host.
     */
    private boolean isCyanogenMod() {
        return System.getProperty("os.version").contains("cyanogenmod") || Build.HOST.contains("cyanogenmod");
    }

    /** Creates a preferred profile for the specified camera model.
     */
    public static CameraProfile createForModel(Context context, String model) {
        CameraProfile profile;

        // Checks run in order and the first match wins, so a model is judged only by the earliest
        // test it passes. Galaxy S5 family models return here, so the isGalaxyS5Family term in
        // extraExposureComp below is always false when it is reached.
        if (model.startsWith("SM-G388")) {
            profile = new SamsungLegacyCameraProfile(context, -2);
        } else if (model.startsWith("i9000")) {
            profile = new SamsungLegacyCameraProfile(context, -1);
        } else if (isGalaxyS5Family(model)) {
            profile = new GalaxyS5CameraProfile(context);
        } else if (isGlass(model)) {
            // Glass
            profile = new GlassCameraProfile(context);
        } else if (isNexus5(model) || isNexus6P(model)) {
            // Nexus5, Nexus6P
            profile = new GenericCameraProfile(context);
        } else {
            // Exact, case-sensitive matches here, unlike the case-insensitive list helpers. Every
            // model but "HTC One X" is mirrored, which makes FocusModeFilter drop
            // continuous-picture focus.
            boolean fullFlashControl = model.equals("GT-P1000") || model.equals("HTC One X");
            boolean mirrored = !model.equals("HTC One X");
            // The kyocera test goes by brand, ignoring case, so it covers any model of that brand.
            // Autofocus profiles lose macro focus in FocusModeFilter.
            boolean autofocus = model.equals("M100") || model.equals("HTC One X") ||
                    Build.BRAND.equalsIgnoreCase("kyocera") || model.equals("LG-P880") ||
                    isGalaxyS6Family(model);

            // These models get a lowered exposure compensation
            boolean extraExposureComp =
                    isLegacyFocusModel(model) || isNewFocusModel(model) ||
                    isGalaxyS5Family(model) || isGalaxyS6Family(model);

            // The lowered exposure compensation becomes a bias of -1; every other model gets 0.
            profile = new DefaultCameraProfile(context, fullFlashControl,
                               mirrored, autofocus, extraExposureComp ? -1 : 0);
        }
        return profile;
    }

    /** Returns true if the model is a Nexus 5.
     */
    public static boolean isNexus5(String model) {
        return model.equalsIgnoreCase("Nexus 5");
    }

    /** Returns true if the model is a Nexus 6P.
     */
    public static boolean isNexus6P(String model) {
        return model.equalsIgnoreCase("Nexus 6P");
    }

    /** Returns true if model is known to be a legacy model.
     */
    public static boolean isLegacyFocusModel(String model) {
        // Whole-name matches ignoring case, so a model name with any extra suffix is not listed.
        return model.equalsIgnoreCase("SGH-T999") ||
           model.equalsIgnoreCase( "SCH-I535") ||
           model.equalsIgnoreCase( "SPH-L710T") ||
           model.equalsIgnoreCase( "SGH-I748") ||
           model.equalsIgnoreCase( "Gravity") ||
           model.equalsIgnoreCase( "SCH-L710") ||
           model.equalsIgnoreCase( "SPH-L710") ||
           model.equalsIgnoreCase( "SC-06D") ||
           model.equalsIgnoreCase( "GravityQuad") ||
           model.equalsIgnoreCase( "SHV-E210S") ||
           model.equalsIgnoreCase( "SCH-R530M") ||
           model.equalsIgnoreCase( "GT-I9300T") ||
           model.equalsIgnoreCase( "SHV-E210K") ||
           model.equalsIgnoreCase( "GT-I9300") ||
           model.equalsIgnoreCase( "SCH-S968C") ||
           model.equalsIgnoreCase( "GT-I9305") ||
           model.equalsIgnoreCase( "SGH-T999N") ||
           model.equalsIgnoreCase( "SHV-E210L") ||
           model.equalsIgnoreCase( "SCH-I939") ||
           model.equalsIgnoreCase( "SGH-T999V") ||
           model.equalsIgnoreCase( "SCH-R530C") ||
           model.equalsIgnoreCase( "SC-03E") ||
           model.equalsIgnoreCase( "SCH-S960L") ||
           model.equalsIgnoreCase( "SGH-T999L") ||
           model.equalsIgnoreCase( "SCH-R530U") ||
           model.equalsIgnoreCase( "SGH-I747M") ||
           model.equalsIgnoreCase( "GT-I9308") ||
           model.equalsIgnoreCase( "GT-I9305T") ||
           model.equalsIgnoreCase( "SCH-I939D") ||
           model.equalsIgnoreCase( "SCH-R530X") ||
           model.equalsIgnoreCase( "SAMSUNG-SGH-I747") ||
           model.equalsIgnoreCase( "SHW-M440S") ||
           model.equalsIgnoreCase( "SCH-I535PP") ||
           model.equalsIgnoreCase( "GT-I9305N");
    }

    /** Returns true if the model is known to be of a new iteration.
     */
    public static boolean isNewFocusModel(String model) {
        return model.equalsIgnoreCase("GT-I9500") ||
           model.equalsIgnoreCase( "GT-I9502") ||
           model.equalsIgnoreCase( "GT-I9505") ||
           model.equalsIgnoreCase( "SC-04E") ||
           model.equalsIgnoreCase( "SCH-I545") ||
           model.equalsIgnoreCase( "SCH-I959") ||
           model.equalsIgnoreCase( "SCH-R970") ||
           model.equalsIgnoreCase( "SGH-I337") ||
           model.equalsIgnoreCase( "SGH-M919") ||
           model.equalsIgnoreCase( "SHV-E300K") ||
           model.equalsIgnoreCase( "SHV-E300S") ||
           model.equalsIgnoreCase( "SPH-L720");
    }

    /** Returns true if this is a Galaxy S5 from the preferred family.
     */
    public static boolean isGalaxyS5Core(String model) {
        // Case-sensitive prefix matches: "SM-G900F" matches, "sm-g900f" does not.
        return model.startsWith("SM-G900") ||
           model.startsWith("GT-I9600");
    }

    /** Returns true if this is of the Galaxy 5 family.
     */
    public static boolean isGalaxyS5Family(String model) {
        // The "SAMSUNG-" names are listed separately because startsWith("SM-G870") does not match
        // "SAMSUNG-SM-G870A".
        return isGalaxyS5Core(model) ||
                model.equalsIgnoreCase("SAMSUNG-SM-G870A") ||
                model.startsWith("SM-G870") ||
                model.startsWith("SM-G800") ||
                model.equalsIgnoreCase("SAMSUNG-SM-G800A");
    }

    /** Returns true if this is of the Galaxy 6 family.
     */
    public static boolean isGalaxyS6Family(String model) {
        return model.startsWith("SM-G925") ||
           model.startsWith("SM-G920") ||
           model.equalsIgnoreCase("SCV31") ||
           model.equalsIgnoreCase("SAMSUNG-SM-G925A") ||
           model.equalsIgnoreCase("404SC") ||
           model.equalsIgnoreCase("SAMSUNG-SM-G920AZ") ||
           model.equalsIgnoreCase("SAMSUNG-SM-G920A") ||
           model.equalsIgnoreCase("SAMSUNG-SM-G890A");
    }

    /**
     * The result depends only on Build.MODEL; the model argument is not read.
     */
    public static boolean isGlass(String model) {
        return Build.MODEL.startsWith("Glass");
    }

    /**
     * Same result as isFrontCameraPresent.
     */
    public boolean hasFrontCamera() {
        return this.frontCameraId >= 0;
    }

    public int getFrontCameraId() {
        return this.frontCameraId;
    }

    public int getBackCameraId() {
        return this.backCameraId;
    }

    public boolean isFrontCameraPresent() {
        return this.frontCameraId >= 0;
    }

    /**
     * Method returns the exposure bias configured for the device.
     * @return An extra bias to calculate exposures in tweaked cameras.
     */
    public float getExposureBias() {
        return this.exposureBias;
    }

    /**
     * Method to check whether a camera facing (front/back) is supported.
     * @param facing One of the Camera.CameraInfo.CAMERA_FACING_* constants.
     * @return Whether if the selected facing is supported.
     */
    public boolean supportsCameraFacing(int facing) {
        if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            return this.backCameraId >= 0;
        }
        return this.hasFrontCamera();
    }

    /**
     * Returns the lowest id with front facing, or -1 when there is none, the API level is below 9,
     * or every query throws. A failing query is printed and skipped, so one bad camera does not
     * end the search.
     */
    private static int findFrontCameraId() {
        int frontCameraId = -1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; ++i) {
                try {
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, cameraInfo);

                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        return i;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return frontCameraId;
    }

    /**
     * Same search as findFrontCameraId, but for back facing.
     */
    private static int findBackCameraId() {
        int backCameraId = -1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; ++i) {
                try {
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, cameraInfo);

                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        return i;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return backCameraId;
    }

    /**
     * Large or xlarge layouts count only with a density of exactly mdpi, tvdpi, hdpi or xhdpi; any
     * other density, such as xxhdpi, gives false.
     */
    private static boolean isLargeScreen(Context context) {
        boolean tablet = (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        if (tablet) {
            DisplayMetrics metrics = new DisplayMetrics();
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if(metrics.densityDpi == DisplayMetrics.DENSITY_HIGH ||
               metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM ||
               metrics.densityDpi == DisplayMetrics.DENSITY_TV ||
               metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                return true;
            }
        }

        return false;
    }


    /**
     * This method applies the camera settings of this profile.
     *
     * @param parameters  The camera parameters which are being configured.
     * @param exposureBias The exposure bias requested by the user.
     */
    public abstract void applyCameraSettings(Camera.Parameters parameters, float exposureBias);

    /** Chooses the flash mode to use with the given camera parameters.
     */
    public String chooseFlashMode(Camera.Parameters parameters) {
        // A forced-off profile wins over anything the camera supports. A null list, meaning the
        // camera reports no flash modes, also gives off. Torch is preferred over "on" because it
        // keeps the light lit continuously.
        if (flashOff) {
            return Camera.Parameters.FLASH_MODE_OFF;
        } else {
            // first we check for torch mode and only if it is not present we use the on flash mode
            final List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            if (supportedFlashModes != null &&
                    (supportedFlashModes.contains("torch") || supportedFlashModes.contains("on"))) {
                return supportedFlashModes.contains("torch") ? "torch" : "on";
            } else {
                return Camera.Parameters.FLASH_MODE_OFF;
            }
        }
    }

    /** Returns true if this profile is for a Tablet.
     */
    public boolean isTablet() {
        return this.tablet;
    }

    public boolean isMirrored() {
        return this.mirrored;
    }

    public boolean isAutoFocus() {
        return this.autoFocus;
    }

    public boolean isEnabled() {
        return this.enabled;
    }


    /** Returns a new {width, height}: the largest supported preview size at most 1280 wide, else
     * the first one listed.
     */
    public static int[] getPreviewSize(Context context, Camera camera) {
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        int[] size = {sizes.get(0).width, sizes.get(0).height};
        for (Camera.Size s : sizes) {
            if (s.width <= 1280 && (size[0] > 1280 || s.width * s.height > size[0] * size[1])) {
                size = new int[]{s.width, s.height};
            }
        }
        return size;
    }

    /** Returns true if the model is known to be poorly configured for the torch mode.
     */
    public static boolean isLegacyFlashDevice(String model) {
        return model.startsWith("GT-N7000") || model.startsWith("GT-N7005") ||
               model.startsWith("SHV-E160") ||
               model.endsWith("SGH-I717") ||
               model.equals("SC-05D") ||
               model.endsWith("SGH-T879") ||
               model.equals("GT-I9220") ||
               model.equals("GT-I9228") ||
               model.equals("SCH-I889");
    }

    /**
     * Rates are frames per second times 1000, as Camera.Parameters reports them, so 30000 is 30
     * fps. Picks the range with the highest maximum not above maxFps and breaks ties by the higher
     * minimum. Example: for [15000,15000], [7000,30000], [15000,30000] and [30000,60000] with
     * maxFps 30000, the winner is [15000,30000]; with lockToMaxIfFound it is set as 30000 to
     * 30000.
     */
    protected static void applyClosestFpsRange(Camera.Parameters parameters, int maxFps,
                                                 boolean lockToMaxIfFound) {
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();

        if (ranges.size() == 0) {
            return;
        }

        int[] winner = null;
        for (int[] range : ranges) {
            if (range[1] <= maxFps) {
                if (winner == null || range[1] > winner[1]) {
                    // higher maximum: range wins
                    winner = range;
                } else if (winner != null && range[1] == winner[1]) {
                    // identical maximum:
                    // we replace if the range
                    // has a larger minimum
                    if (range[0] > winner[0]) {
                        winner = range;
                    }
                }
            }
        }

        // If every range's maximum is above maxFps, the parameters are left unchanged.
        if (winner != null) {
            if (lockToMaxIfFound) {
                // set both min and max values so that ideally we lock at that rate.
                parameters.setPreviewFpsRange(winner[1], winner[1]);
            } else {
                parameters.setPreviewFpsRange(winner[0], winner[1]);
            }
        }
    }

    /**
     * The bias is in EV steps of getExposureCompensationStep(), rounded to the nearest index and
     * clamped to the supported range. Example: bias -1 with a step of 0.5 gives index -2, and a
     * device with min -1 ends up at -1. A device with min and max both 0 always gets 0.
     */
    protected static void applyExposureBias(Camera.Parameters parameters, float exposureBias) {
        int min = parameters.getMinExposureCompensation();
        int max = parameters.getMaxExposureCompensation();

        parameters.setExposureCompensation(
                Math.min(max,
                        Math.max(min,
                                 Math.round(exposureBias /
                                                parameters.getExposureCompensationStep()))));
    }
}
