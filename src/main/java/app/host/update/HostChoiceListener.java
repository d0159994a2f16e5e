/*
 * Second step of the launch choice. The clicked item index picks a host name from
 * MainActivity.getHostNames, and the matching HostPlatform is stored in the picker's shared
 * hostSlot. The game is then launched with that platform's shortcut scheme and the version type
 * chosen in the first dialog.
 */
package app.host.update;

import android.content.DialogInterface;

import com.bytedance.stark.MainActivity;

import qualevio.host.platform.DouyinLivePlatform;
import qualevio.host.platform.DouyinLitePlatform;
import qualevio.host.platform.DouyinPlatform;
import qualevio.host.platform.FanqieNovelPlatform;
import qualevio.host.platform.HostPlatform;
import qualevio.host.platform.ToutiaoLitePlatform;
import qualevio.host.platform.ToutiaoPlatform;
import qualevio.util.AppUtil;

public final class HostChoiceListener implements DialogInterface.OnClickListener {
    public final HostPickerDialog pickerDialog;
    public final int versionIndex;

    /**
     * versionIndex is the button index from the first dialog, the picked version type.
     */
    public HostChoiceListener(HostPickerDialog hostPickerDialog, int versionIndex) {
        this.pickerDialog = hostPickerDialog;
        this.versionIndex = versionIndex;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AppUtil.d("MainActivity#ABCD", "WhichHost:".concat(String.valueOf(i)));
        // The names are looked up again from the activity, so this list must match the one the
        // dialog showed for i to select the same entry.
        switch (MainActivity.getHostNames(this.pickerDialog.activity)[i]) {
            case "DouyinLive":
                this.pickerDialog.hostSlot.element = new DouyinLivePlatform();
                break;
            case "Douyinlite":
                this.pickerDialog.hostSlot.element = new DouyinLitePlatform();
                break;
            case "Toutiao":
                this.pickerDialog.hostSlot.element = new ToutiaoPlatform();
                break;
            case "Tomato":
                this.pickerDialog.hostSlot.element = new FanqieNovelPlatform();
                break;
            case "Douyin":
                this.pickerDialog.hostSlot.element = new DouyinPlatform();
                break;
            case "Toutiaolite":
                this.pickerDialog.hostSlot.element = new ToutiaoLitePlatform();
                break;
            // Unknown names fall back to the same platform class as the fifth case, so hostSlot is
            // always set before it is read below.
            default:
                this.pickerDialog.hostSlot.element = new DouyinPlatform();
                break;
        }
        // Dismissing before the launch closes the picker even if launching opens another screen.
        dialogInterface.dismiss();
        // Two indices are used here: i picked the host, and versionIndex from the earlier dialog
        // picks the version type.
        MainActivity.launchTargetGameFor(this.pickerDialog.activity, ((HostPlatform) this.pickerDialog.hostSlot.element).getShortcutScheme(), MainActivity.getVersionTypes(this.pickerDialog.activity)[this.versionIndex]);
    }
}
