/*
 * Stand-in for the host: Robolectric has no working YuvImage (its compressToJpeg returns false and
 * writes nothing). This shadow encodes the NV21 frame inside the rectangle to a JPEG: it converts
 * the pixels to ARGB with the standard BT.601 arithmetic and compresses them through Bitmap.
 */
package jp.peldero.silentcamerafree.shadows;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import java.io.OutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(YuvImage.class)
public class ShadowYuvImage {
	@RealObject private YuvImage real;

	@Implementation
	protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
		// Reads the data as NV21 whatever the format, with no stride or bounds check; the platform
		// also takes YUY2, uses the strides and rejects a rectangle outside the image.
		byte[] nv21 = real.getYuvData();
		int width = real.getWidth();
		int frameSize = width * real.getHeight();
		int[] argb = new int[rect.width() * rect.height()];
		for (int y = 0; y < rect.height(); y++) {
			for (int x = 0; x < rect.width(); x++) {
				int fx = rect.left + x, fy = rect.top + y;
				int uv = frameSize + (fy >> 1) * width + (fx & ~1);
				float l = 1.164f * ((0xff & nv21[fy * width + fx]) - 16);
				int v = (0xff & nv21[uv]) - 128, u = (0xff & nv21[uv + 1]) - 128;
				argb[y * rect.width() + x] = 0xff000000 | clamp(l + 1.596f * v) << 16
						| clamp(l - 0.813f * v - 0.391f * u) << 8 | clamp(l + 2.018f * u);
			}
		}
		return Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}

	private static int clamp(float value) {
		return Math.max(0, Math.min(255, Math.round(value)));
	}
}
