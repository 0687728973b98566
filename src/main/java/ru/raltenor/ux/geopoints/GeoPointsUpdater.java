/*
 * Decides, for a message-box fragment, whether to fetch geo points from the server or only refresh
 * point statuses. refresh reads the stored server update time asynchronously. The callback then
 * either starts a remote request with that time and the caller's tag, or posts a status update.
 * The last request time is a static field, so every updater in the process shares it.
 */
package ru.raltenor.ux.geopoints;

import android.app.Activity;
import android.os.Handler;

import java.util.Date;

import ru.raltenor.service.GeoPointStatusUpdateService;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.PrefsExchanger;
import ru.raltenor.utils.PrefsSync;
import ru.raltenor.ux.base.BaseFragmentMessageBox;

public class GeoPointsUpdater {

    /**
     * Zero means no request has started in this process; set whenever a server request starts.
     */
    private static long lastUpdateTime = 0;

    private int tagId;
    private BaseFragmentMessageBox fragment;
    /**
     * The no-argument Handler binds to the constructing thread's looper, so posted status updates
     * run on that thread.
     */
    private Handler handler = new Handler();

    public GeoPointsUpdater(BaseFragmentMessageBox fragment, int TAG_GET_GEO_POINTS) {
        this.fragment = fragment;
        this.tagId = TAG_GET_GEO_POINTS;
    }

    /**
     * Posted rather than run directly because the callback can arrive off that thread; skipped if
     * the fragment is detached by then.
     */
    private void postForceUpdateIfReady() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isFragmentAttached() && isFragmentAdded())
                    forceUpdateStatus();
            }
        });
    }

    private void forceUpdateStatus() {
        GeoPointStatusUpdateService.forceUpdateStatus(fragment.getActivity());
    }

    private boolean isFragmentAdded() {
        return fragment.isAdded();
    }

    private boolean isFragmentAttached() {
        return fragment.isAttached();
    }

    public void refresh() {
        refresh(false);
    }

    public void refresh(boolean force) {
        String key = "geo_points_server_update_time";
        RefreshCallback callback = new RefreshCallback(force);
        PrefsExchanger exchanger = PrefsSync.getExchanger();
        exchanger.readStringAsync(getActivity(), key, callback);
    }

    private Activity getActivity() {
        return fragment.getActivity();
    }

    private MessageBox getMessageBox() {
        return fragment.getMessageBox();
    }

    class RefreshCallback implements PrefsExchanger.ExchangerCallback<String> {
        final boolean force;

        private RefreshCallback(boolean force) {
            this.force = force;
        }

        @Override
        public void backgroundResult(String updateTime) {
            // If the fragment is no longer attached to an activity, nothing is requested.
            if (getActivity() == null) return;
            // запрос к серверу, если принудительно или последний запрос был более 4 часов назад,
            // иначе только обновляем статусы
            if (force || !isCacheExpired()) {
                // Example: with lastUpdateTime 0 or older than four hours, isCacheExpired is
                // false, so a request starts and the time resets; a request one hour ago makes it
                // true, and only statuses update.
                lastUpdateTime = System.currentTimeMillis();
                RemoteRequest.startGetGeoPoints(getActivity(), getMessageBox(), tagId, updateTime);
            } else {
                postForceUpdateIfReady();
            }
        }

        /**
         * Returns true only when a request time is recorded and it is later than four hours before
         * now; returns false for 0 or when the date check throws.
         */
        private boolean isCacheExpired() {
            boolean result = false;
            if (lastUpdateTime != 0) {
                try {
                    Date updateTimeDate = new Date(lastUpdateTime);
                    result = updateTimeDate.after(DateUtils.get4HourBefore());
                } catch (Throwable e) {
                    Logger.e(e);
                }
            }
            return result;
        }
    }

}
