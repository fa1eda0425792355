// Stand-in for Unity's native library: NativeActivity.onCreate would load it, so under Robolectric
// this shadow runs Activity.onCreate instead.
package com.unity3d.player;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    @RealObject
    private NativeActivity realActivity;

    /**
     * Skips NativeActivity's own setup, so no native window or input callbacks exist.
     */
    @Implementation
    protected void onCreate(Bundle bundle) {
        reflector(ActivityReflector.class, realActivity).onCreate(bundle);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle bundle);
    }
}
