/*
 * Click handler for the first dialog. It closes that dialog and opens a host list whose item
 * clicks go to a HostChoiceListener, which receives the clicked index as the version choice and
 * shares hostSlot for the chosen platform.
 */
package app.host.update;

import android.app.AlertDialog;
import android.content.DialogInterface;

import kotlin.jvm.internal.Ref;

import com.bytedance.stark.MainActivity;
import com.bytedance.starkminiapk.R;

public final class HostPickerDialog implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Ref.ObjectRef hostSlot;

    public HostPickerDialog(MainActivity mainActivity, Ref.ObjectRef hostSlot) {
        this.activity = mainActivity;
        this.hostSlot = hostSlot;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        final AlertDialog create = new AlertDialog.Builder(this.activity).setIcon(R.mipmap.ic_launcher).setTitle("选择拉起的宿主").setItems(MainActivity.getHostNames(this.activity), new HostChoiceListener(this, i)).create();
        create.setCanceledOnTouchOutside(false);
        create.show();
    }
}
