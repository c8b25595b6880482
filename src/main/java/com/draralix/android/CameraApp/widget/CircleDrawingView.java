/*
 * Previews a brush as a soft, near-black circle centred in the view. The radius, opacity and
 * feather values are read once from default shared preferences in the constructor.
 */
package com.draralix.android.CameraApp.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

public class CircleDrawingView extends View {

    Paint paint=null;

    float brushRadius;
    int brushFeather;
    int brushOpacity;

    private final float defaultBrushRadius=35;
    private final int defaultFeather=200;
    private final int defaultOpacity=8;


    public CircleDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SharedPreferences sharedPref=PreferenceManager.getDefaultSharedPreferences(getContext());

        // A stored value of another type makes its getter throw, and the catch then leaves that
        // field and any later ones at zero.
        try{
            brushRadius=sharedPref.getFloat("pref_brush_radius",defaultBrushRadius);
            brushOpacity=sharedPref.getInt("pref_brush_opacity",defaultOpacity);
            brushFeather=sharedPref.getInt("pref_def_feather",defaultFeather);

        }catch(Exception e){
        }


        // draw in a software layer
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }



    @Override
    protected void onDraw(Canvas canvas) {

        if(paint==null)paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Opacity becomes the alpha byte of #AARRGGBB, so 8 gives #08111111. It must stay within 0
        // to 255 for the format to give the two hex digits that parseColor needs.
        paint.setColor(Color.parseColor("#" + String.format("%02X", brushOpacity) +"111111"));
        paint.setMaskFilter(new BlurMaskFilter(brushFeather, BlurMaskFilter.Blur.NORMAL));

        // The radius scales with view width: the default 35 on a 300-pixel-wide view draws a
        // 70-pixel radius.
        canvas.drawCircle(getWidth()/2, getHeight()/2, brushRadius*getWidth()/150, paint);

    }

    public float getBrush_radius() {
        return brushRadius;
    }

    public int getBrush_opacity() {
        return brushOpacity;
    }

    public int getBrush_feather() {
        return brushFeather;
    }
}
