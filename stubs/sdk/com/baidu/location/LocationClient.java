// Stand-in for the Baidu location client (com.baidu.location.LocationClient), a device stand-in:
// after start() it reports one fix to each registered listener, on the main looper. The fix is
// taken from the system properties standin.lat, standin.lng and standin.radius (metres), by
// default a point in Beijing's Zhongguancun with 1000 m accuracy. Coordinates are reported as
// given, whatever coordinate type is asked for.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * The option is only stored and start() never reads it; the SDK, when scanSpan is 1000 ms or
     * more, keeps sending a fix every scanSpan milliseconds until stop().
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // stop() before the fix arrives cancels it
                if (!started) {
                    return;
                }
                BDLocation location = new BDLocation(
                        Double.parseDouble(System.getProperty("standin.lat", "39.9836")),
                        Double.parseDouble(System.getProperty("standin.lng", "116.3164")),
                        Float.parseFloat(System.getProperty("standin.radius", "1000")));
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
