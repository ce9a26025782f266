/*
 * save-jni: NV21 preview frame conversion for the main activity's native methods.
 *
 * rgbPreview makes the ARGB pixels of a thumbnail that keeps every scale-th pixel in x and y.
 * yuvtoRGB converts a whole frame to ARGB pixels. Both use the same fixed-point BT.601 arithmetic
 * as the Java loop in savePicture.
 */
#include <jni.h>

/* Converts one pixel; y, u and v are the raw bytes (0..255). */
static jint nv21ToArgb(int y, int u, int v)
{
	int y1192, r, g, b;

	y -= 16;
	if (y < 0) y = 0;
	v -= 128;
	u -= 128;
	y1192 = 1192 * y;
	r = (y1192 + 1634 * v);
	g = (y1192 - 833 * v - 400 * u);
	b = (y1192 + 2066 * u);

	r = (r < 0) ? 0 : (r > 262143) ? 262143 : r;
	g = (g < 0) ? 0 : (g > 262143) ? 262143 : g;
	b = (b < 0) ? 0 : (b > 262143) ? 262143 : b;

	return (jint)(0xff000000u | (unsigned int)((r << 6) & 0xff0000)
			| (unsigned int)((g >> 2) & 0xff00) | (unsigned int)((b >> 10) & 0xff));
}

/*
 * Thumbnail of width/scale x height/scale pixels, row by row. Pixel (x, y) is the frame's pixel
 * (x*scale, y*scale), with the V,U pair of its 2x2 block.
 */
JNIEXPORT jintArray JNICALL
Java_jp_peldero_silentcamerafree_SilentCameraFreeActivity_rgbPreview(JNIEnv *env, jobject thiz,
		jbyteArray yuvArray, jint width, jint height, jint scale)
{
	jint outWidth, outHeight, frameSize, x, y, sx, sy, uvp, i;
	jbyte *yuv;
	jint *argb;
	jintArray result;

	outWidth = width / scale;
	outHeight = height / scale;
	frameSize = width * height;

	result = (*env)->NewIntArray(env, outWidth * outHeight);
	if (result == NULL) {
		return NULL; /* OutOfMemoryError pending */
	}
	yuv = (*env)->GetByteArrayElements(env, yuvArray, NULL);
	argb = (*env)->GetIntArrayElements(env, result, NULL);

	i = 0;
	for (y = 0; y < outHeight; y++) {
		sy = y * scale;
		for (x = 0; x < outWidth; x++) {
			sx = x * scale;
			uvp = frameSize + (sy >> 1) * width + (sx & ~1);
			argb[i++] = nv21ToArgb(0xff & yuv[sy * width + sx],
					0xff & yuv[uvp + 1], 0xff & yuv[uvp]);
		}
	}

	(*env)->ReleaseIntArrayElements(env, result, argb, 0);
	(*env)->ReleaseByteArrayElements(env, yuvArray, yuv, JNI_ABORT);
	return result;
}

/*
 * Whole frame, width x height pixels, row by row: the loop of savePicture. A V,U pair is read on
 * even columns and shared with the odd column after it.
 */
JNIEXPORT jintArray JNICALL
Java_jp_peldero_silentcamerafree_SilentCameraFreeActivity_yuvtoRGB(JNIEnv *env, jobject thiz,
		jbyteArray yuvArray, jint width, jint height)
{
	jint frameSize, uvp, yp, u = 0, v = 0, j, i;
	jbyte *yuv;
	jint *argb;
	jintArray result;

	frameSize = width * height;

	result = (*env)->NewIntArray(env, frameSize);
	if (result == NULL) {
		return NULL; /* OutOfMemoryError pending */
	}
	yuv = (*env)->GetByteArrayElements(env, yuvArray, NULL);
	argb = (*env)->GetIntArrayElements(env, result, NULL);

	yp = 0;
	for (j = 0; j < height; j++) {
		uvp = frameSize + (j >> 1) * width;
		for (i = 0; i < width; i++) {
			if ((i & 1) == 0) {
				v = 0xff & yuv[uvp++];
				u = 0xff & yuv[uvp++];
			}
			argb[yp] = nv21ToArgb(0xff & yuv[yp], u, v);
			yp++;
		}
	}

	(*env)->ReleaseIntArrayElements(env, result, argb, 0);
	(*env)->ReleaseByteArrayElements(env, yuvArray, yuv, JNI_ABORT);
	return result;
}
