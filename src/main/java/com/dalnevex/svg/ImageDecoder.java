package com.dalnevex.svg;

import javax.microedition.lcdui.Image;

import com.dalnevex.tiny2d.IntImage;

/**
 * Turns the PNG or JPEG bytes of an <code>image</code> data URI into an ARGB IntImage.
 */
final class ImageDecoder {

	/** Returns the decoded bitmap, or the fallback when the platform cannot decode the bytes. */
	IntImage decodedBitmap(byte[] data) {
		Image image;
		try {
			// Only IllegalArgumentException is caught; data must not be null, because data.length
			// is read first.
			image = Image.createImage(data, 0, data.length);
		} catch (IllegalArgumentException e) {
			return fallbackBitmap();
		}
		IntImage bitmap = new IntImage();
		bitmap.width = image.getWidth();
		bitmap.height = image.getHeight();
		bitmap.pixels = new int[bitmap.width * bitmap.height];
		// Offset 0 with scan length width fills pixels row by row, top row first.
		image.getRGB(bitmap.pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height);
		return bitmap;
	}

	/** No substitute picture exists: an image without usable data is not drawn. */
	IntImage fallbackBitmap() {
		return null;
	}
}
