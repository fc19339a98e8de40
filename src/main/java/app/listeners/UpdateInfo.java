/*
 * Immutable value holding one app update's version code and name, download URL, changelog and
 * force-update flag, with field-by-field equality, hashing and a readable string form.
 */
package app.listeners;

import app.util.IntrinsicsUtil;

public final class UpdateInfo {
    public final String changelog;
    public final String downloadUrl;
    public final boolean forceUpdate;
    public final int versionCode;
    public final String versionName;

    public UpdateInfo(int versionCode, String versionName, String downloadUrl, String changelog, boolean forceUpdate) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.downloadUrl = downloadUrl;
        this.changelog = changelog;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateInfo)) {
            return false;
        }
        UpdateInfo updateInfo = (UpdateInfo) obj;
        // versionCode and forceUpdate compare by value and the three strings through
        // IntrinsicsUtil.areEqual; all five must match.
        return this.versionCode == updateInfo.versionCode && IntrinsicsUtil.areEqual(this.versionName, updateInfo.versionName) && IntrinsicsUtil.areEqual(this.downloadUrl, updateInfo.downloadUrl) && IntrinsicsUtil.areEqual(this.changelog, updateInfo.changelog) && this.forceUpdate == updateInfo.forceUpdate;
    }

    @Override
    public final int hashCode() {
        // Folds the fields left to right as h = h * 31 + next, starting from versionCode; the flag
        // adds 1231 when true and 1237 when false. The strings' hashCode is called directly, so
        // all three must be non-null here.
        return Boolean.hashCode(this.forceUpdate) + ((this.changelog.hashCode() + ((this.downloadUrl.hashCode() + ((this.versionName.hashCode() + (Integer.hashCode(this.versionCode) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "UpdateInfo(versionCode=" + this.versionCode + ", versionName=" + this.versionName + ", downloadUrl=" + this.downloadUrl + ", changelog=" + this.changelog + ", forceUpdate=" + this.forceUpdate + ")";
    }
}
