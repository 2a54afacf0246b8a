package com.rallerex.storage.bean;

/**
 * Pairs a path with whether it lies on the SD card. The only constructor sets both.
 */
public class SavePathBean {
    private boolean isInSdCard;

    public boolean isInSdCard() {
        return isInSdCard;
    }

    public void setInSdCard(boolean inSdCard) {
        isInSdCard = inSdCard;
    }

    private String path;

    public SavePathBean(boolean isInSdCard, String path) {
        this.isInSdCard = isInSdCard;
        this.path = path;
    }


    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
