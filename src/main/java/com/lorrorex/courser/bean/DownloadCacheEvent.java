/*
 * Event describing storage space: a title, a size string, the available memory and a visibility
 * flag. Neither factory sets the inherited event key, and there are no setters, so the values are
 * fixed once build returns.
 */
package com.lorrorex.courser.bean;

public class DownloadCacheEvent extends BaseEvent
{
    private String  spaceTitle;
    private String  size;
    private boolean visibility;
    private long    availableMemorySize;

    public DownloadCacheEvent()
    {
        super();
    }

    public static DownloadCacheEvent build(String spaceTitle, String size, long availableMemorySize, boolean visibility)
    {
        DownloadCacheEvent event = new DownloadCacheEvent();
        event.spaceTitle = spaceTitle;
        event.size = size;
        event.availableMemorySize = availableMemorySize;
        event.visibility = visibility;
        return event;
    }

    /**
     * Sets only the visibility flag, so the other getters return null for both strings and 0 for
     * the memory size.
     */
    public static DownloadCacheEvent build(boolean visibility)
    {
        DownloadCacheEvent event = new DownloadCacheEvent();
        event.visibility = visibility;
        return event;
    }

    public long getAvailableMemorySize()
    {
        return availableMemorySize;
    }

    public String getSize()
    {
        return size;
    }

    public String getSpaceTitle()
    {
        return spaceTitle;
    }

    public boolean isVisibility()
    {
        return visibility;
    }

}
