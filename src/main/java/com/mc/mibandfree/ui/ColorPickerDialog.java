package com.mc.mibandfree.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.mc.mibandfree.R;

/**
 * Creates a Color Picker Dialog and handles the callback automatically
 */
public class ColorPickerDialog {

    /**
     * Public method to invoke the color picker dialog
     *
     * @param ctx         Context in which the Picker dialog should be shown
     * @param oldColor    Preselected color
     * @param callbackFct called, when the picker is ready
     */
    public static void showColorPicker(final Context ctx, final int oldColor, final ColorSelectedCallback callbackFct) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        // The layout must contain the picker, SV bar and opacity bar ids used below.
        final View dialogView = inflater.inflate(R.layout.color_dialog_layout, null);

        final ColorPicker picker = (ColorPicker) dialogView.findViewById(R.id.picker);
        final SVBar svBar = (SVBar) dialogView.findViewById(R.id.svbar);
        final OpacityBar opacityBar = (OpacityBar) dialogView.findViewById(R.id.opacitybar);
        picker.addSVBar(svBar);
        picker.addOpacityBar(opacityBar);
        // The wheel is set to the old colour, and the old-colour half of the centre is turned off,
        // so the picker opens on that colour without a split centre.
        picker.setColor(oldColor);
        picker.setOldCenterColor(oldColor);
        picker.setShowOldCenterColor(false);
        // Live changes are ignored; the colour is only reported when the positive button is
        // pressed.
        picker.setOnColorChangedListener(new ColorChangeIgnoreListener());
        builder.setTitle(ctx.getString(R.string.choose_color_title_dialog));
        builder.setView(dialogView);
        builder.setPositiveButton(ctx.getString(R.string.done), new ColorDialogOkListener(callbackFct, picker));
        builder.setNegativeButton(ctx.getString(R.string.cancel), new ColorDialogCancelListener());

        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
