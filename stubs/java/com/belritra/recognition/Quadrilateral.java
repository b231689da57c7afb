package com.belritra.recognition;

import android.graphics.PointF;

import com.google.zxing.ResultPoint;

/**
 * Stands in for the barcode SDK's code outline: four corners in frame pixels, never null.
 */
public class Quadrilateral {

	public final PointF topLeft;
	public final PointF topRight;
	public final PointF bottomRight;
	public final PointF bottomLeft;

	/**
	 * ZXing gives a QR code's bottom-left, top-left and top-right finder patterns (then alignment
	 * points) and a 1D code's two ends; the corner not given completes the parallelogram.
	 */
	Quadrilateral(ResultPoint[] points) {
		boolean square = points.length > 2;
		bottomLeft = corner(points, 0);
		topLeft = corner(points, square ? 1 : 0);
		topRight = corner(points, square ? 2 : 1);
		bottomRight = new PointF(topRight.x + bottomLeft.x - topLeft.x, topRight.y + bottomLeft.y - topLeft.y);
	}

	private static PointF corner(ResultPoint[] points, int index) {
		return index < points.length ? new PointF(points[index].getX(), points[index].getY()) : new PointF();
	}
}
