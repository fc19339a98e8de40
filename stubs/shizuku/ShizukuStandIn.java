/*
 * Stand-in for the Shizuku service: the privileged server app on the phone, which is not here.
 * A binder handed to the app the way Shizuku hands it, through the app's ShizukuProvider. It answers the
 * version, the uid and the permission (granted or not, as its caller sets it; a permission request is
 * answered through the API's result callback), and each remote process the app asks for has its command
 * line recorded and ends at once with exit code 0. stop() plays the service dying.
 */
package shizuku;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import moe.shizuku.api.BinderContainer;
import moe.shizuku.server.IRemoteProcess;
import moe.shizuku.server.IShizukuApplication;
import moe.shizuku.server.IShizukuService;
import moe.shizuku.server.IShizukuServiceConnection;

public final class ShizukuStandIn extends IShizukuService.Stub {
    public static final int VERSION = 13;
    public static final int SHELL_UID = 2000;
    // each remote process's command line, in order
    public final List<String> commands = new CopyOnWriteArrayList<>();
    public volatile boolean granted;
    // the user's answer to a permission request
    public volatile boolean allowOnRequest = true;
    private final List<IBinder.DeathRecipient> deathRecipients = new CopyOnWriteArrayList<>();
    private volatile IShizukuApplication application;

    public ShizukuStandIn(boolean granted) {
        this.granted = granted;
    }

    public void handTo(Context context) {
        Bundle extras = new Bundle();
        extras.putParcelable("moe.shizuku.privileged.api.intent.extra.BINDER", new BinderContainer(this));
        context.getContentResolver().call(Uri.parse("content://" + context.getPackageName() + ".shizuku"), "sendBinder", null, extras);
    }

    public void stop() {
        for (IBinder.DeathRecipient recipient : deathRecipients) {
            recipient.binderDied();
        }
        deathRecipients.clear();
    }

    @Override
    public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
        deathRecipients.add(recipient);
    }

    @Override
    public boolean unlinkToDeath(IBinder.DeathRecipient recipient, int flags) {
        return deathRecipients.remove(recipient);
    }

    @Override
    public void attachApplication(IShizukuApplication application, Bundle args) {
        this.application = application;
        Bundle reply = new Bundle();
        reply.putInt("shizuku:attach-reply-uid", SHELL_UID);
        reply.putInt("shizuku:attach-reply-version", VERSION);
        reply.putInt("shizuku:attach-reply-patch-version", 0);
        reply.putString("shizuku:attach-reply-secontext", "u:r:shell:s0");
        reply.putBoolean("shizuku:attach-reply-permission-granted", granted);
        reply.putBoolean("shizuku:attach-reply-should-show-request-permission-rationale", false);
        try {
            application.bindApplication(reply);
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void requestPermission(int requestCode) {
        granted = allowOnRequest;
        Bundle reply = new Bundle();
        reply.putBoolean("shizuku:request-permission-reply-allowed", granted);
        try {
            application.dispatchRequestPermissionResult(requestCode, reply);
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean checkSelfPermission() {
        return granted;
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

    @Override
    public int getUid() {
        return SHELL_UID;
    }

    @Override
    public int checkPermission(String permission) {
        // Returns 0, equal to PackageManager.PERMISSION_GRANTED, for any permission name; the real
        // service checks the permission for its own uid.
        return 0;
    }

    @Override
    public IRemoteProcess newProcess(String[] cmd, String[] env, String dir) {
        commands.add(String.join(" ", cmd));
        return new FinishedProcess();
    }

    @Override
    public String getSELinuxContext() {
        return "u:r:shell:s0";
    }

    @Override
    public String getSystemProperty(String name, String defaultValue) {
        // Always returns the caller's default, where the real service reads the device system
        // property.
        return defaultValue;
    }

    /**
     * Ignores name and value, where the real service sets the system property.
     */
    @Override
    public void setSystemProperty(String name, String value) {
    }

    @Override
    public int addUserService(IShizukuServiceConnection connection, Bundle args) {
        // Starts no user service and returns -1, where the real service binds one.
        return -1;
    }

    @Override
    public int removeUserService(IShizukuServiceConnection connection, Bundle args) {
        return -1;
    }

    @Override
    public boolean shouldShowRequestPermissionRationale() {
        return false;
    }

    /**
     * Only notifies death recipients, where the real service process exits.
     */
    @Override
    public void exit() {
        stop();
    }

    @Override
    public void attachUserService(IBinder binder, Bundle options) {
    }

    @Override
    public void dispatchPackageChanged(Intent intent) {
    }

    @Override
    public boolean isHidden(int uid) {
        return false;
    }

    @Override
    public void dispatchPermissionConfirmationResult(int requestUid, int requestPid, int requestCode, Bundle data) {
    }

    @Override
    public int getFlagsForUid(int uid, int mask) {
        return 0;
    }

    @Override
    public void updateFlagsForUid(int uid, int mask, int value) {
    }

    // a remote process that has already ended with exit code 0
    static final class FinishedProcess extends IRemoteProcess.Stub {
        @Override
        public ParcelFileDescriptor getOutputStream() {
            // All three stream getters return null, unlike real remote processes, which hand back
            // pipe descriptors.
            return null;
        }

        @Override
        public ParcelFileDescriptor getInputStream() {
            return null;
        }

        @Override
        public ParcelFileDescriptor getErrorStream() {
            return null;
        }

        @Override
        public int waitFor() {
            return 0;
        }

        @Override
        public int exitValue() {
            return 0;
        }

        @Override
        public void destroy() {
        }

        @Override
        public boolean alive() {
            return false;
        }

        @Override
        public boolean waitForTimeout(long timeout, String unit) {
            return true;
        }
    }
}
