/*
 * Draws the view's text itself, one character at a time, and wraps to a new line when the next
 * character would not fit. The usable width is the full screen width minus the configured paddings
 * and margins. After drawing, the view sets its own height from the number of lines used. Size,
 * color, paddings and margins come from XML attributes in a custom namespace and are read once in
 * the constructor.
 */
package com.galsadex.mRescue.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

public class CustomTextView extends TextView {
    private final String namespace = "http://www.textview.example/";
    /**
     * text
     */
    private String text;
    private float textSize;
    private int textColor;
    private float paddingLeft;
    private float paddingRight;
    private float marginLeft;
    private float marginRight;
    /**
     * 要显示的字符串的实际宽度
     */
    private float textShowWidth;
    private Paint paint = new Paint();
    private float density;

    /**
     * The context must be an Activity, because it is cast to reach the display. Text size defaults
     * to 15 and is scaled by density, while paddings and margins are used as given. For example, a
     * 1080-pixel-wide screen with the default paddings gives a drawable width of 1060.
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;

        text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        textSize = attrs.getAttributeIntValue(namespace, "textSize", 15);
        textSize *= density;
        textColor = attrs.getAttributeIntValue(namespace, "textColor", Color.BLACK);
        paddingLeft = attrs.getAttributeIntValue(namespace, "paddingLeft", 10);
        paddingRight = attrs.getAttributeIntValue(namespace, "paddingRight", 10);
        marginLeft = attrs.getAttributeIntValue(namespace, "marginLeft", 0);
        marginRight = attrs.getAttributeIntValue(namespace, "marginRight", 0);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        textShowWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - paddingLeft
                - paddingRight - marginLeft - marginRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        text = getText().toString();
        if (text == null) {
            return;
        }

        char[] textCharArray = text.toCharArray();
        // 总共的行数
        int lineCount = 0;
        // 每一行目前已经绘制了多少内容宽度
        float drawedWidth = 0;
        // 每一次测量字符的宽度
        float charWidth = 0;
        for (int i = 0; i < textCharArray.length; i++) {
            // 测量这个字符的宽度
            charWidth = paint.measureText(textCharArray, i, 1);
            if (textCharArray[i] == '\n') {
                lineCount++;
                drawedWidth = 0;
                continue;
            }
            // Wraps before drawing when the room left on this line is narrower than this
            // character.
            if (textShowWidth - drawedWidth < charWidth) {
                lineCount++;
                drawedWidth = 0;
            }
            // Line height is textSize plus 4 density units. With textSize 30 and density 2 that is
            // 38, so the third line's baseline sits at 114.
            canvas.drawText(textCharArray, i, 1, paddingLeft + drawedWidth, (textSize + density * 4) * (lineCount + 1),
                    paint);
            drawedWidth += charWidth;
        }
        // 设置TextView控件的高度
        setHeight((lineCount + 2) * (int) (textSize + density * 4) + 14);
    }
}
