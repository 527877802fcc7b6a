package com.pelrorel.app;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Plays the part of Android's service host that Robolectric leaves out: binding one of the
 * app's own services creates that service and hands its onBind() binder to the connection
 * (Robolectric alone would hand over null).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostServiceBinding extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        if (intent.getComponent() != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> serviceClass =
                        (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Service service = Robolectric.buildService(serviceClass, intent).create().get();
                Shadows.shadowOf(RuntimeEnvironment.getApplication())
                        .setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return super.bindService(intent, conn, flags);
    }
}
