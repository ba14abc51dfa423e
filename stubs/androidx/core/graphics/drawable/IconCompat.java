// Stand-in for androidx.core.graphics.drawable.IconCompat (AndroidX core, an AAR not served here): the fields and methods the app reads.
package androidx.core.graphics.drawable;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.net.Uri;

public class IconCompat {
    /** The default tint mode. */
    public static final PorterDuff.Mode k = PorterDuff.Mode.SRC_IN;

    /**
     * Type: -1 a platform Icon, 1 bitmap, 2 resource, 3 data, 4 uri, 5 adaptive bitmap, 6 adaptive
     * uri.
     */
    public int a = -1;
    /** The Icon, Bitmap, resource name ("package:type/name"), byte[] or uri string. */
    public Object b;
    /** Resource id, or the offset into the data. */
    public int e;
    /** Length of the data. */
    public int f;
    public ColorStateList g;
    public PorterDuff.Mode h = k;
    /** Package of the resource. */
    public String j;

    /** The uri of a uri icon. */
    public Uri e() {
        return Uri.parse((String) b);
    }

    /**
     * A legacy icon from an adaptive bitmap: its visible middle two thirds, cut to a circle.
     */
    public static Bitmap a(Bitmap adaptive, boolean shadow) {
        int size = (int) (Math.min(adaptive.getWidth(), adaptive.getHeight()) * 2 / 3f);
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float center = size / 2f;
        BitmapShader shader = new BitmapShader(adaptive, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(adaptive.getWidth() - size) / 2f, -(adaptive.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setColor(Color.BLACK);
        paint.setShader(shader);
        canvas.drawCircle(center, center, center, paint);
        canvas.setBitmap(null);
        return icon;
    }
}
