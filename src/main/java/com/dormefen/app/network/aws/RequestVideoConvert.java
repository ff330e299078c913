/*
 * Wraps a list of MediaFileInfo entries for a video conversion request; the constructor keeps the
 * caller's list itself, not a copy.
 */
package com.dormefen.app.network.aws;

import java.util.ArrayList;
import java.util.List;

public class RequestVideoConvert {

    private List<MediaFileInfo> FILES = new ArrayList<>();// MediaFileInfo
    public RequestVideoConvert(List<MediaFileInfo> fILES) {
        super();
        FILES = fILES;
    }

    public List<MediaFileInfo> getFILES() {
        return FILES;
    }

    public void setFILES(List<MediaFileInfo> FILES) {
        this.FILES = FILES;
    }


}
