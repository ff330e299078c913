/*
 * Read-only holder for a video-convert answer: four package-private fields with getters and no
 * setters.
 */
package com.dormefen.app.network.aws;

/**
 * Answer of the video-convert function.
 */
public class ResponseVideoConvert {
    int statusCode;
    String jobId;
    String jobStatus;
    String message;

    public int getStatusCode() {
        return statusCode;
    }

    public String getJobId() {
        return jobId;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public String getMessage() {
        return message;
    }
}
