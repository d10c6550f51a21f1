// Stand-in for the native video library behind CamShow, which can't be had here: a Robolectric shadow
// (named in robolectric.properties) that keeps what was called and nothing more.
package stubs;

import dji.sdk.natives.CamShow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CamShow.class)
public class ShadowCamShow {
    public static volatile int startedType = -1;
    public static volatile boolean streaming;
    public static volatile boolean uninitialised;

    @Implementation
    protected static void native_init() {
        uninitialised = false;
    }

    @Implementation
    protected static void native_startStream(int type) {
        startedType = type;
        streaming = true;
    }

    @Implementation
    protected static void native_stopStream() {
        streaming = false;
    }

    @Implementation
    protected static void native_GLUnInit() {
    }

    @Implementation
    protected static void native_unInit() {
        uninitialised = true;
    }
}
