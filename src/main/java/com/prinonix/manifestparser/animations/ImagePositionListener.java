/*
 * Receives an image after a position animation has written new tx and ty offsets into it.
 */
package com.prinonix.manifestparser.animations;

import com.prinonix.manifestparser.Image;

public interface ImagePositionListener {
	public void updateImagePosition(Image image, boolean update, boolean musicRelative);
}
