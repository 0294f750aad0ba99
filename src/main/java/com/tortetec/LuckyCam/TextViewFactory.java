/*
 * Builds the TextView that ToastConfig uses for toasts, as registered in MyApp. createView sets a
 * 14sp text size, a text colour, centered gravity, 10dp padding, a drawable background and 3dp
 * elevation. Each value comes from a protected getter, so a subclass can change one of them alone.
 * Sizes in dp and sp are turned into pixels with the context's display metrics.
 */
package com.tortetec.LuckyCam;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.ViewFactory;

public class TextViewFactory implements ViewFactory<View> {
    public TextViewFactory() {
    }

    @Override
    public View createView(Context context) {
        TextView textView = new TextView(context);
        textView.setId(android.R.id.message);
        textView.setGravity(getGravity(context));
        textView.setTextColor(getTextColor(context));
        // getTextSize already returns pixels, so the unit is PX here. Passing SP again would scale
        // the size twice. At a scale of 2.0, 14sp gives 28px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(context));
        int padding = getPaddingPx(context);
        int vPadding =getVerticalPadding(context);
        // For example, at density 3.0, 10dp is 30px on every side.
        textView.setPaddingRelative(padding, vPadding, padding, vPadding);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
        textView.setBackgroundResource(R.drawable.btn_blue_sharp1);
        // The 3dp elevation is set as the view's Z, which raises it above siblings that have no Z.
        textView.setZ(getElevation(context));
        return textView;
    }
    protected Drawable createBackground(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xB3000000);
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()));
        return drawable;
    }
    protected float getElevation(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
    }
    protected int getVerticalPadding(Context context) {
        // The int cast drops the fraction. At density 2.625, 10dp is 26.25, which becomes 26px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
    }
    protected int getPaddingPx(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
    }
    protected int getTextColor(Context context) {
        return 0xEEFFFFFF;
    }
    protected float getTextSize(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
    }
    protected int getGravity(Context context) {
        return Gravity.CENTER;
    }
}
