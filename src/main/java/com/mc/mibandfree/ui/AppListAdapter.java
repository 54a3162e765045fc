/*
 * Builds one row per Application for a list view, showing an icon, a display name and, unless
 * hidden, a small round LED colour preview. Call entries supply their own icon and stored name.
 * Other entries are looked up by package name through the PackageManager, which also updates the
 * name stored on the model. Recycled rows come in through convertView, so each bind writes the
 * icon and name again.
 */
package com.mc.mibandfree.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.mibandfree.BleUtils;
import com.mc.mibandfree.R;
import com.mc.mibandfree.model.Application;
import com.mc.mibandfree.model.ApplicationCall;

import java.util.List;

public class AppListAdapter extends ArrayAdapter {
    private final Context context;
    private final List<Application> applications;
    private final int layoutResId;
    /**
     * When true, no preview image is drawn, but the preview's background is still cleared to
     * transparent.
     */
    private final boolean hideColorPreview;

    /**
     * @param context          activity context
     * @param rowLayoutId      id of layout used as row
     * @param app              list of applications
     * @param bHideColorPicker hide color of the led on ui
     */
    public AppListAdapter(final Context context, final int rowLayoutId, final List<Application> app,
                          final boolean bHideColorPicker) {
        super(context, rowLayoutId, app);
        this.context = context;
        this.applications = app;
        this.layoutResId = rowLayoutId;
        this.hideColorPreview = bHideColorPicker;
    }

    /**
     * Typed access to the backing list; a position outside it throws IndexOutOfBoundsException.
     */
    public Application getApplicationAt(final int position) {

        return applications.get(position);
    }

    @Override
    public Object getItem(final int position) {

        return getApplicationAt(position);
    }

    @Override
    public View getView(final int position,
                        final View convertView,
                        final ViewGroup parent) {
        View view = null;
        try {
            view = convertView;
            // A recycled row is reused as is; otherwise a new one is inflated without attaching
            // it, because the list view attaches the row itself.
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(layoutResId, parent, false);
            }
            PackageManager appManager = context.getPackageManager();
            Application app = applications.get(position);
            if (app instanceof ApplicationCall) {
                ApplicationCall call = (ApplicationCall) app;
                ((ImageView) view.findViewById(R.id.appIcon)).setImageDrawable(call.getIcon(context));
                ((TextView) view.findViewById(R.id.appName)).setText(app.getmAppName());
            } else {
                // Throws NameNotFoundException when no package with this name is installed, which
                // jumps straight to the catch block below.
                ApplicationInfo applicationInfo = appManager.getApplicationInfo(app.getmPackageName(), PackageManager.GET_META_DATA);
                // The installed label is written back into the model, so later reads of the name
                // see it rather than the old stored one.
                app.setmAppName(appManager.getApplicationLabel(applicationInfo).toString());
                ((ImageView) view.findViewById(R.id.appIcon)).setImageDrawable(appManager.getApplicationIcon(applicationInfo));
                ((TextView) view.findViewById(R.id.appName)).setText(appManager.getApplicationLabel(applicationInfo));
            }
            final ImageView mColorLEDPreview = ((ImageView) view.findViewById(R.id.colorLEDPreview));
            mColorLEDPreview.setBackgroundColor(Color.TRANSPARENT);
            if (!hideColorPreview) {
                // Color.colorToHSV overwrites all three slots, so the starting values never reach
                // the paint. HSVToColor returns an opaque colour, so any alpha in the stored
                // colour is dropped.
                final float[] currentHSV = new float[]{0.0f, 0.0f, 1.0f};
                final Paint paint = new Paint();
                Color.colorToHSV(app.getmBandColour(), currentHSV);
                paint.setColor(Color.HSVToColor(currentHSV));
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);
                // The centre and radius are both half the bitmap's side, so the filled circle
                // touches all four edges of the square.
                Bitmap canvasBitmap = Bitmap.createBitmap(BleUtils.dpToPx(context, 20), BleUtils.dpToPx(context, 20),
                        Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(canvasBitmap);
                tempCanvas.drawCircle(BleUtils.dpToPx(context, 10), BleUtils.dpToPx(context, 10),
                        BleUtils.dpToPx(context, 10), paint);
                mColorLEDPreview.setImageDrawable(new BitmapDrawable(context.getResources(), canvasBitmap));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An uninstalled package keeps its row, with its stored name and no icon or colour,
            // so it can still be removed.
            ((ImageView) view.findViewById(R.id.appIcon)).setImageDrawable(null);
            ((TextView) view.findViewById(R.id.appName)).setText(applications.get(position).getmAppName());
            ((ImageView) view.findViewById(R.id.colorLEDPreview)).setImageDrawable(null);
        }
        return view;
    }
}
