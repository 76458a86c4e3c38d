// Run-time stand-in for the DJI SDK's dji.sdk.media.MediaFile: a file the stand-in camera stored.
package dji.sdk.media;

public class MediaFile {
    public interface Callback {
        void onNewFile(MediaFile file);
    }

    public enum MediaType {
        JPEG, RAW_DNG, MOV, MP4, PANORAMA, SHALLOW_FOCUS, TIFF, SEQ, TIFF_SEQ, JSON, PHOTO_FOLDER, VIDEO_FOLDER, UNKNOWN
    }

    private final String fileName;
    private final MediaType mediaType;
    private final long timeCreated;

    public MediaFile(String fileName, MediaType mediaType, long timeCreated) {
        this.fileName = fileName;
        this.mediaType = mediaType;
        this.timeCreated = timeCreated;
    }

    public String getFileName() {
        return fileName;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    public boolean isValid() {
        return fileName != null;
    }
}
