package dji.sdk.natives;

// The JNI bridge to the native library that receives and shows the camera's video stream
public class CamShow {
    static {
        // Runs at first use; without libCamShow this throws UnsatisfiedLinkError, hence
        // ShadowCamShow in tests
        System.loadLibrary("CamShow");
    }

    public static native void native_init();

    public static native void native_startStream(int resolutionType);

    public static native void native_stopStream();

    public static native void native_GLUnInit();

    public static native void native_unInit();
}
