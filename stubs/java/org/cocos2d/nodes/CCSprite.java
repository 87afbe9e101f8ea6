// Stand-in for the cocos2d engine's CCSprite: a node showing an image from the app's assets, whose
// size it takes from that image.
package org.cocos2d.nodes;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2d.types.CGSize;

public class CCSprite extends CCNode {
	private final CGSize contentSize;
	private int opacity = 255;

	private CCSprite(CGSize contentSize) {
		this.contentSize = contentSize;
	}

	/** Reads the image's size from the assets of the activity the director is attached to. */
	public static CCSprite sprite(String file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			InputStream in = CCDirector.sharedDirector().context().getAssets().open(file);
			try {
				BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("cannot read asset " + file, e);
		}
		// Only the image's size is read and no texture is made, unlike cocos2d, which loads the
		// image as a GL texture.
		return new CCSprite(CGSize.make(options.outWidth, options.outHeight));
	}

	public CGSize getContentSize() {
		return CGSize.make(contentSize.width, contentSize.height);
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

}
