package com.privivio.beast;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;

import java.net.URLConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Completes Robolectric's DownloadManager stand-in, whose cursor has no media-type column: the
 * type of a download is derived from the file name it is saved under.
 */
@Implements(DownloadManager.class)
public class DownloadTypeShadow extends ShadowDownloadManager {

	/**
	 * Types come from the last segment of the saved path: "guide.pdf" gives "application/pdf", and
	 * an extension the JDK cannot map yields null.
	 */
	@Implementation
	protected String getMimeTypeForDownloadedFile(long id) {
		return URLConnection.guessContentTypeFromName(shadowOf(getRequest(id)).getDestination().getLastPathSegment());
	}
}
