/*
 * Holds a media URL, absolute URL and pixel size, defaulting to empty strings and zeros.
 */
package com.dormefen.app.utils;

public class CMediaInfo {
    public String absoluteUrl = "";
    public String url = "";
    public int width = 0;
    public int height = 0;

    @Override
    public String toString() {
        return "CMediaInfo(url=" + url + ", absoluteUrl=" + absoluteUrl + ", width=" + width + ", height=" + height + ")";
    }
}
