package com.dralatix.core.view.map;

/**
 * A map shown by a {@link QMapView}: where its image is downloaded from and kept.
 */
public class QMapModel {

    private final String mId;
    private final String mName;
    private final String mUrl;
    private final String mFilePath;
    private final String mMimeType;

    /**
     * @param id       the map's id.
     * @param name     the map's name, shown to pick it.
     * @param url      where the map image is downloaded from.
     * @param filePath where the map image is kept (the extension of its mime type may follow).
     * @param mimeType the image's mime type.
     */
    public QMapModel(String id, String name, String url, String filePath, String mimeType) {
        mId = id;
        mName = name;
        mUrl = url;
        mFilePath = filePath;
        mMimeType = mimeType;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getMimeType() {
        return mMimeType;
    }

    /**
     * @return the tag the map image's download is known by.
     */
    public String getTagId() {
        return "map_" + mId;
    }

    @Override
    public String toString() {
        return mName == null ? "" : mName;
    }
}
