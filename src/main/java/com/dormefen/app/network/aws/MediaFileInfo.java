/*
 * Holds one video's S3 file name and its width and height as strings, the entry type of the
 * conversion lists built by the upload managers; each field starts as an empty string.
 */
package com.dormefen.app.network.aws;

public class MediaFileInfo {

    String FILE_NAME = "";
    String MEDIA_WIDTH = "";
    String MEDIA_HEIGHT = "";

    public String getFILE_NAME() {
        return FILE_NAME;
    }
    public void setFILE_NAME(String FILE_NAME) {
        this.FILE_NAME = FILE_NAME;
    }

    public String getMEDIA_WIDTH() {
        return MEDIA_WIDTH;
    }
    public void setMEDIA_WIDTH(String MEDIA_WIDTH) {
        this.MEDIA_WIDTH = MEDIA_WIDTH;
    }

    public String getMEDIA_HEIGHT() {
        return MEDIA_HEIGHT;
    }
    public void setMEDIA_HEIGHT(String MEDIA_HEIGHT) {
        this.MEDIA_HEIGHT = MEDIA_HEIGHT;
    }

}
